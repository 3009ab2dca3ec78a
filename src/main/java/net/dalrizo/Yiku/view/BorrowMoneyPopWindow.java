/*
 * Shows a wrap-content popup where the user types an amount into et_money and taps tv_time to open
 * a time picker, which writes its formatted choice back into tv_time. The caller sets a
 * ClickNoInterface and shows the window. Confirm fires that no-argument callback and then
 * dismisses, while cancel only dismisses. The combined input is read through getDataTime. The
 * picker is built on the first tap of tv_time and kept in mTpvTime for later taps.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class BorrowMoneyPopWindow extends PopupWindow {

    private TextView mTvTime;
    private EditText mEtMoney;
    private Context mContext;
    private TimePickerView mTpvTime;
    /**
     * Called with no arguments on confirm; it must be set before the user can tap confirm, since
     * the listener calls it without a check.
     */
    private ClickNoInterface clickNoInterface;

    public void setClickNoInterface(ClickNoInterface clickNoInterface) {
        this.clickNoInterface = clickNoInterface;
    }

    public BorrowMoneyPopWindow(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_borrow_money, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mTvTime = view.findViewById(R.id.tv_time);
        mEtMoney = view.findViewById(R.id.et_money);

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback fires before dismiss, so getDataTime can be called from inside it
                // while the window is still showing.
                clickNoInterface.setOnClick();
                dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime();
            }
        });
        mEtMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        this.setAnimationStyle(R.style.pop_style);
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void showTime() {
        // Reuses the picker built on an earlier tap instead of building a second one.
        if (mTpvTime != null) {
            mTpvTime.show();
            return;
        }
        mTpvTime = new TimePickerBuilder(mContext, new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(java.util.Date date, View v) {
                // The due time as the server takes it, "yyyy-MM-dd HH:mm:ss".
                mTvTime.setText(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(date));
            }
        }).setSubmitText(mContext.getString(R.string.permission_yes))
                .setCancelText(mContext.getString(R.string.cancel))
                .build();
        mTpvTime.show();
    }

    public String getDataTime() {
        // Returns null when no amount was typed, or when tv_time still shows the last_give_date
        // string, which the picker's formatted text replaces once a time is chosen.
        if (TextUtils.isEmpty(mEtMoney.getText()) || mContext.getString(R.string.last_give_date).equals(mTvTime.getText())) {
            return null;
        }
        // Otherwise joins the amount and the picked time with one space, so an amount of 500 gives
        // "500 " followed by the tv_time text.
        return mEtMoney.getText().toString() + " " + mTvTime.getText();
    }
}
