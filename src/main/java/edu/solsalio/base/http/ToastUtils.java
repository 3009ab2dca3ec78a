package edu.solsalio.base.http;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Short toasts. Callers often pass a context from a WeakReference that may be null; then the
 * application context remembered from an earlier call is used, and with none nothing is shown.
 */
public class ToastUtils {

    /**
     * Set from the last non-null context passed in; stays null until the first such call.
     */
    private static Context sAppContext;

    public static void showShort(Context context, CharSequence text) {
        Context c = pick(context);
        if (c != null) {
            Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShort(Context context, @StringRes int resId) {
        Context c = pick(context);
        if (c != null) {
            Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any non-null context is used as given, and its application context is remembered so later
     * calls with null can still show a toast.
     */
    private static Context pick(Context context) {
        if (context == null) {
            return sAppContext;
        }
        if (context.getApplicationContext() != null) {
            sAppContext = context.getApplicationContext();
        }
        return context;
    }
}
