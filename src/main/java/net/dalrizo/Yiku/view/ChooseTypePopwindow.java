/*
 * Shows a list of strings in a RecyclerView popup, reports the tapped row's index through
 * ClickInterface, and then dismisses. The list mData is owned here and handed to ChooseTypeAdapter
 * once, so later setmData calls append to that same list and refresh the adapter. Showing and
 * dismissing pair ViewUtils.lightUp and lightOff on the host Activity. The cancel button and an
 * outside touch also close the popup through the overridden dismiss.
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
import net.dalrizo.Yiku.adapter.ChooseTypeAdapter;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class ChooseTypePopwindow extends PopupWindow {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private ChooseTypeAdapter mAdapter;
    private ClickInterface clickTypeInterface;
    /**
     * Shared by reference with the adapter, and only ever appended to, never replaced.
     */
    private List<String> mData = new ArrayList<>();

    public ChooseTypePopwindow(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public void setClickTypeInterface(ClickInterface clickTypeInterface) {
        this.clickTypeInterface = clickTypeInterface;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_list_choose, null);
        mRecyclerView = view.findViewById(R.id.rv_content);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAdapter = new ChooseTypeAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is the row's index in mData, so the caller can look the string up
                // in the list it supplied.
                clickTypeInterface.setOnClick(position);
                dismiss();
            }
        });

        this.setAnimationStyle(R.style.pop_style);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
    }

    public void setmData(List<String> list) {
        // Appends rather than replaces, so calling this twice with the same two items shows four
        // rows.
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        ViewUtils.lightUp((Activity) mContext);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        ViewUtils.lightOff((Activity) mContext);
        super.dismiss();
    }

    public void setType(int type) {
        // Only type 1 reaches the adapter; any other value leaves it unchanged.
        if (type == 1) {
            mAdapter.setType(type);
        }
    }
}
