// Stand-in for SmartRefreshLayout 1.0.x's DensityUtil (not served; 1.0.x is support-library only): dp to px with
// the system display density.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
