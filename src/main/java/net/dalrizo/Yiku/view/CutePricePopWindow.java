/*
 * Small popup that shows a goods image and price above an editable price field. Confirm runs the
 * callback and then dismisses. The caller reads the entered value with getEtPrice, either inside
 * the callback or later, because the field keeps its text. Showing calls ViewUtils.lightUp and
 * every dismiss calls ViewUtils.lightOff, both on the context cast to Activity.
 */
package net.dalrizo.Yiku.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import edu.solsalio.base.view.ViewUtils;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.GoodsListInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

/**
 * 让价
 */
public class CutePricePopWindow extends PopupWindow {

    private Context mContext;
    /**
     * Invoked on confirm with no null check, so it must be set before the popup is shown.
     */
    private ClickNoInterface clickNoInterface;
    private EditText mEtPrice;
    private ImageView mIvHead;
    private TextView mTvPrice;

    public void setClickConfirmInterface(ClickNoInterface clickNoInterface){
        this.clickNoInterface = clickNoInterface;
    }

    public CutePricePopWindow(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_cute_price, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mEtPrice = view.findViewById(R.id.et_price);
        mIvHead = view.findViewById(R.id.iv_image);
        mTvPrice = view.findViewById(R.id.tv_price);
        View confirm = view.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNoInterface.setOnClick();
                dismiss();
            }
        });

        setAnimationStyle(R.style.pop_style);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x , int y) {
        // The context must be an Activity, or this cast throws ClassCastException.
        ViewUtils.lightUp((Activity) mContext);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Runs for confirm taps and for outside touches, so lightOff always pairs with the lightUp
        // in showAtLocation.
        ViewUtils.lightOff((Activity)mContext);
        super.dismiss();
    }

    /**
     * Returns an empty string for an empty field, otherwise the raw text with no trimming or
     * number check, so "abc" comes back unchanged.
     */
    public String getEtPrice(){
        if(TextUtils.isEmpty(mEtPrice.getText())){
            return "";
        }else{
            return mEtPrice.getText().toString();
        }
    }

    /**
     * A null info is ignored and the previous image and price stay. The price line is credprice
     * with the trust_code string appended directly, with no separator.
     */
    public void setHeadData(GoodsListInfo info){
        if(null == info) return;
        Glide.with(mContext).load(info.getPic()).into(mIvHead);
        mTvPrice.setText(info.getCredprice()+mContext.getString(R.string.trust_code));
    }

}
