/*
 * Pairs an id with a category id; both ints default to 0 until set.
 */
package com.dortara.stb.model;

public class VodCateInfo {
    private int id;
    private int cateId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }
}
