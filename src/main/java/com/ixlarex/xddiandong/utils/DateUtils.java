/*
 * Parses date strings with SimpleDateFormat and derives calendar fields, a minute difference or a
 * Chinese weekday label. Each method uses its own pattern, with seconds, without seconds, or date
 * only, so the inputs are not interchangeable. Parse failures are caught and printed, leaving a
 * zero-filled array, a result of 0 or today's weekday.
 */
package com.ixlarex.xddiandong.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {


    /**
     * 将时间字符串拆分为几个整形，返回一个整形数组
     */
    public static int[] parseDateFields(String timeStr) {
        int[] fields = new int[6];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sdf.parse(timeStr);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            fields[0] = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so January is stored as 0; SECOND is always 0 because
            // the pattern has no seconds.
            fields[1] = c.get(Calendar.MONTH);
            fields[2] = c.get(Calendar.DAY_OF_MONTH);
            fields[3] = c.get(Calendar.HOUR_OF_DAY);
            fields[4] = c.get(Calendar.MINUTE);
            fields[5] = c.get(Calendar.SECOND);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure every field stays 0.
        return fields;
    }
    // 得到两个时间之间差值的分钟部分，为0时返回1，解析失败返回0
    public static  Long getMinuteDifference (String one, String two){
        // Both strings need seconds; a value in "yyyy-MM-dd HH:mm" form fails to parse here and
        // yields 0.
        DateFormat format =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long min = 0L;
        try {
            Date enda = format.parse(two);
            Date begina=format.parse(one);
            long diff = enda.getTime() - begina.getTime();
            // Example: a gap of 1 h 25 min 30 s is 5,130,000 ms, giving day 0, hour 1, minutesOfDay
            // 85 and minute 25. If two is earlier, the division truncates toward zero and every part
            // is negative.
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff / (60 * 60 * 1000) - day * 24);
            long minutesOfDay = (diff / (60 * 1000)-day * 24 * 60);
            long minute = (minutesOfDay - hour * 60);
            long second=(diff/1000-day*24*60*60-hour*60*60-minute*60);
            Log.e("tag","day ="+day);
            Log.e("tag","hour ="+hour);
            Log.e("tag","min ="+minute);
            Log.e("tag","second ="+second);
            // A gap of exactly 2 h, or of only 30 s, also has a minute part of 0 and therefore
            // returns 1.
            if(minute==0l){
                return 1l;
            }
            return minute;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return min;
    }

    public static String getWeek(String date) { return getWeekdayName(date); }

    public static String getWeekdayName (String date){
        String week = "周";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // When parsing fails, the calendar keeps the current time, so the label names today's
            // weekday.
            c.setTime(sdf.parse(date));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch appends a
        // character.
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            week += "日";
        }

        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            week += "一";
        }

        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            week += "二";
        }

        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            week += "三";
        }

        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            week += "四";
        }

        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            week += "五";
        }

        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            week += "六";
        }

        return week;
    }


}
