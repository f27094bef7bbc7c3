package com.talrivex.magnifier.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the backend sends them ("yyyy-MM-dd HH:mm:ss", or milliseconds) and as the
 * screens show them.
 */
public class DateUtil {

    /** The form of the times the backend sends and expects. */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Re-formats a time: ("20240105", "yyyyMMdd", "yyyy年MM月dd日") gives "2024年01月05日".
     *
     * @return the time in the new form, or the text as it is when it is not in the given form
     */
    public static String getFormattedTime(String time, String fromPattern, String toPattern) {
        // A null or unreadable time is returned unchanged, so null stays null.
        Date date = parse(time, fromPattern);
        return date == null ? time : format(date, toPattern);
    }

    /**
     * Re-formats a time the backend sent in the default form, e.g. into "HH:mm".
     */
    public static String getFormattedTime(String time, String toPattern) {
        return getFormattedTime(time, DEFAULT_PATTERN, toPattern);
    }

    /**
     * @return the milliseconds of a time in the default form, 0 when it is not one
     */
    public static long convertToTimestamp(String time) {
        Date date = parse(time, DEFAULT_PATTERN);
        return date == null ? 0 : date.getTime();
    }

    /**
     * @return the time of the milliseconds in the default form
     */
    public static String getFormattedTimestamp(long timestamp) {
        return getFormattedTimestamp(timestamp, DEFAULT_PATTERN);
    }

    public static String getFormattedTimestamp(long timestamp, String pattern) {
        return format(new Date(timestamp), pattern);
    }

    /**
     * @return the device's current time in the default form, as the order requests send it
     */
    public static String getFormattedCurrentTime() {
        // The device's clock, not the server's.
        return format(new Date(), DEFAULT_PATTERN);
    }

    /**
     * @return the date of the milliseconds as "yyyy年MM月dd日", as the protocols are dated
     */
    public static String getFormattedTimesDate(long timestamp) {
        return getFormattedTimestamp(timestamp, "yyyy年MM月dd日");
    }

    /**
     * @return the clock time "HH:mm:ss" of a time in the default form
     */
    public static String getHHmmssTime(String time) {
        return getFormattedTime(time, "HH:mm:ss");
    }

    /**
     * A time in the default form as date and minutes separated by two spaces,
     * "2016-05-03  14:20", so that lists can split it into two lines.
     *
     * @return null when the text is not a time in the default form
     */
    public static String getTimeYYmm(String time) {
        Date date = parse(time, DEFAULT_PATTERN);
        // Two spaces on purpose. Unlike getFormattedTime, this returns null on failure rather than
        // the input.
        return date == null ? null : format(date, "yyyy-MM-dd  HH:mm");
    }

    /**
     * Names the day of a time relative to today, followed by its clock time in the given form:
     * "今日 14时20分", "昨日 14时20分", or "5月3日 14时20分" for older days; the suffix is the
     * word for "day" ("日" or "天").
     *
     * @return the text as it is when it is not a time in the default form
     */
    public static String getWithdrawalsDayDisplay(String time, SimpleDateFormat clockFormat, String daySuffix) {
        Date date = parse(time, DEFAULT_PATTERN);
        if (date == null) {
            return time;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        String dayText;
        // Today is checked before yesterday. Older days show month and day without leading zeros
        // and without a year, so a date from last year looks like one from this year.
        if (isSameDay(day, Calendar.getInstance())) {
            dayText = "今" + daySuffix;
        } else if (isYesterday(day)) {
            dayText = "昨" + daySuffix;
        } else {
            // Calendar.MONTH counts from 0, hence the + 1.
            dayText = (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + daySuffix;
        }
        return dayText + " " + clockFormat.format(date);
    }

    /**
     * @return "今天" or "昨天" for a day of today or yesterday, else the day in the given form
     */
    public static String getRecentlyDayDisplay(Calendar day, SimpleDateFormat format) {
        if (isSameDay(day, Calendar.getInstance())) {
            return "今天";
        } else if (isYesterday(day)) {
            return "昨天";
        }
        return format.format(day.getTime());
    }

    /**
     * Tells whether a time in the default form lies less than the given seconds before now, and
     * fills elapsed with the time passed since then as {days, hours, minutes, seconds} (e.g. 2
     * hours 5 minutes ago gives {0, 2, 5, 0}).
     *
     * @param elapsed at least 4 long; left as it is when the time cannot be read
     * @return false also for a time that cannot be read
     */
    public static boolean isEarlierThanCurrentTime(String time, long seconds, int[] elapsed) {
        Date date = parse(time, DEFAULT_PATTERN);
        if (date == null) {
            return false;
        }
        // A time in the future counts as 0 seconds passed. Example: 7500 s gives 7500 / 3600 = 2
        // hours and 300 / 60 = 5 minutes, so {0, 2, 5, 0}.
        long passedSeconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        elapsed[0] = (int) (passedSeconds / 86400);
        elapsed[1] = (int) (passedSeconds % 86400 / 3600);
        elapsed[2] = (int) (passedSeconds % 3600 / 60);
        elapsed[3] = (int) (passedSeconds % 60);
        // Strictly less, so a time exactly the given seconds ago gives false.
        return passedSeconds < seconds;
    }

    /**
     * @return whether the two moments fall on the same calendar day
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar day1 = Calendar.getInstance();
        day1.setTimeInMillis(timestamp1);
        Calendar day2 = Calendar.getInstance();
        day2.setTimeInMillis(timestamp2);
        return isSameDay(day1, day2);
    }

    /**
     * @return whether the date falls on the calendar day after the reference's day, e.g. a
     * session that ends after midnight
     */
    public static boolean nextDay(Date reference, Date date) {
        Calendar next = Calendar.getInstance();
        next.setTime(reference);
        // Calendar.add rolls over month and year ends, so Dec 31 is followed by Jan 1.
        next.add(Calendar.DAY_OF_MONTH, 1);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return isSameDay(next, day);
    }

    /**
     * @return whether the moment lies within [start, end]
     */
    public static boolean isBetweenTimestamps(long timestamp, long start, long end) {
        // Both ends are inclusive.
        return timestamp >= start && timestamp <= end;
    }

    private static boolean isYesterday(Calendar day) {
        Calendar yesterday = Calendar.getInstance();
        // Judged against the device clock at the moment of the call.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(day, yesterday);
    }

    private static boolean isSameDay(Calendar day1, Calendar day2) {
        // Compares year and day of year, each in its Calendar's own time zone, which is the
        // default one for Calendars made here.
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A new SimpleDateFormat per call, since one instance is not safe to share across threads.
     */
    private static Date parse(String time, String pattern) {
        if (time == null) {
            return null;
        }
        try {
            // Lenient by default, so "2016-13-01 00:00:00" rolls into the next year. Text after a
            // matching prefix is ignored.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        // Locale.CHINA and the device's default time zone apply, as in parse.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
