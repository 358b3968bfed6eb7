/*
 * Carries one programme group's id, name, poster, year, credits and description as unchecked
 * strings. Each starts null and is replaced only by its setter.
 */
package com.dortara.stb.model;

/**
 * A film (programme group): from the detail, search and related replies.
 */
public class VodDetail {
    /**
     * The id is a string, so two ids must be compared with equals, not with ==.
     */
    private String pgrpId;
    private String pgrpName;
    private String logo;
    /**
     * The year stays text, so no numeric range is enforced and a non-numeric value is kept as is.
     */
    private String year;
    /**
     * Directors and actors are one string each; any splitting into names is left to callers.
     */
    private String directors;
    private String actors;
    private String description;

    public String getPgrpId() {
        return pgrpId;
    }

    public void setPgrpId(String pgrpId) {
        this.pgrpId = pgrpId;
    }

    public String getPgrpName() {
        return pgrpName;
    }

    public void setPgrpName(String pgrpName) {
        this.pgrpName = pgrpName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
