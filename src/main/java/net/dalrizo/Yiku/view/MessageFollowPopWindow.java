/*
 * Shows a full-screen popup built from pop_follow_message with two tappable labels, and reports
 * which one was tapped as an index to the ClickInterface given through setClickInterface: 0 for
 * tv_follow and 1 for tv_fans. The popup stays open after a tap, because neither listener
 * dismisses it.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class MessageFollowPopWindow extends PopupWindow {

    private Context mContext;

    public void setClickInterface(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    private ClickInterface clickInterface;

    public MessageFollowPopWindow(Context context){
        super(context);
        this.mContext = context;
        init(mContext);
    }

    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_follow_message,null);
        setContentView(view);
        TextView tv_follow = view.findViewById(R.id.tv_follow);
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interface is read only when the tap happens, so setClickInterface must have
                // been called before the popup is shown.
                clickInterface.setOnClick(0);
            }
        });
        TextView tv_fans = view.findViewById(R.id.tv_fans);
        tv_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.setOnClick(1);
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.pop_style);

        // An empty ColorDrawable is transparent, so only the inflated layout shows over the
        // full-screen area.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        // Focusable lets the popup take key focus while it is shown, and touches outside are not
        // set to close it.
        setOutsideTouchable(false);
        setTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
