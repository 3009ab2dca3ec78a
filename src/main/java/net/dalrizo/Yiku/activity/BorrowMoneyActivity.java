/*
 * Lists current and past borrowings in two tabs and lets the user request a new loan through an
 * in-page panel. Two BorrowMomeyFragment instances, told apart by a "type" argument, sit in a
 * ViewPager tied to the TabLayout. Tapping the borrow row shows the panel. The amount and a due
 * time from a picker built on first use are checked, then sent by borrowingAdd, and a success
 * refreshes only the current-borrowings tab. current is kept as a field so that refresh can reach
 * it after the request returns.
 */
package net.dalrizo.Yiku.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.tabs.TabLayout;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.ViewPagerAdapter;
import net.dalrizo.Yiku.fragment.BorrowMomeyFragment;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.ReponseInfo;

public class BorrowMoneyActivity extends BaseMVPActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private RelativeLayout borrowLayout;
    private RelativeLayout popLayout;
    private TextView mTvTime;
    private EditText mEtMoney;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private TimePickerView mTpvTime;
    /**
     * Kept apart from the fragments list so borrowingAdd's success handler can refresh this tab
     * directly.
     */
    private BorrowMomeyFragment current;
    private BorrowMomeyFragment history;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_borrow_money;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        // Titles and fragments are added in the same order, index 0 current and 1 history, and the
        // pager adapter pairs them by index.
        mTitles.add(getString(R.string.current_borrow));
        mTitles.add(getString(R.string.history_borrow));

        current = new BorrowMomeyFragment();
        Bundle bundle1 = new Bundle();
        // Type 1 marks the current-borrowings list; the history fragment below gets type 0.
        bundle1.putInt("type",1);
        current.setArguments(bundle1);
        fragments.add(current);
        history = new BorrowMomeyFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type",0);
        history.setArguments(bundle2);
        fragments.add(history);
    }

    @Override
    protected void setContentView() {
        tabLayout = findViewById(R.id.tab_title);
        viewPager = findViewById(R.id.viewpager);
        borrowLayout = findViewById(R.id.rl_borrow);
        popLayout = findViewById(R.id.rl_pop);

        mEtMoney = findViewById(R.id.et_money);
        mTvTime = findViewById(R.id.tv_time);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);

        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragments,mTitles));
        // Binds the tabs to the pager pages, so each tab's label is taken from the adapter's title
        // list.
        tabLayout.setupWithViewPager(viewPager);

        borrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the panel; the amount and time fields are not cleared and keep what
                // was entered last time.
                popLayout.setVisibility(View.VISIBLE);
            }
        });
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime();
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no amount, confirm does nothing and the panel stays open, with no message
                // shown.
                if(TextUtils.isEmpty(mEtMoney.getText())){
                    return;
                }
                // The time field shows the last_give_date prompt until a time is picked, so text
                // equal to that prompt means no due time was chosen yet.
                if(getString(R.string.last_give_date).equals(mTvTime.getText())){
                    return;
                }
                borrowingAdd();
                // The panel hides as soon as the request is sent, before its result; a non-zero
                // retcode is reported only by the toast in borrowingAdd.
                popLayout.setVisibility(View.GONE);
            }
        });
    }

    private void borrowingAdd() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .borrowingAdd(mEtMoney.getText().toString(),mTvTime.getText().toString()), new BaseObserver<ReponseInfo>(this,false,false,false) {
            @Override
            protected void onSuccees(ReponseInfo t) throws Exception {
                // A non-zero retcode shows the server message and refreshes nothing.
                if(t.getRetcode() != 0){
                    ToastUtils.showShort(BorrowMoneyActivity.this,t.getMsg());
                    return;
                }
                ToastUtils.showShort(BorrowMoneyActivity.this,R.string.borrow_success);

                // 刷新页面
                current.refresh();

            }

            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    private void showTime() {
        // The picker is built once and kept, so later taps show the same instance instead of
        // building a new one.
        if(mTpvTime != null){
            mTpvTime.show();
            return;
        }
        mTpvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The due time is sent as "yyyy-MM-dd HH:mm:ss": the picked minute, then ":00".
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
                mTvTime.setText(time+":00");
            }
        }).setSubmitText(getString(R.string.permission_yes)).setCancelText(getString(R.string.cancel)).build();
        mTpvTime.show();
    }
}
