/*
 * Loan records screen with two tabs backed by LoanMomeyFragment, one created with type 1 for
 * current records and one with type 0 for history, paged in a ViewPager tied to a TabLayout.
 * Tapping the borrow area shows an overlay with an amount field. Confirming sends lendingAdd with
 * the entered text and hides the overlay. When the server returns retcode 0, a success toast is
 * shown and the current tab is refreshed.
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

import com.google.android.material.tabs.TabLayout;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.ViewPagerAdapter;
import net.dalrizo.Yiku.fragment.LoanMomeyFragment;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.ReponseInfo;

/**
 * desc: 借款列表
 */
public class LoanListActivity extends BaseMVPActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Titles and fragments are added in the same order in initData, so for the adapter index 0 is
     * the current tab and index 1 the history tab.
     */
    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept as fields so the current tab can be refreshed after a loan is added.
     */
    private LoanMomeyFragment current, history;
    private RelativeLayout borrowLayout, popLayout;
    private EditText mEtMoney;
    private TextView mTvCancel,mTvConfirm;
    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_list;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        mTitles.add(getString(R.string.current_loan_record));
        mTitles.add(getString(R.string.history_loan_record));
        current = new LoanMomeyFragment();
        Bundle bundle = new Bundle();
        // Type 1 marks the current-records tab; the history fragment below gets type 0.
        bundle.putInt("type", 1);
        current.setArguments(bundle);
        fragments.add(current);
        history = new LoanMomeyFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 0);
        history.setArguments(bundle1);
        fragments.add(history);
    }

    @Override
    protected void setContentView() {
        tabLayout = findViewById(R.id.tab_title);
        viewPager = findViewById(R.id.viewpager);
        borrowLayout = findViewById(R.id.rl_borrow);
        popLayout = findViewById(R.id.rl_pop);
        mEtMoney = findViewById(R.id.et_money);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);
        // The adapter reads the lists filled in initData, so they must be populated before this
        // runs.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragments,mTitles));
        // Linking the tabs to the pager makes the tab labels come from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);

        borrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayout.setVisibility(View.VISIBLE);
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
                // An empty amount leaves the overlay open and sends nothing.
                if (TextUtils.isEmpty(mEtMoney.getText()))
                    return;
                //借款
                lendingAdd();
                // The overlay closes as soon as the request is made, without waiting for the
                // answer.
                popLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 借款
     */
    private void lendingAdd() {
        // The amount is sent as the raw text of the field, and request failures reaching onFailure
        // produce no message.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().lendingAdd(mEtMoney.getText().toString()), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(LoanListActivity.this, info.getMsg());
                    return;
                }
                ToastUtils.showShort(LoanListActivity.this, R.string.loan_success);
                // Only the current tab is reloaded; the history tab keeps what it already shows.
                current.refresh();
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

}
