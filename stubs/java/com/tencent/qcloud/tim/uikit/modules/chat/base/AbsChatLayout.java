// Stand-in for TUIKit's AbsChatLayout (the UI kit is not served): a chat screen's layout and the
// listener told when the user picks messages to forward.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

public abstract class AbsChatLayout extends LinearLayout {

    public interface onForwardSelectActivityListener {
        void onStartForwardSelectActivity(int mode, List<MessageInfo> msgIds);
    }

    protected onForwardSelectActivityListener mForwardSelectActivityListener;

    public AbsChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForwardSelectActivityListener(onForwardSelectActivityListener listener) {
        mForwardSelectActivityListener = listener;
    }
}
