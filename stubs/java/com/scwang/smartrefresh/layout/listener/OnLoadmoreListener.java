// Stand-in for SmartRefreshLayout 1.0.x's OnLoadmoreListener (not served; 1.0.x is support-library only and
// later versions renamed it).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
