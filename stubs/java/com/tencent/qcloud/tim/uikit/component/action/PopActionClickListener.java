// Stand-in for TUIKit's PopActionClickListener (the UI kit is not served): a menu entry was picked.
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
