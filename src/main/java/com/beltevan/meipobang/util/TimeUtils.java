/*
 * Turns millisecond and server-second timestamps into short display strings, choosing the pattern
 * by how old the time is. Both convert methods multiply the server value by 1000 first, so they
 * expect seconds.
 */
package com.beltevan.meipobang.util;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    //一天的毫秒数
    private static long ADAY = 24 * 60 * 60 * 1000;

    /**
     * One calendar shared by every getTime(String) call.
     */
    private static Calendar c = Calendar.getInstance();


    public static String getTime(String dataFormart) {
        c.setTimeInMillis(System.currentTimeMillis());
        return (DateFormat.format(dataFormart, c)).toString();
    }

    /**
     * 按指定格式格式化时间
     *
     * @param time        毫秒时间
     * @param dataFormart 格式
     */
    public static String formatTime(long time, String dataFormart) {
        return (DateFormat.format(dataFormart, time)).toString();
    }

    /**
     * 返回时间戳
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }


    public static String convertTime2(long serverTime) {
        long time = serverTime * 1000;
        String timeStr = "";

        long timeTemp = System.currentTimeMillis() - time;
        // With a day of 86,400,000 ms, a time 3 days old is under 365 days but over one day, so it
        // shows as MM-dd; a future time gives a negative difference and shows as kk:mm.
        if (timeTemp <= ADAY * 365) {
            if (timeTemp <= ADAY) {
                timeStr = DateFormat.format("kk:mm", time).toString();
            } else {
                timeStr = DateFormat.format("MM-dd", time).toString();

            }
        } else if (timeTemp >= ADAY * 365) {
            timeStr = DateFormat.format("yyyy-MM", time).toString();
        }
        return timeStr;
    }


    public static String convertTime(Long serverTime) {
        Long mill = serverTime * 1000;
        Long curTime = System.currentTimeMillis();
        String timeStr;
        // Only differences from 60 to 3599 seconds become minutes, e.g. 150 s gives 2分钟前; anything
        // younger or older goes to the calendar checks below.
        if ((int) ((curTime - mill) / 1000) >= 60 && (int) ((curTime - mill) / 1000) < 3600) {
            timeStr = Math.max((int) ((curTime - mill) / 1000) / 60, 1) + "分钟前";
        } else {
            Calendar curDate = Calendar.getInstance();
            Calendar timeDate = Calendar.getInstance();
            timeDate.setTime(new Date(mill));
            // Compares calendar year, month and date rather than elapsed time, so 23:00 yesterday
            // viewed at 01:00 shows as MM-dd.
            if (curDate.get(Calendar.YEAR) == timeDate.get(Calendar.YEAR)) {
                if (curDate.get(Calendar.MONTH) == timeDate.get(Calendar.MONTH)
                        && curDate.get(Calendar.DATE) == timeDate.get(Calendar.DATE)) {
                    timeStr = formatTime(mill, "HH:mm");
                } else {
                    timeStr =  formatTime(mill,"MM-dd");
                }
            } else {
                timeStr =  formatTime(mill,"yyyy-MM");
            }
        }
        return timeStr;
    }
}
