// Stand-in for the NetEase AV chat kit's TimeUtil (com.netease.nim.avchatkit.common.util).
package com.netease.nim.avchatkit.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /** Reads a "yyyy-MM-dd" date; null if the text is not one. */
    public static Date getDateFromFormatString(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
