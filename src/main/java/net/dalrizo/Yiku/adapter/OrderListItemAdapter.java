/*
 * Binds each goods item of an order row to item_order_mine_sold, showing its price, a
 * rounded-corner image, the quantity prefixed with "×", and the name. Tapping the row opens
 * GoodsDetailActivity with the item's pid in the "id" extra.
 */
package net.dalrizo.Yiku.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.GoodsDetailActivity;
import net.dalrizo.Yiku.info.OderListInfo;
import net.dalrizo.Yiku.view.GlideRoundTransform;

public class OrderListItemAdapter extends BaseQuickAdapter<OderListInfo.GoodListItem, BaseViewHolder> {

    public OrderListItemAdapter(List<OderListInfo.GoodListItem> data) {
        super(R.layout.item_order_mine_sold, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, OderListInfo.GoodListItem item) {

        TextView tv_name = helper.getView(R.id.tv_name);
        ImageView iv_image = helper.getView(R.id.iv_image);
        TextView tv_number = helper.getView(R.id.tv_number);
        TextView tv_price = helper.getView(R.id.tv_price);

        // Concatenating with "" makes the price text, since setText(int) would treat a number as a
        // string resource id.
        tv_price.setText(item.getPrice() + "");

        Glide.with(mContext)
                .load(item.getPic())
                .apply(new RequestOptions().transform(new GlideRoundTransform(8)))
                .into(iv_image);
        tv_number.setText("×" + item.getNumber());
        tv_name.setText(item.getPname());

        // The listener is set on rl_content, so a tap anywhere on the row opens the goods details.
        helper.getView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, GoodsDetailActivity.class)
                        .putExtra("id", item.getPid()));
            }
        });
    }
}
