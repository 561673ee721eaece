/*
 * Turns millisecond timestamps and second counts into display strings. getTime and getDayTime
 * label a timestamp as today, yesterday, or a day name (or year) with day.month, taking the words
 * from Context string resources through getString and getDayName. Minutes are padded by
 * createMinValue. convertToDuration builds an h : mm : ss string and getStringDate uses a fixed
 * pattern. Every call creates its own Calendar and SimpleDateFormat, so nothing is shared between
 * calls.
 */
package cz.branelix.android.phonelix.other;

import android.content.Context;

import cz.branelix.android.phonelix.R;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class PhonelixTime {

    public static String getTime(Context context, long time) throws ParseException {
        return getTime(context, time, false);
    }

    public static String getDayTime(Context context, long time) throws ParseException {
        // Formatting to minute precision and parsing back with the same pattern drops seconds and
        // milliseconds; the pattern is read the same way both times, so day and month land back in
        // place, and both steps use the default time zone.
        String date = new SimpleDateFormat("yyyy-dd-MM HH:mm").format(new Date(Long.parseLong(String.valueOf(time))));

        Calendar calendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-dd-MM HH:mm");
        calendar.setTime(format.parse(date));

        String dayTime;
        // Day of year and year must both match, so the same calendar day in another year is not
        // treated as today.
        if (calendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            dayTime = getString(context, R.string.today);
        }
        else {
            // Shifting the current calendar back one day also crosses year boundaries: on 1
            // January it lands on 31 December of the prior year, and the year check then compares
            // against that year.
            nowCalendar.add(Calendar.DAY_OF_YEAR, -1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR) &&
                    calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                dayTime = getString(context, R.string.yesterday);
            }
            else {
                // MONTH is zero-based, hence the +1: a Friday on 5 March gives the Friday string
                // followed by " 5.3".
                dayTime = getDayName(context, calendar) + " " +
                        calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1);
            }
        }
        return dayTime;
    }

    public static String getTime(Context context, long time, boolean ifNotTodayShowYear) throws ParseException {
        String date = new SimpleDateFormat("yyyy-dd-MM HH:mm").format(new Date(Long.parseLong(String.valueOf(time))));

        Calendar calendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-dd-MM HH:mm");
        calendar.setTime(format.parse(date));

        String min = createMinValue(calendar.get(Calendar.MINUTE));

        String dayTime;
        if (calendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            // The hour is not padded but the minute is, so hour 9 and minute 5 give "9:05".
            dayTime = getString(context, R.string.today) + " " + calendar.get((Calendar.HOUR_OF_DAY)) + ":" + min;
        }
        else {
            nowCalendar.add(Calendar.DAY_OF_YEAR, -1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR) &&
                    calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                dayTime = getString(context, R.string.yesterday) + " " + calendar.get((Calendar.HOUR_OF_DAY)) + ":" + min;
            }
            else {
                // With ifNotTodayShowYear the year number replaces the day name; the time comes
                // from getHourAnMin, so hour 14 and minute 7 end the string with "14:07".
                dayTime = (ifNotTodayShowYear ? calendar.get(Calendar.YEAR) : getDayName(context, calendar))
                        + " " + calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1)
                        + " " + getHourAnMin(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            }
        }
        return dayTime;
    }

    public static String getHourAnMin(int hour, int min) {
        return hour + ":" + createMinValue(min);
    }

    private static String createMinValue(int minute) {
        // Pads single-digit minutes: 7 becomes "07", while 42 stays "42".
        return minute < 10 ? "0" + minute : minute + "";
    }

    private static String getDayName(Context context, Calendar calendar) {
        String day = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = getString(context, R.string.sunday);
                break;
            case Calendar.MONDAY:
                day = getString(context, R.string.monday);
                break;
            case Calendar.TUESDAY:
                day = getString(context, R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                day = getString(context, R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                day = getString(context, R.string.thursday);
                break;
            case Calendar.FRIDAY:
                day = getString(context, R.string.friday);
                break;
            case Calendar.SATURDAY:
                day = getString(context, R.string.saturday);
                break;
        }
        return day;
    }

    private static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String convertToDuration(int seconds){

        // Worked example for 3725 seconds: totalMinutes is 62, hours is 1, minutes becomes 62 - 60
        // = 2 and leftover seconds are 3725 - 3720 = 5, giving "1 : 02 : 05". For 125 seconds
        // hours is 0, no hour part is added, and the result is "02 : 05". Hours are never padded.
        long totalMinutes = TimeUnit.SECONDS.toMinutes(seconds);
        long minutes = totalMinutes;
        long hours = TimeUnit.SECONDS.toHours(seconds);

        if (hours > 0L) {
            // Keep only the minutes left over after the whole hours.
            minutes = totalMinutes - (hours * 60);
        }

        // Seconds left over after the whole minutes.
        long secondsAsPartOfMinutes = seconds - (totalMinutes * 60);

        String minutesStr = String.valueOf(minutes);
        String secondsStr = String.valueOf(secondsAsPartOfMinutes);

        String hoursString = hours > 0L ? hours + " : " : "";
        return  hoursString + (minutesStr.length() == 1 ? ("0" + minutesStr): minutesStr ) + " : " + (secondsStr.length() == 1 ? ("0" + secondsStr): secondsStr);
    }


    public static String getStringDate(long longTime) {
        // Day and month names come from the default locale, since no Locale is passed.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longTime);
        return formatter.format(calendar.getTime());
    }
}
