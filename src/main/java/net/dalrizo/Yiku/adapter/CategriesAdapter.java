/*
 * Draws a category list in which at most one row is highlighted. The highlighted position lives in
 * mChoosePosition, which the host can set or a tap can change; a tap also reports the new position
 * to the host listener and redraws every row.
 */
package net.dalrizo.Yiku.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.CategoriesInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class CategriesAdapter extends BaseQuickAdapter<CategoriesInfo, BaseViewHolder> {
    /**
     * Starts at 0, so the first row is highlighted until another is chosen.
     */
    private int mChoosePosition = 0;
    private ClickInterface clickInterface;

    public CategriesAdapter(List<CategoriesInfo> data) {
        super(R.layout.item_categries, data);
    }

    public void setClickInterface(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    /**
     * Only stores the value; rows show it at their next bind, such as after notifyDataSetChanged.
     */
    public void setmChoosePosition(int mChoosePosition) {
        this.mChoosePosition = mChoosePosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoriesInfo item) {
        RelativeLayout rlContent = helper.getView(R.id.rl_content);
        View viewBg = helper.getView(R.id.view_bg);
        View view = helper.getView(R.id.view);
        TextView textView = helper.getView(R.id.tv_name);
        textView.setText(item.getName());
        // The selected row hides view_bg and shows view, while every other row does the reverse.
        if (mChoosePosition == helper.getLayoutPosition()) {
            viewBg.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        } else {
            viewBg.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoosePosition = helper.getLayoutPosition();
                clickInterface.setOnClick(helper.getLayoutPosition());
                // A full refresh is needed because the previously selected row must also be
                // rebound to lose its highlight.
                notifyDataSetChanged();
            }
        });
    }
}
