package net.dalrizo.Yiku.utils;

import android.content.Context;

/**
 * Unit conversion and input clean-up.
 */
public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest rather than down: 10 dp at density 2.75 is
        // 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Drops every whitespace character, e.g. " 12 5 " gives "125".
     */
    public static String removeTrim(String text) {
        return text.replaceAll("\\s", "");
    }
}
