/*
 * Shows one type of loan records in a pull-to-refresh list with paging. The type from the
 * arguments is passed both to the adapter and to every loanList request. mPage, hasnext and mData
 * are shared by the refresh and load-more listeners and the response callback. Refresh returns to
 * page 1, and load more advances the page only while hasnext holds. The callback replaces the list
 * for page 1, appends otherwise, and steps the page back on errors; the adapter's click callback
 * and refresh() both reload through autoRefresh.
 */
package net.dalrizo.Yiku.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPFragment;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.LoanMoneyAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.LoanMoneyInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class LoanMomeyFragment extends BaseMVPFragment {

    private RecyclerView mRvContent;

    private SmartRefreshLayout refreshLayout;
    private LoanMoneyAdapter mAdapter;

    /**
     * Page number sent with each request, starting at 1; load more raises it and refresh resets it
     * to 1.
     */
    private int mPage = 1;
    private int pageSize = 10;
    /**
     * Becomes false after a response with no items; load more then closes its footer without
     * sending a request.
     */
    private boolean hasnext = true;

    /**
     * Handed to the adapter and filled in place by the callback before notifyDataSetChanged.
     */
    private List<LoanMoneyInfo> mData = new ArrayList<>();
    private int mType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
        // mType is set only here, so one fragment always asks for the same type.
        mType = bundle.getInt("type");
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void onCreateView() {
        mRvContent = mRootView.findViewById(R.id.rv_content);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);

        // The adapter is built before loanList runs because the callback notifies mAdapter.
        mAdapter = new LoanMoneyAdapter(mData, mType);
        mRvContent.setAdapter(mAdapter);

        loanList();

        // An adapter action triggers a full reload from page 1 with the refresh animation.
        mAdapter.setClickNoInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                refreshLayout.autoRefresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                // Example: after page 2 returned items, mPage becomes 3 and page 3 is requested;
                // an empty page 3 makes later pulls only close the footer.
                if (hasnext) {
                    mPage++;
                    loanList();
                } else {
                    refreshlayout.finishLoadmore();
                }

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                mPage = 1;
                loanList();
            }
        });

    }

    private void loanList() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .loanList(mPage, pageSize, mType), new BaseObserver<ResponseListInfo<LoanMoneyInfo>>(getActivity(), false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ResponseListInfo<LoanMoneyInfo> model) throws Exception {
                // Both indicators are closed up front, so the error return below cannot leave one
                // spinning.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();

                if (model.getRetcode() != 0) {
                    // Restores the page number raised by load more, so a retry fetches the same
                    // page; page 1 is never lowered.
                    if (mPage > 1) mPage--;
                    ToastUtils.showShort(getActivity(), model.getMsg());
                    return;
                }

                // Page 1 replaces the list; any later page is appended to it.
                if (mPage == 1) {
                    mData.clear();
                }
                // A null data list adds nothing; the check below marks it as the end of the list.
                if (model.getData() != null) {
                    mData.addAll(model.getData());
                }

                // A full page of 10 still sets hasnext true, so the end is detected only when the
                // next request comes back empty.
                if (model.getData() == null || model.getData().size() == 0) {
                    hasnext = false;
                } else {
                    hasnext = true;
                }

                mAdapter.notifyDataSetChanged();

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                // A failed load more gives back its page number, just as an error code does.
                if (mPage > 1) mPage--;
                ToastUtils.showShort(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or view is created; the fragment issues its requests itself.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    public void refresh() {
        // For the host screen; it reloads from page 1 and only works after onCreateView has
        // assigned refreshLayout.
        refreshLayout.autoRefresh();
    }
}
