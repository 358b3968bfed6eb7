/*
 * Plain holder for the paging figures of a list reply: the highest page number and the total
 * count, both zero until set.
 */
package com.dortara.stb.model;

/**
 * Paging of a VOD list or search reply.
 */
public class VodListPageLine {
    private int maxPage;
    private int total;

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
