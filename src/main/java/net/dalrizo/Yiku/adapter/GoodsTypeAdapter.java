package net.dalrizo.Yiku.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.CategoriesInfo;

/**
 * The category rows of GoodsTypePopwindow: each row shows one category name; the popup handles taps.
 * Shares the item_account_room row layout with ChooseTypeAdapter.
 */
public class GoodsTypeAdapter extends BaseQuickAdapter<CategoriesInfo, BaseViewHolder> {

    public GoodsTypeAdapter(List<CategoriesInfo> data) {
        // The row layout must keep a tv_name view, since ChooseTypeAdapter uses the same layout.
        super(R.layout.item_account_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoriesInfo item) {
        TextView textView = helper.getView(R.id.tv_name);
        // Only the name is shown; the popup reads the tapped CategoriesInfo itself.
        textView.setText(item.getName());
    }
}
