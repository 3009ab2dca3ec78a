/*
 * Renders the user's addresses, each row showing name, phone and one joined address string, and
 * hands two kinds of tap to listeners set by the host. The set-default label reports the address
 * id, and the edit icon reports the row's layout position. Both listeners must be set before any
 * row is tapped, because the click handlers call them without a null check.
 */
package net.dalrizo.Yiku.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.AddressInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class AddressListAdapter extends BaseQuickAdapter<AddressInfo, BaseViewHolder> {
    /**
     * Receives the address id when the set-default label is tapped.
     */
    private ClickInterface clickInterface;
    /**
     * Receives the row's adapter position when the edit icon is tapped, so the host can find the
     * entry in its own list.
     */
    private ClickInterface clickEditInterface;

    public void setClickInterface(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public void setClickEditInterface(ClickInterface clickEditInterface) {
        this.clickEditInterface = clickEditInterface;
    }

    public AddressListAdapter(List<AddressInfo> data) {
        super(R.layout.item_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressInfo item) {
        TextView tvDefault = helper.getView(R.id.tv_default);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvPhone = helper.getView(R.id.tv_phone);
        TextView tvAddress = helper.getView(R.id.tv_address);
        tvName.setText(item.getUsername());
        tvPhone.setText(item.getMobile());
        // The four parts are joined with no separator, in province, city, district, detail order.
        tvAddress.setText(item.getProvincename() + item.getCityname() + item.getDistinctname() + item.getDetail());

        tvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.setOnClick(item.getId());
            }
        });
        helper.getView(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than bind time, so it matches where
                // the row sits when tapped.
                clickEditInterface.setOnClick(helper.getLayoutPosition());
            }
        });
        // The set-default label is hidden on the address whose isdefault is 1 and shown on every
        // other, so only non-default rows offer it.
        tvDefault.setVisibility(item.getIsdefault() == 1 ? View.GONE : View.VISIBLE);
    }
}
