/*
 * Plain holder for one VOD category: an id string and a display title, read and written through
 * getters and setters.
 */
package com.dortara.stb.model;

/**
 * A VOD category of the left list; the id is sent as film_cate_id.
 */
public class VodFilter {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
