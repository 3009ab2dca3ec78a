package net.dalrizo.Yiku.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.CategoriesInfo;

/**
 * 首页分类宫格。第 0 格是 LocalFragment 放入的空 CategoriesInfo，固定显示网页入口；
 * 其余格子显示服务器分类名。点击由 LocalFragment 处理。
 */
public class HomeTypeAdapter extends BaseQuickAdapter<CategoriesInfo, BaseViewHolder> {

    public HomeTypeAdapter(List<CategoriesInfo> data) {
        super(R.layout.item_home_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoriesInfo item) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        if (helper.getLayoutPosition() == 0) {
            tvName.setText(R.string.web_title_play);
        } else {
            tvName.setText(item.getName());
        }
    }
}
