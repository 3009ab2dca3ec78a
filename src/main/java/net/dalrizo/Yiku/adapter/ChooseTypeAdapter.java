/*
 * Shows a list of strings in the item_account_room layout, with an icon that is hidden when the
 * type set through setType is 1.
 */
package net.dalrizo.Yiku.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;

public class ChooseTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int mType;

    public void setType(int type) {
        mType = type;
    }

    public ChooseTypeAdapter(List<String> data) {
        super(R.layout.item_account_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(R.id.tv_name);
        textView.setText(item);
        ImageView imageView = helper.getView(R.id.iv_icon);
        // Type 1 hides the icon; for any other type its visibility is left as the layout or an
        // earlier bind set it.
        if (mType == 1) {
            imageView.setVisibility(View.GONE);
        }
    }
}
