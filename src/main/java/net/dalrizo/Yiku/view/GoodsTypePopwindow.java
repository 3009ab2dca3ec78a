/*
 * Popup that lists categories in a RecyclerView and reports the tapped row's position to a
 * callback, then dismisses. Categories are added with setmData, which appends to the same list the
 * adapter holds. Showing and dismissing dim and restore the screen through ViewUtils, with the
 * context cast to Activity.
 */
package net.dalrizo.Yiku.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import edu.solsalio.base.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.GoodsTypeAdapter;
import net.dalrizo.Yiku.info.CategoriesInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class GoodsTypePopwindow extends PopupWindow {

    private Context mContext;
    /**
     * Called on every item tap with no null check, so it must be set before the list can be
     * tapped.
     */
    private ClickInterface clickTypeInterface;
    /**
     * Shared with the adapter by reference; it is only mutated in place, never replaced, so the
     * adapter always sees the current rows.
     */
    private List<CategoriesInfo> mData = new ArrayList<>();
    private GoodsTypeAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public GoodsTypePopwindow(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public void setClickTypeInterface(ClickInterface clickTypeInterface){
        this.clickTypeInterface = clickTypeInterface;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_list_choose, null);
        mRecyclerView =  view.findViewById(R.id.rv_content);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View cancel = view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mAdapter = new GoodsTypeAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mData in the order items were appended.
                clickTypeInterface.setOnClick(position);
                dismiss();
            }
        });

        setAnimationStyle(R.style.pop_style);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
    }

    /**
     * Appends rather than replaces, so two calls with 3 items each show 6 rows. A null argument
     * throws NullPointerException from addAll.
     */
    public void setmData(List<CategoriesInfo> mData) {
        this.mData.addAll(mData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x , int y) {
        // Requires an Activity context; another kind of context throws ClassCastException here.
        ViewUtils.lightUp((Activity) mContext);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        ViewUtils.lightOff((Activity)mContext);
        super.dismiss();
    }
}
