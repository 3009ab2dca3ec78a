package edu.solsalio.base.view;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Dims the host window while a popup shows (lightUp) and restores it when the popup goes
 * (lightOff).
 */
public class ViewUtils {

    public static void lightUp(Activity activity) {
        // Half alpha dims the whole window; lightOff must follow when the popup goes, or the
        // window stays dim.
        setAlpha(activity, 0.5f);
    }

    public static void lightOff(Activity activity) {
        setAlpha(activity, 1f);
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
