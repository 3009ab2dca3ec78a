/*
 * Binds each OderListInfo order to an item_mine_sold row: order number, time, total, a nested
 * goods list, and action buttons that depend on the list type fixed at construction (0, 2 or 3).
 * Paying and cancelling go to ClickIdInterface. Confirming receipt or shipping goes to
 * ClickIntStringInterface with the odids text and the tag "order" or "send". Both listeners must
 * be set before the matching button is tapped.
 */
package net.dalrizo.Yiku.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.OderListInfo;
import net.dalrizo.Yiku.interfaces.ClickIdInterface;
import net.dalrizo.Yiku.interfaces.ClickIntStringInterface;

public class OrderListAdapter extends BaseQuickAdapter<OderListInfo, BaseViewHolder> {

    /**
     * Receives (total, oid) for a payment and (-1, oid) for a cancellation; the -1 is what tells
     * the two apart.
     */
    private ClickIdInterface mClickInterface; //确认付款
    /**
     * Receives the order's odids as text together with "order" for a receipt confirmation or
     * "send" for a shipping confirmation.
     */
    private ClickIntStringInterface clickIntStringInterface;

    public void setmClickInterface(ClickIdInterface clickInterface) {
        mClickInterface = clickInterface;
    }


    public void setClickIntStringInterface(ClickIntStringInterface clickIntStringInterface) {
        this.clickIntStringInterface = clickIntStringInterface;
    }

    private int mType; // 0待支付  2买家待发货    3买家已发货

    public OrderListAdapter(List<OderListInfo> data, int type) {
        super(R.layout.item_mine_sold, data);
        this.mType = type;
    }


    @Override
    protected void convert(BaseViewHolder helper, OderListInfo item) {
        TextView tv_order_number = helper.getView(R.id.tv_name);
        TextView tv_success_hint = helper.getView(R.id.tv_success_hint);
        TextView tv_edit = helper.getView(R.id.tv_edit);
        TextView tv_code_pay = helper.getView(R.id.tv_code_pay);
        TextView tv_cancel = helper.getView(R.id.tv_cancel);
        TextView tv_track_number = helper.getView(R.id.tv_track_number);

        RecyclerView rv_goods = helper.getView(R.id.rv_goods);

        // A new nested adapter is built per bind from this order's goods list.
        OrderListItemAdapter orderListItemAdapter = new OrderListItemAdapter(item.getGoodList());

        // getOm() must return non-null here, because its order number and time are read without a
        // check.
        tv_order_number.setText(mContext.getString(R.string.code) + item.getOm().getOrdersn());
        tv_success_hint.setText(item.getOm().getCtime());
        tv_edit.setText(mContext.getString(R.string.all_money) + item.getTotal() + mContext.getString(R.string.trust_code));
        rv_goods.setAdapter(orderListItemAdapter);
        tv_track_number.setText("");
        // Types other than 0, 2 and 3 leave both buttons as the layout defines them.
        if (mType == 0) { // 0待支付
            tv_code_pay.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
        } else if (mType == 2) { //买家待发货
            tv_code_pay.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setText(R.string.confirm_has);
            // The tracking text is set only when a shipping number exists; it was cleared above,
            // so a recycled view does not keep the previous order's number.
            if (!TextUtils.isEmpty(item.getShippingsn())){
                tv_track_number.setText(mContext.getString(R.string.send_code_number_1) + item.getShippingsn());
            }

        } else if (mType == 3) {
            tv_code_pay.setVisibility(View.GONE);//买家已发货
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setText(R.string.confirm_send);
            if (!TextUtils.isEmpty(item.getShippingsn())){
                tv_track_number.setText(mContext.getString(R.string.send_code_number_1) + item.getShippingsn());
            }
        }

        // The pay listener is attached for every type, but the button is visible only for type 0.
        tv_code_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确认付款
                mClickInterface.setOnClick(item.getTotal(), item.getOid());
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mType cannot change after construction, so the branch taken here always matches
                // the buttons set up during binding.
                if (mType == 0) {
                    //取消订单
                    mClickInterface.setOnClick(-1, item.getOid());
                } else if (mType == 2) { //确认收货

                    // The argument is the toString form of getOdids(), passed as one string rather
                    // than as separate ids.
                    clickIntStringInterface.setOnClick(item.getOdids().toString(), "order");
                } else if (mType == 3) {

                    //确认发货
                    clickIntStringInterface.setOnClick(item.getOdids().toString(), "send");
                }
            }
        });
    }

}
