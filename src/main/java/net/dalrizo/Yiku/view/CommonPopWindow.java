/*
 * Full-screen confirmation popup whose title, hint and button labels are picked by an integer type
 * fixed at construction. A confirm tap runs the confirm callback and then dismisses the popup. A
 * cancel tap runs the cancel callback, if one is set, and then dismisses. setPayContent and
 * setType can rewrite the title after construction, because init keeps a reference to it.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class CommonPopWindow extends PopupWindow {

    private TextView title;
    private Context mContext;
    /**
     * Called with no null check when confirm is tapped, so it must be set before the popup is
     * shown.
     */
    private ClickNoInterface clickConfirmInterface;
    /**
     * Optional; the cancel handler checks it for null before calling it.
     */
    private ClickNoInterface clickCancelInterface;
    private int mType;

    public void setClickConfirmInterface(ClickNoInterface clickConfirmInterface){
        this.clickConfirmInterface = clickConfirmInterface;
    }

    public void setClickCancelInterface(ClickNoInterface clickCancelInterface){
        this.clickCancelInterface = clickCancelInterface;
    }

    public CommonPopWindow(Context context,int type) {
        super(context);
        mContext = context;
        // Must be assigned before init runs, because init reads mType to choose the texts.
        mType = type;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_common, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        title =  view.findViewById(R.id.tv_title);
        TextView tvHint = view.findViewById(R.id.tv_hint);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        // Types 1 to 11 each set the title; any other value leaves the layout's default texts.
        // Types 2, 3, 6 and 9 also make the hint visible.
        if(mType == 1){
            title.setText(R.string.confirm_delete_goods);
        }else if(mType == 2){
            tvHint.setVisibility(View.VISIBLE);
            title.setText(R.string.confirm_pay_back);
        }else if(mType == 3){
            tvHint.setVisibility(View.VISIBLE);
            title.setText(R.string.confirm_loan_pay_back);
        }else if(mType == 4){
            title.setText(R.string.confirm_re_publish);
        }else if(mType == 5){
            title.setText(R.string.confirm_logout);
        }else if(mType == 6){
            tvHint.setVisibility(View.VISIBLE);
            // Type 6 is the only type that also relabels both buttons and uses the hint as extra
            // text. It sets only a placeholder title, which setPayContent is expected to fill.
            tvHint.setText(R.string.confirm_pay);
            tv_cancel.setText(R.string.no_pay);
            tv_confirm.setText(R.string.confirm_pay);
            title.setText(R.string.pay_content);
        }else if(mType == 7){
            title.setText(R.string.confirm_order_cancel);
        }else if(mType == 8){
            title.setText(R.string.confirm_has);
        }else if (mType == 9){
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.you_need_agree_privacy_hint);
            title.setText(R.string.you_need_agree_privacy_content);
            tv_cancel.setText(R.string.un_agree_too);
            // Type 9 turns the confirm button into a link to the privacy page and relabels cancel.
            tv_confirm.setText(R.string.see_html);
        }else if(mType == 10){
            title.setText(R.string.confirm_delete_goods_cart);
        }else if(mType == 11){
            title.setText(R.string.confirm_exit);
        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickConfirmInterface.setOnClick();
                dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCancelInterface  != null){
                    clickCancelInterface.setOnClick();
                }
                dismiss();
            }
        });

        setAnimationStyle(R.style.pop_style);
        // Set alongside setOutsideTouchable so a touch outside the content dismisses the popup
        // through the overridden dismiss.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
    }

    /**
     * Fills the pay_content format string with price and type as its two arguments, in that order,
     * and replaces whatever title init chose.
     */
    public void setPayContent(String price,String type){
        title.setText(mContext.getString(R.string.pay_content,price,type));
    }

    /**
     * Only types 5 and 11 change the title, and only the title; mType, the hint and the button
     * labels stay as init set them.
     */
    public void setType(int type){
         if(type == 5){
            title.setText(R.string.confirm_logout);
        }else if(type == 11){
             title.setText(R.string.confirm_exit);
         }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x , int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
