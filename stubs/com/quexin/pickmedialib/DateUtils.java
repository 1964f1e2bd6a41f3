// Stand-in for the quexin pickmedialib library: the current time as text.
package com.quexin.pickmedialib;

public class DateUtils {
    public static String getCurrentTime(String pattern) {
        return FileUtils.formatCurrentTime(pattern);
    }
}
