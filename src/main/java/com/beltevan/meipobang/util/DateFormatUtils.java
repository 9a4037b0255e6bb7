package com.beltevan.meipobang.util;

import java.util.Calendar;

/**
 * 秒级时间戳格式化
 */
public class DateFormatUtils {

    public static String getDateForSeconds(long seconds, String format) {
        return TimeUtils.formatTime(seconds * 1000, format);
    }

    /** 当天显示时分，否则显示月日 */
    public static String showtimeForSameDay(long seconds) {
        // Both calendars use the default time zone, so "today" follows the device's zone. Seconds
        // times 1000 gives milliseconds.
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000);
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            return TimeUtils.formatTime(seconds * 1000, "HH:mm");
        }
        return TimeUtils.formatTime(seconds * 1000, "MM-dd");
    }
}
