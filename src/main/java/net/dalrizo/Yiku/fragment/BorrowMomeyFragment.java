/*
 * Shows one type of borrow records in a pull-to-refresh list with paging. The type read from the
 * arguments is given to the adapter and sent with every borrowList request. mPage, hasnext and
 * mData are shared by the refresh and load-more listeners and the response callback. Refresh sets
 * the page back to 1, and load more only advances it while hasnext holds. The callback replaces
 * the list for page 1, appends for later pages, and steps the page back when a request fails; the
 * adapter's click callback and refresh() both reload through autoRefresh.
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
import net.dalrizo.Yiku.adapter.BorrowMoneyAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.BorrowMoneyInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class BorrowMomeyFragment extends BaseMVPFragment {

    private RecyclerView mRvContent;

    private SmartRefreshLayout refreshLayout;
    private BorrowMoneyAdapter mAdapter;

    /**
     * Page number sent with each request, starting at 1; load more raises it and refresh resets it
     * to 1.
     */
    private int mPage = 1;
    private int pageSize = 10;
    /**
     * Becomes false once a response brings no items; load more then closes its footer without
     * sending a request.
     */
    private boolean hasnext = true;

    /**
     * Passed to the adapter and changed in place by the callback, which then calls
     * notifyDataSetChanged.
     */
    private List<BorrowMoneyInfo> mData = new ArrayList<>();
    private int mType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
        // The only place mType is set, so the type stays fixed for this fragment and is used by
        // the adapter and every request.
        mType = bundle.getInt("type");
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void onCreateView() {
        mRvContent = mRootView.findViewById(R.id.rv_content);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);

        // The adapter is created before the first borrowList call because the response callback
        // calls notifyDataSetChanged on mAdapter.
        mAdapter = new BorrowMoneyAdapter(mData, mType);
        mRvContent.setAdapter(mAdapter);

        borrowList();

        // The adapter reports an item action here, and the whole list is reloaded from page 1 with
        // the refresh animation.
        mAdapter.setClickNoInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                refreshLayout.autoRefresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                // Example: pages 1 and 2 returned items, so hasnext is true; mPage becomes 3 and
                // page 3 is requested, and if it comes back empty the next pull only closes the
                // footer.
                if (hasnext) {
                    mPage++;
                    borrowList();
                } else {
                    refreshlayout.finishLoadmore();
                }

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                mPage = 1;
                borrowList();
            }
        });

    }

    private void borrowList() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .borrowList(mPage, pageSize, mType), new BaseObserver<ResponseListInfo<BorrowMoneyInfo>>(getActivity(), false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ResponseListInfo<BorrowMoneyInfo> model) throws Exception {
                // Both indicators are closed first, whichever gesture started the request, so the
                // early return below leaves neither spinning.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();

                if (model.getRetcode() != 0) {
                    // Undoes the load-more increment so a later pull asks for the same page again;
                    // page 1 is never lowered.
                    if (mPage > 1) mPage--;
                    ToastUtils.showShort(getActivity(), model.getMsg());
                    return;
                }

                // Page 1, from the first load or a refresh, replaces the list; later pages are
                // appended.
                if (mPage == 1) {
                    mData.clear();
                }
                // A null data list adds nothing; the check below marks it as the end of the list.
                if (model.getData() != null) {
                    mData.addAll(model.getData());
                }

                // The end is found only by an empty page: a full page of 10 still sets hasnext
                // true, and a following empty response sets it false.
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
                // A failed load more gives back its page number, as the error-code branch above
                // does.
                if (mPage > 1) mPage--;
                ToastUtils.showShort(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or view is created; the fragment makes its requests itself.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    /**
     * For the host screen; it reloads from page 1 and can only be used after onCreateView has
     * assigned refreshLayout.
     */
    public void refresh() {
        refreshLayout.autoRefresh();
    }
}
