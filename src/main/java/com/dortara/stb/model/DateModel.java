package com.dortara.stb.model;

/**
 * The two weekday labels of an EPG date.
 */
public class DateModel {
    private String week1;
    private String week2;

    public String getWeek1() {
        return week1;
    }

    public void setWeek1(String week1) {
        this.week1 = week1;
    }

    public String getWeek2() {
        return week2;
    }

    public void setWeek2(String week2) {
        this.week2 = week2;
    }
}
