package com.torvitor.base_common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats. The format methods take a Date, or milliseconds as a number or numeric text.
 */
public class DateFormatUtils {
    public static final SimpleDateFormat STANDED_DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat STANDED_DF_MILI = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    public static final SimpleDateFormat STANDED_DF_DATE_HOUR_M = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat STANDED_DF_TIME_HM = new SimpleDateFormat("HH:mm", Locale.CHINA);
    public static final SimpleDateFormat STANDED_DF_TIME_WITHOTSS = new SimpleDateFormat("HH:mm", Locale.CHINA);
    public static final SimpleDateFormat STANDED_DF_MMddEHHmm = new SimpleDateFormat("MM月dd日 E HH:mm", Locale.CHINA);

    /**
     * Null and unreadable values give null.
     */
    private static Date toDate(Object value) {
        if (value instanceof Date) return (Date) value;
        if (value instanceof Number) return new Date(((Number) value).longValue());
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.matches("\\d{9,}")) return new Date(Long.parseLong(s));
            return parseDate(s);
        }
        return null;
    }

    /**
     * "" when the value is not a date.
     */
    public static String format(Object date, String pattern) {
        Date d = toDate(date);
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    public static String format(Object date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatStandard(Object date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Object date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String formatDateDot(Object date) {
        return format(date, "yyyy.MM.dd");
    }

    public static String formatDateZn(Object date) {
        return format(date, "yyyy年MM月dd日");
    }

    public static String formatDateWithoutSecond(Object date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateDFWeek(Object date) {
        return format(date, "MM月dd日 E");
    }

    public static String formatHHmm(Object date) {
        return format(date, "HH:mm");
    }

    public static String formatHHmmss(Object date) {
        return format(date, "HH:mm:ss");
    }

    public static String parseYYMMDDHHmm(Object date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    public static String parseYear(Object date) {
        return format(date, "yyyy");
    }

    public static String parseYearMonthDay(Object date) {
        return format(date, "yyyy-MM-dd");
    }

    /**
     * The weekday as 周一 ... 周日.
     */
    public static String getWeek(Object date) {
        return format(date, "E");
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; milliseconds are taken
     * as they are. Null when none fits.
     */
    public static Date parseDate(Object value) {
        if (!(value instanceof String)) return toDate(value);
        if (((String) value).trim().matches("\\d{9,}")) return toDate(value);
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy.MM.dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse((String) value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
