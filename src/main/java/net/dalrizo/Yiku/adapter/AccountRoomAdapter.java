/*
 * Binds a list of plain strings into rows of the item_account_room layout, putting each string as
 * is into the row's tv_name text view with no other formatting or click handling.
 */
package net.dalrizo.Yiku.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;

public class AccountRoomAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public AccountRoomAdapter(List<String> data) {
        super(R.layout.item_account_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(R.id.tv_name);
        textView.setText(item);
    }
}
