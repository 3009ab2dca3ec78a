/*
 * Shows cart items as read-only rows. Each row gets the item name, the unit price and a line
 * total, both prices followed by the trust_code string, plus an image loaded with Glide through a
 * rounding transform.
 */
package net.dalrizo.Yiku.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.ShoppingCartInfo;
import net.dalrizo.Yiku.view.GlideRoundTransform;

public class AddressGoodsAdapter extends BaseQuickAdapter<ShoppingCartInfo.ShoppingCartItem, BaseViewHolder> {
    public AddressGoodsAdapter(List<ShoppingCartInfo.ShoppingCartItem> data) {
        super(R.layout.item_address_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShoppingCartInfo.ShoppingCartItem item) {
        TextView tvName = helper.getView(R.id.tv_title);
        TextView tvFirstPrice = helper.getView(R.id.tv_price);
        TextView tvtotal = helper.getView(R.id.tv_all_price);
        tvName.setText(item.getName());
        // The line total is unit price times quantity computed with BigDecimal and printed through
        // its toString, so price 4 and number 3 show "12" followed by the trust_code text.
        tvtotal.setText(new BigDecimal(item.getPrice()).multiply(new BigDecimal(item.getNumber())) + mContext.getString(R.string.trust_code));
        tvFirstPrice.setText(item.getPrice() + mContext.getString(R.string.trust_code));
        ImageView imageview = helper.getView(R.id.iv_head);

        // A new RequestOptions is built on every bind, so each row's image passes through
        // GlideRoundTransform created with the argument 8.
        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(8));
        Glide.with(mContext).load(item.getPic()).apply(options).into(imageview);
    }
}
