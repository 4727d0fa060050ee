/*
 * Stand-in for the shared treasury library's date utility.
 */
package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** The start of the date's day; this module only asks for the date part (isDateOnly true). */
    public static Date getDataFormat(Date date, boolean isDateOnly) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The same time, days days earlier. */
    public static Date getLastDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }
}
