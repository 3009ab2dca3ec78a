/*
 * Lists friend entries of one type with paging, pull-to-refresh and a text search. getFriends
 * builds a string map from mType, page and pageSize, and adds the search box text as "query"
 * whenever the box is not empty. Because of this, a refresh or a load more filters by whatever
 * text the box holds at that moment. page, hasnext and mData are shared by the listeners and the
 * response callback. The callback replaces the list for page 1, appends for later pages, steps the
 * page back on errors, and shows the empty view when no items remain.
 */
package net.dalrizo.Yiku.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.FollowWithAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.FollowWithInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class FollowWithFragment extends BaseMVPFragment {

    private RecyclerView mRvContent;
    private SmartRefreshLayout refreshLayout;

    private FollowWithAdapter mAdapter;

    /**
     * Page number of the next request, starting at 1; refresh and search reset it to 1, and load
     * more raises it.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Set false by an empty response; while false, load more closes the footer without a request.
     */
    private boolean hasnext = true;

    /**
     * Shared with the adapter and changed in place by the response callback.
     */
    private List<FollowWithInfo> mData = new ArrayList<>();
    private int mType;

    private EditText mEtSearch;
    private TextView mTvSearch;
    /**
     * Empty-state view, made visible only when a successful response leaves mData with no items.
     */
    private TextView mIvEmpty;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_list;
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
        // mType is set only here, and the same value goes to the adapter and every request.
        mType = bundle.getInt("type");
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void onCreateView() {
        mRvContent = mRootView.findViewById(R.id.rv_content);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mEtSearch = mRootView.findViewById(R.id.et_search);
        mTvSearch = mRootView.findViewById(R.id.tv_search);
        mIvEmpty = mRootView.findViewById(R.id.iv_empty);

        mAdapter = new FollowWithAdapter(mData, mType);
        mRvContent.setAdapter(mAdapter);

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                // Example: with hasnext true after page 2, page becomes 3 and page 3 is fetched
                // with the current search text.
                if (hasnext) {
                    page++;
                    getFriends();
                }else {
                    // Ends the load-more gesture at once, because there is nothing more to fetch.
                    refreshlayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh keeps the text in the search box, so it reloads the filtered list from
                // page 1.
                page = 1;
                getFriends();
            }
        });
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search starts again from the first page, so its results replace the list.
                page = 1;
                getFriends();
            }
        });

        // An adapter action reloads the whole list from page 1 through the refresh listener.
        mAdapter.setClickInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                refreshLayout.autoRefresh();
            }
        });

        // First load of page 1; no query key is sent if the search box is empty.
        getFriends();
    }

    private void getFriends(){
        Map<String, String> body = new HashMap<>();
        // Every value is sent as a string, for example page 2 becomes "2".
        body.put("type", mType+"");
        body.put("page", page+"");
        body.put("pageSize", pageSize+"");
        // The box is read on every call, so text typed but not yet searched is also used by the
        // next load more and appended to the current list.
        if(!TextUtils.isEmpty(mEtSearch.getText())){
            body.put("query", mEtSearch.getText().toString()+"");
        }
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .getFriends(body)
                , new BaseObserver<ResponseListInfo<FollowWithInfo>>(getContext(), false, false, false) {
                    @Override
                    public void onDispose(Disposable d) {

                    }

                    @Override
                    protected void onSuccees(ResponseListInfo<FollowWithInfo> model) throws Exception {
                        // Both indicators are closed before any branch, because the request could
                        // have come from a refresh, a load more or a search.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();

                        if (model.getRetcode() != 0) {
                            // Gives back the page taken by load more, so the next pull asks for
                            // the same page.
                            if (page > 1) page--;
                            ToastUtils.showShort(getActivity(), model.getMsg());
                            return;
                        }

                        // Page 1, from the first load, a refresh or a search, replaces the list
                        // instead of appending to it.
                        if (page == 1) {
                            mData.clear();
                        }
                        // A null data list adds nothing; the check below treats it as the end of
                        // the list.
                        if (model.getData() != null) {
                            mData.addAll(model.getData());
                        }

                        // A page with items sets hasnext true again, for example after a new
                        // search follows an earlier end of the list.
                        if (model.getData() == null || model.getData().size() == 0) {
                            hasnext = false;
                        } else {
                            hasnext = true;
                        }

                        mAdapter.notifyDataSetChanged();

                        // Recomputed after each successful load; for example, a search with no
                        // matches on page 1 clears mData and shows the empty view.
                        mIvEmpty.setVisibility(mData.size() != 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        // A failed load more gives back its page number, as the error-code branch
                        // above does.
                        if (page > 1) page--;
                        ToastUtils.showShort(getActivity(), e.getMessage());
                    }
                });
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or view is used; requests are made directly from this fragment.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }
}
