// Stand-in for TUIKit's TitleBarLayout (the UI kit is not served): a back icon that closes the screen,
// a title and a right-hand icon, built in code.
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarLayout extends LinearLayout {
    private final ImageView leftIcon;
    private final TextView title;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(48);
        int pad = dp(12);
        leftIcon = new ImageView(context);
        leftIcon.setPadding(pad, pad, pad, pad);
        leftIcon.setImageResource(android.R.drawable.ic_menu_revert);
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(leftIcon, new LayoutParams(size, size));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(0xFF333333);
        title.setSingleLine(true);
        addView(title, new LayoutParams(0, size, 1));
        rightIcon = new ImageView(context);
        rightIcon.setPadding(pad, pad, pad, pad);
        rightIcon.setImageResource(android.R.drawable.ic_menu_more);
        addView(rightIcon, new LayoutParams(size, size));
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Takes only the text and always sets the middle title, unlike TUIKit, whose setTitle also
     * takes the position (left, middle or right) where the text goes.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }
}
