/*
 * Reads a string flag to tell whether a day is a holiday.
 */
package com.talrivex.magnifier.model.newmodel;

public class HolidayModel {
    public static final String HOLIDAY = "1"; //是否是假期
    /*1：假期，0：正常*/
    private String  holiday;

    public boolean isHoliday() {
        // A null flag counts as a normal day, and only the exact string "1" returns true.
        return holiday != null ? holiday.equals(HOLIDAY) : false;
    }
}
