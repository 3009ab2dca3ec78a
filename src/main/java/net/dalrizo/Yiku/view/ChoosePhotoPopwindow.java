/*
 * Shows a full-width popup with two text options whose labels depend on the type passed in, and
 * reports which one was tapped through ClickBack. Showing and dismissing are paired with
 * ViewUtils.lightUp and lightOff on the host, so the context must be an Activity. Each tap closes
 * the window first and then calls the callback, with 1 for select_photo or 0 for take_photo.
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

public class ChoosePhotoPopwindow extends PopupWindow {

    private Context mContext;
    private int mType;
    /**
     * Receives 1 or 0 from the two options; set it through setClickBack before the user can tap,
     * because the listeners call it without a null check.
     */
    public ClickBack clickBack;

    public ChoosePhotoPopwindow(Context context, int type) {
        super(context);
        mContext = context;
        mType = type;
        init(mContext);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_info_photo_pop_layout, null);
        setContentView(view);

        TextView mSelectPhotoTv = view.findViewById(R.id.select_photo);
        TextView mTakePhotoTv = view.findViewById(R.id.take_photo);

        // Type 2 relabels the options to delete and cancel, and type 3 to cancel_follow and
        // cancel; any other type keeps the layout's own labels.
        if (mType == 2) {
            mSelectPhotoTv.setText(R.string.delete);
            mTakePhotoTv.setText(R.string.cancel);
        } else if (mType == 3) {
            mSelectPhotoTv.setText(R.string.cancel_follow);
            mTakePhotoTv.setText(R.string.cancel);
        }

        mSelectPhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                clickBack.click(1);
            }
        });
        mTakePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                clickBack.click(0);
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.pop_style);

        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setTouchable(true);
    }

    public void setClickBack(ClickBack clickBack) {
        this.clickBack = clickBack;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Casts the context, so a popup built from a non-Activity Context fails here with a
        // ClassCastException.
        ViewUtils.lightUp((Activity) mContext);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        ViewUtils.lightOff((Activity) mContext);
        super.dismiss();
    }

    public interface ClickBack {
        void click(int type);
    }
}
