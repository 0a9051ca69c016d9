/*
 * Static helpers that give the default or a named time zone, build a GMT offset label for the
 * default zone, and format dates with patterns read from string resources. A null date formats to
 * an empty string.
 */
package com.meldelin.app.ivycamera.util;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.creative.library.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil4Camera {

    private static final String STR_DEFAULT_DATETIME_FORMAT = Utils.getString(R.string.datetime_display_default_format);
    private static final String STR_SHORT_DATETIME_FORMATE = Utils.getString(R.string.datetime_short_default_format);
    private static final String STR_SHORT_TIME_FORMATE = Utils.getString(R.string.time_short_format);
    private static final String STR_SHORT_DATE_FORMAT_HH_MM = Utils.getString(R.string.date_display_default_format);

    /**
     * The patterns are read once when the class loads, and the formatters are shared by all
     * callers, so a later resource change does not reach them.
     */
    private static final SimpleDateFormat DEFAULT_DATE_TIME_FORMAT = new SimpleDateFormat(STR_DEFAULT_DATETIME_FORMAT);
    private static final SimpleDateFormat SHORT_DATETIME_NO_SS_FORMATE = new SimpleDateFormat(STR_SHORT_DATETIME_FORMATE);
    private static final SimpleDateFormat SHORT_TIME_FORMAT_HH_MM = new SimpleDateFormat(STR_SHORT_TIME_FORMATE);
    private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat(STR_SHORT_DATE_FORMAT_HH_MM);


    private static final int TIME_NUMBERS = 60;

    private static final int TIME_MILLISEC = 1000;

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * 根据时区TimeZone.getAvailableIDs()得到获取时区
     * 
     * @param tzId
     * @return 对应的时区，不存在时返回null
     */
    public static TimeZone getTimeZone(String tzId) {
        TimeZone timeZone = null;
        String[] availIds = TimeZone.getAvailableIDs();
        // An unknown ID gives null here, whereas TimeZone.getTimeZone alone would fall back to
        // GMT.
        for (String id : availIds) {
            if (id.equals(tzId)) {
                timeZone = TimeZone.getTimeZone(tzId);
                break;
            }
        }
        return timeZone;
    }

    /**
     * 获取标准时区名称
     * 
     * @return 获取标准时区
     */
    public static String getTimeZoneGMT() {
        TimeZone tz = getTimeZone();
        String tzGMT = "";
        String symbol = "+";
        int rawOffset = tz.getRawOffset(); // offset to GMT.
        Date date = new Date();
        // Daylight saving is added only when the current moment is in daylight time, so the label
        // shows today's offset rather than the standard one.
        if (tz.inDaylightTime(date)) {
            rawOffset = rawOffset + tz.getDSTSavings();
        }
        if (rawOffset < 0) {
            symbol = "-";
        }

        rawOffset = Math.abs(rawOffset);

        int hourOffset = rawOffset / TIME_MILLISEC / TIME_NUMBERS / TIME_NUMBERS;
        // Example: +19800000 ms gives hour 19800000/3600000 = 5 and minute (19800000 %
        // 3600000)/60000 = 30, so GMT+05:30. A negative offset sets the sign first and is then
        // made positive, so -12600000 gives GMT-03:30.
        int minuteOffset = rawOffset % (TIME_MILLISEC * TIME_NUMBERS * TIME_NUMBERS) / (TIME_MILLISEC * TIME_NUMBERS);

        String hour = String.format("%1$02d", hourOffset);
        String minute = String.format("%1$02d", minuteOffset);
        tzGMT = "GMT" + symbol + hour + ":" + minute;

        LogUtil.i("timezone", tzGMT);
        return tzGMT;
    }

    public static String formatDisplayDefaultDatetime(Date date) {
        return date != null ? DEFAULT_DATE_TIME_FORMAT.format(date) : "";
    }

    public static String formatDisplayDate(Date date) {
        return date != null ? SHORT_DATE_FORMAT.format(date) : "";
    }

    public static String formatDisplayShortDatetime(Date date) {
        return date != null ? SHORT_DATETIME_NO_SS_FORMATE.format(date) : "";
    }

    public static String formatDisplayShortTime(Date date) {
        return date != null ? SHORT_TIME_FORMAT_HH_MM.format(date) : "";
    }

}
