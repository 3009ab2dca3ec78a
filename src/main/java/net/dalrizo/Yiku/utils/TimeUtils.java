package net.dalrizo.Yiku.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.dalrizo.Yiku.R;

/**
 * Date texts. Server times are "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A post time for the feed: "HH:mm" today, "MM-dd HH:mm" earlier this year, "yyyy-MM-dd"
     * before that; the text unchanged when it is not a server time.
     */
    public static String DateChangeType(String createtime) {
        Date date;
        try {
            // A new SimpleDateFormat per call, since one instance must not be shared between
            // threads. parse reads from the start and ignores any trailing text.
            date = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault()).parse(createtime);
        } catch (ParseException e) {
            return createtime;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        // Year is checked first, so the same day-of-year in another year never counts as today.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        // Uses the device's time zone, both when parsing and when formatting.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The birthday text shown and sent to user/setBirth: a "yyyy-MM-dd" date becomes
     * year, month and day with the app's year/month/day marks, e.g. "1990年01月02日"; any
     * other text is returned unchanged.
     */
    public static String dateBirthChange(String date, Context context) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Not lenient, so "1990-02-30" fails and comes back unchanged instead of rolling over to
        // March.
        in.setLenient(false);
        Date birth;
        try {
            birth = in.parse(date);
        } catch (ParseException e) {
            return date;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(birth);
        // MONTH is 0-based, hence +1. The padding gives "1990", "01" and "02", with each mark
        // after its number.
        return String.format(Locale.getDefault(), "%04d%s%02d%s%02d%s",
                c.get(Calendar.YEAR), context.getString(R.string.year),
                c.get(Calendar.MONTH) + 1, context.getString(R.string.month),
                c.get(Calendar.DAY_OF_MONTH), context.getString(R.string.day));
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getSystemTime() {
        // Default time zone, the same one DateChangeType parses in.
        return new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault()).format(new Date());
    }
}
