/*
 * Lays out schools in rows of up to five names and opens a goods screen for the tapped school.
 * Each list element is one row. convert shows the first n name containers for a row of n schools
 * and hides the rest, then gives each name a click listener that reads the school at the matching
 * index.
 */
package net.dalrizo.Yiku.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.contrarywind.view.ChinaSchoolInfo;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.GoodsActivity;

/**
 * The item type is itself a list, so the data passed in must already be split into chunks of one
 * to five schools.
 */
public class SchoolDotAdapter extends BaseQuickAdapter<List<ChinaSchoolInfo.UnivsItem>,BaseViewHolder> {
    public SchoolDotAdapter(List<List<ChinaSchoolInfo.UnivsItem>> data) {
        // Every row inflates item_school_dot, which holds the five name slots tv_name1 to tv_name5
        // and containers ll_1 to ll_5.
        super(R.layout.item_school_dot, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, List<ChinaSchoolInfo.UnivsItem> item) {
        TextView tvName1 = helper.getView(R.id.tv_name1);
        TextView tvName2 = helper.getView(R.id.tv_name2);
        TextView tvName3 = helper.getView(R.id.tv_name3);
        TextView tvName4 = helper.getView(R.id.tv_name4);
        TextView tvName5 = helper.getView(R.id.tv_name5);
        LinearLayout ll1 = helper.getView(R.id.ll_1);
        LinearLayout ll2 = helper.getView(R.id.ll_2);
        LinearLayout ll3 = helper.getView(R.id.ll_3);
        LinearLayout ll4 = helper.getView(R.id.ll_4);
        LinearLayout ll5 = helper.getView(R.id.ll_5);

        // Only sizes 1 to 5 are handled. For a row of 3, ll1 to ll3 become visible, their names
        // are filled, and ll4 and ll5 are hidden. A size of 0 or above 5 matches no case, so the
        // texts and visibility stay as the layout or a previous bind left them.
        switch (item.size()){
            case 1:
                tvName1.setText(item.get(0).getName());
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                break;
            case 2:
                tvName1.setText(item.get(0).getName());
                tvName2.setText(item.get(1).getName());
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                break;
            case 3:
                tvName1.setText(item.get(0).getName());
                tvName2.setText(item.get(1).getName());
                tvName3.setText(item.get(2).getName());
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                break;
            case 4:
                tvName1.setText(item.get(0).getName());
                tvName2.setText(item.get(1).getName());
                tvName3.setText(item.get(2).getName());
                tvName4.setText(item.get(3).getName());
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.GONE);
                break;
            case 5:
                tvName1.setText(item.get(0).getName());
                tvName2.setText(item.get(1).getName());
                tvName3.setText(item.get(2).getName());
                tvName4.setText(item.get(3).getName());
                tvName5.setText(item.get(4).getName());
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.VISIBLE);
                break;
        }

        // Listeners are set on all five names, whatever the row size. Each looks up its school
        // only when tapped: name k reads item.get(k - 1), so tvName3 opens the third school of
        // this row.
        tvName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GoodsActivity gets the school's id under "id" and its name under "name".
                mContext.startActivity(new Intent(mContext, GoodsActivity.class).putExtra("id", item.get(0).getId()).putExtra("name",item.get(0).getName()));
            }
        });

        tvName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, GoodsActivity.class).putExtra("id", item.get(1).getId()).putExtra("name",item.get(1).getName()));
            }
        });

        tvName3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, GoodsActivity.class).putExtra("id", item.get(2).getId()).putExtra("name",item.get(2).getName()));
            }
        });

        tvName4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, GoodsActivity.class).putExtra("id", item.get(3).getId()).putExtra("name",item.get(3).getName()));
            }
        });

        tvName5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, GoodsActivity.class).putExtra("id", item.get(4).getId()).putExtra("name",item.get(4).getName()));
            }
        });
    }
}
