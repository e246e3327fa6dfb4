// Stand-in for the NetEase IM UIKit's TimeUtil (com.netease.nim.uikit.common.util.sys): how a message time is shown.
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /** Today: "HH:mm"; yesterday: "昨天" (with the time unless abbreviated); this year: "M月d日"; else "yyyy/M/d". */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        Date date = then.getTime();
        String time = new SimpleDateFormat("HH:mm").format(date);
        if (sameDay(now, then)) return time;
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(now, then)) return abbreviate ? "昨天" : "昨天 " + time;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            String day = new SimpleDateFormat("M月d日").format(date);
            return abbreviate ? day : day + " " + time;
        }
        String day = new SimpleDateFormat("yyyy/M/d").format(date);
        return abbreviate ? day : day + " " + time;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
