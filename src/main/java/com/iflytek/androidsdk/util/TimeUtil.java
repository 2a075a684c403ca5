package com.iflytek.androidsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * @param pattern 格式, 如 "yyyy-MM-dd"
     * @param time    毫秒时间
     */
    public static String formatTime(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
