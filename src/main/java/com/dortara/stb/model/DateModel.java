/*
 * Holds the two display strings of one EPG date. Both start null and are stored exactly as given,
 * with no date value behind them.
 */
package com.dortara.stb.model;

/**
 * The two labels of an EPG date: its weekday and its month/day.
 */
public class DateModel {
    private String weekday;
    private String monthDay;

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getMonthDay() {
        return monthDay;
    }

    public void setMonthDay(String monthDay) {
        this.monthDay = monthDay;
    }
}
