/*
 * Shows each phone country item as its name followed by "+" and its dialing code, one per row.
 */
package net.dalrizo.Yiku.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.PhoneCountryInfo;

public class PhoneStringAdapter extends BaseQuickAdapter<PhoneCountryInfo.PhoneCountryItem, BaseViewHolder> {

    public PhoneStringAdapter(List<PhoneCountryInfo.PhoneCountryItem> data) {
        super(R.layout.item_one_text_right, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhoneCountryInfo.PhoneCountryItem item) {
        TextView tv_text = helper.getView(R.id.tv_text);

        // For a name "X" and a tel of 86, the row reads "X+86"; no space is inserted before the
        // plus.
        tv_text.setText(item.getName() +"+"+ item.getTel());
    }
}
