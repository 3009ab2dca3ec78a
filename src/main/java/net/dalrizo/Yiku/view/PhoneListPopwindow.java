/*
 * A wrap-content popup that lists PhoneCountryItem entries in a RecyclerView through
 * PhoneStringAdapter. The adapter and setmData share one list. Tapping a row reports its position
 * to the ClickInterface and closes the popup, and the cancel label just closes it. Showing and
 * dismissing call ViewUtils.lightUp and lightOff with mContext cast to Activity, so the context
 * given to the constructor must be an Activity.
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
import net.dalrizo.Yiku.adapter.PhoneStringAdapter;
import net.dalrizo.Yiku.info.PhoneCountryInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class PhoneListPopwindow extends PopupWindow {

    private Context mContext;
    private PhoneStringAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so setmData changes it in place rather than
     * replacing it.
     */
    private List<PhoneCountryInfo.PhoneCountryItem> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ClickInterface clickTypeInterface;

    public PhoneListPopwindow(Context context) {
        super(context);
        this.mContext = context;

        init(mContext);
    }

    public void setClickTypeInterface(ClickInterface clickTypeInterface) {
        this.clickTypeInterface = clickTypeInterface;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_list_phone, null);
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
        mAdapter = new PhoneStringAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mData at tap time; clickTypeInterface must be set before the
                // list is shown, and the popup closes after reporting.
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

    public void setmData(List<PhoneCountryInfo.PhoneCountryItem> list) {
        // Replaces the rows in place; list must not be null, or addAll throws after the old rows
        // are already cleared.
        mData.clear();
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // lightUp runs before the popup appears, and dismiss below calls lightOff before closing,
        // so both go through ViewUtils with the same Activity.
        ViewUtils.lightUp((Activity) mContext);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        ViewUtils.lightOff((Activity) mContext);
        super.dismiss();
    }
}
