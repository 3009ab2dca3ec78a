package net.dalrizo.Yiku.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;

/**
 * App version and screen helpers.
 */
public class AppUtils {

    /**
     * The installed versionName, e.g. "1.0.0"; "" if it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            // Flags 0 asks for no extra package data. versionName is null when the manifest sets
            // none, and the next line maps that to "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True only when remote is a newer dotted version than local: "1.2.10" is newer than "1.2.9",
     * and a missing part counts as 0 ("1.2" equals "1.2.0").
     */
    public static boolean needUpdateV2(String local, String remote) {
        String[] l = local.split("\\.");
        String[] r = remote.split("\\.");
        // Runs over the longer list, so "1.2" against "1.2.1" compares a third part of 0 with 1,
        // and an update is needed.
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            int a = i < l.length ? toInt(l[i]) : 0;
            int b = i < r.length ? toInt(r[i]) : 0;
            if (a != b) {
                // The first differing part decides, and later parts are never read.
                return b > a;
            }
        }
        return false;
    }

    /**
     * A part that is not a plain integer, such as "3beta", counts as 0. trim allows spaces around
     * a part.
     */
    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Screen size in px (x width, y height).
     */
    public static Point getDisPlay(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * True when the activity is gone or going, so nothing should load into its views.
     */
    public static boolean isDestroy(Activity activity) {
        // null is checked first, so the two calls after it never run on null.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
