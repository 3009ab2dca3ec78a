/*
 * Shows a full-width popup holding a single phone number, built from pop_content_phone. The
 * constructor stores the number and then calls init, which inflates the layout and wires two taps.
 * Cancel only dismisses. Tapping the number fires the ClickNoInterface callback and then
 * dismisses. Showing and dismissing are paired with ViewUtils.lightUp and lightOff, which take the
 * context cast to Activity.
 */
package net.dalrizo.Yiku.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.solsalio.base.view.ViewUtils;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class PhonePopwindow extends PopupWindow {
    private Context mContext;
    private String mPhone;
    private TextView mTvPhone;

    public ClickNoInterface clickBack;

    public void setClickBack(ClickNoInterface clickBack) {
        this.clickBack = clickBack;
    }

    /**
     * The context must be an Activity, because showAtLocation and dismiss cast it. The phone is
     * stored before init runs, since init copies mPhone into the TextView.
     */
    public PhonePopwindow(Context context,String phone) {
        super(context);
        this.mContext = context;
        mPhone =phone;
        init(context);
    }
    protected void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_content_phone, null);
        setContentView(view);
        // 设置弹出窗体的宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvPhone = view.findViewById(R.id.phone);
        mTvPhone.setText(mPhone);
        mTvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickBack is used without a null check, so setClickBack must be called before
                // the number can be tapped.
                clickBack.setOnClick();
                dismiss();
            }
        });

        // 设置弹出动画和背景
        this.setAnimationStyle(R.style.pop_style);
        // Giving the window a non-null background together with setOutsideTouchable lets a tap
        // outside the popup close it.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setOutsideTouchable(true);// 设置点击其他地方能够使popupWindow消失
        this.setFocusable(true);
        this.setTouchable(true); // 设置popupWindow可点击
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // lightUp runs before the window appears; the matching lightOff runs in dismiss.
        ViewUtils.lightUp((Activity) mContext);
        super.showAtLocation(parent, gravity, x, y);
    }
    @Override
    public void dismiss() {
        // The cancel and number taps both call dismiss(), so they pass through this override and
        // lightOff runs for them too.
        ViewUtils.lightOff((Activity) mContext);
        super.dismiss();
    }
}
