/*
 * Local-time date helpers: they give midnight of today, test whether a date falls today or on the
 * same calendar day as another, round minutes to a five-minute step, and check a stored sign-in
 * time. checkSignStatus reads a millisecond timestamp saved under a key built from the controller
 * MAC and the user id. It then compares that timestamp with a start date, using isSameday and the
 * day and time strings from DateFormatUtils.
 */
package com.torvitor.gardaza.utils;

import android.text.TextUtils;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 获取今天0点
     */
    public static Date getToday() {
        return getTodayCalendar().getTime();
    }

    /**
     * Each call returns a new Calendar in the default time zone with the time fields cleared, so a
     * caller may change it without affecting later calls.
     */
    public static Calendar getTodayCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal;
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(Date payDate) {
        long currentTime = System.currentTimeMillis(); //当前系统时间
        Date currentDate = new Date(currentTime); //当前日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateStr = format.format(currentDate);

        // The first 10 characters of the yyyy-MM-dd HH:mm:ss string are the date, so these two
        // strings are today's first and last whole second.
        String today_begin = currentDateStr.substring(0, 10) + " 00:00:00";
        String today_end = currentDateStr.substring(0, 10) + " 23:59:59";
        Date todayBegin = null;
        Date todayEnd = null;
        try {
            todayBegin = format.parse(today_begin);
            todayEnd = format.parse(today_end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //date >= today_begin && date < today_end + 1s
        return payDate.getTime() == todayBegin.getTime() || (payDate.after(todayBegin) && payDate.getTime() < todayEnd.getTime() + 1000);

    }

    /**
     * 判断是否是同一天
     */
    public static boolean isSameday(Date date1,Date date2){
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Both fields are needed, because the same DAY_OF_YEAR in different years is a different
        // day.
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return sameDay;
    }

    /**
     * 自动签到逻辑
     */

    public static boolean checkSignStatus(Long startDateTimestamp) {
        String signTime = SpTools.getString("REMOTESIGNIN"+BluetoothUtils.getControllerMac()+UserUtils.getUserId(), "");

        // A missing stored time, a null start or a zero start all count as not signed in.
        if (TextUtils.isEmpty(signTime) || startDateTimestamp == null || startDateTimestamp == 0) return false;

        // Long.parseLong throws NumberFormatException if the stored value is not a plain number,
        // and nothing here catches it.
        Date lastSignDate = new Date(Long.parseLong(signTime));
        Date startDate = new Date(startDateTimestamp);
        // 不是同一天时,签到日期不得早于开始日期,且签到时间须在00:00-01:59之间

        if (!isSameday(lastSignDate,startDate)) {
            String signDate = DateFormatUtils.formatDate(lastSignDate);
            String startDateMillis = DateFormatUtils.formatDate(startDate);

            // A negative result means the sign-in day string sorts before the start day string,
            // and that is rejected.
            int compare = signDate.compareTo(startDateMillis);
            if (compare < 0) {
                return false;
            }

            String signTimeNotDate = DateFormatUtils.formatHHmm(lastSignDate);
            String[] signHH = signTimeNotDate.split(":");
            if(signHH.length == 0){
                return false;
            }
            String hour = signHH[0];
            // Only hours 00 and 01 pass, so a sign-in at 01:59 is accepted and one at 02:00 is
            // rejected.
            if (!TextUtils.equals(hour,"00") && !TextUtils.equals(hour,"01")) {
                return false;
            }
        }

        // Reached when the sign-in is on the start day, or on a later day in the early hours.
        return true;
    }

    /**
     * Rounds the minute to the nearest multiple of five, with remainders 3 and 4 rounding up: 12
     * becomes 10 and 13 becomes 15. The passed Date itself is changed and returned. Minute 58
     * gives 60, which Date rolls into the next hour.
     */
    static public Date setNearDate(Date curr) {

        int min = curr.getMinutes();
        int minNel = min % 5;
        int add0 = min - minNel;
        if (minNel >= 3) {
            add0 = add0 + 5;
        }
        curr.setMinutes(add0);
        return curr;
    }
}
