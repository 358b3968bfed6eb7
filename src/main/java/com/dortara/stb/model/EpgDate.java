/*
 * Wraps one guide date string together with a numeric id. Equality and hashing use the date
 * string, while sorting uses the id.
 */
package com.dortara.stb.model;

public class EpgDate implements Comparable<EpgDate> {
    private String epgDate;
    private int epgId;

    public EpgDate() {

    }

    public EpgDate(String epgDate) {
        this.epgDate = epgDate;
    }

    public int getEpgId() {
        return epgId;
    }

    public void setEpgId(int epgId) {
        this.epgId = epgId;
    }

    public String getEpgDate() {
        return epgDate;
    }

    public void setEpgDate(String epgDate) {
        this.epgDate = epgDate;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof EpgDate)) {
            return false;
        }


        EpgDate other = (EpgDate) o;
        // The date strings are compared exactly as text, without any parsing.
        if (this.epgDate.equals(other.getEpgDate())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return epgDate == null ? 0 : epgDate.hashCode();
    }

    @Override
    public String toString() {
        return "=" + epgDate;
    }

    @Override
    public int compareTo(EpgDate another) {
        // Subtracts this id from the other's, which gives descending order: ids 2 and 5 sort as 5
        // then 2.
        return another.getEpgId() - this.epgId;
    }
}
