package net.dalrizo.Yiku.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.CategoriesInfo;

/**
 * GoodsTypePopwindow 的分类行：每行显示一个分类名，点击由弹窗处理。
 * 与 ChooseTypeAdapter 共用 item_account_room 行布局。
 */
public class GoodsTypeAdapter extends BaseQuickAdapter<CategoriesInfo, BaseViewHolder> {

    public GoodsTypeAdapter(List<CategoriesInfo> data) {
        super(R.layout.item_account_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoriesInfo item) {
        TextView textView = (TextView) helper.getView(R.id.tv_name);
        textView.setText(item.getName());
    }
}
