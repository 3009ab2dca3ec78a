package net.dalrizo.Yiku.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.CategoriesInfo;

/**
 * The home tab's category grid. Cell 0 is the empty CategoriesInfo that LocalFragment puts in and
 * always shows the web page entry; the other cells show the server's category names.
 * LocalFragment handles taps.
 */
public class HomeTypeAdapter extends BaseQuickAdapter<CategoriesInfo, BaseViewHolder> {

    public HomeTypeAdapter(List<CategoriesInfo> data) {
        super(R.layout.item_home_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoriesInfo item) {
        TextView tvName = helper.getView(R.id.tv_name);
        // The item at position 0 has no name, so the fixed web entry title is shown there.
        if (helper.getLayoutPosition() == 0) {
            tvName.setText(R.string.web_title_play);
        } else {
            tvName.setText(item.getName());
        }
    }
}
