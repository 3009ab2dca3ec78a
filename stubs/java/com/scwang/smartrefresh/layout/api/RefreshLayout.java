// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout interface (not served; 1.0.x is support-library only):
// the calls the code makes on the layout through its listeners and through this type.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
