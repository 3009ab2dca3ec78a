/*
 * Shows the user's published goods as a paged list filtered by mType, loaded in pages of 10 from
 * getGoodsMy. Pull-to-refresh resets to page 1 and load-more moves to the next page. Page 1
 * replaces mData, later pages are appended, and the adapter reads the same list. hasnext becomes
 * false after an empty page, and a failed request moves the page number back. A callback from the
 * adapter starts a refresh, and tapping a row opens the goods detail screen with that row's id.
 */
package net.dalrizo.Yiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import net.dalrizo.Yiku.activity.GoodsDetailActivity;
import net.dalrizo.Yiku.adapter.PublishGoodsAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.GoodsListInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;

public class PublishGoodsFragment extends BaseMVPFragment {

    private RecyclerView mRvContent;
    private PublishGoodsAdapter mAdapter;
    private TextView mIvEmpty;
    /**
     * Pages are counted from 1, and page 1 replaces the list instead of adding to it.
     */
    private int mPage = 1;
    private int pageSize = 10;
    private int mType;
    /**
     * Goes false only after a page with no items, so the end costs one empty request. For example,
     * with 25 items, pages 1 to 3 return 10, 10 and 5, and only the empty page 4 stops load-more.
     */
    private boolean hasnext = true;
    /**
     * The adapter holds this same list, which is changed in place and then announced with
     * notifyDataSetChanged.
     */
    private List<GoodsListInfo> mData=new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initData(Bundle bundle) {
        // The type is taken from the fragment arguments.
        mType = bundle.getInt("type");
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void onCreateView() {
        mRvContent = mRootView.findViewById(R.id.rv_content);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mIvEmpty = mRootView.findViewById(R.id.iv_empty);
        // mType is passed to the adapter as well as to the request, so rows can be drawn to match
        // the filter.
        mAdapter = new PublishGoodsAdapter(mData, mType);
        mRvContent.setAdapter(mAdapter);

        getGoodsMy();
        //刷新
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Past the last page, only the loading indicator is stopped and no request is
                // sent.
                if (hasnext) {
                    mPage = mPage + 1;
                    getGoodsMy();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // hasnext is not reset here; the response for page 1 sets it again.
                mPage = 1;
                getGoodsMy();
            }
        });

        mAdapter.setClickConfirmInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                // autoRefresh plays the refresh animation and then runs the refresh listener,
                // which reloads page 1.
                mPage = 1;
                refreshLayout.autoRefresh();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mData directly, because the adapter shows that list in order.
                getActivity().startActivity(new Intent(getActivity(), GoodsDetailActivity.class)
                        .putExtra("id",mData.get(position).getId()));
            }
        });
    }
    private  void  getGoodsMy(){

        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getGoodsMy(mPage,pageSize,mType),
                new BaseObserver<ResponseListInfo<GoodsListInfo>>(getActivity(), false, false,false) {
                    @Override
                    protected void onSuccees(ResponseListInfo<GoodsListInfo> t) throws Exception {
                        // Both indicators are stopped before the result is checked, so neither
                        // spins after an error.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        if (t.getRetcode() == 0) {
                            if (mPage == 1) {
                                mData.clear();
                            }
                            if (t.getData() != null) {
                                mData.addAll(t.getData());
                            }
                            // A null or empty page ends paging; any non-empty page, even a short
                            // one, keeps it going.
                            if (t.getData() == null || t.getData().size() == 0) {
                                hasnext = false;
                            } else {
                                hasnext = true;
                            }
                            mAdapter.notifyDataSetChanged();
                            // The empty view is shown only when no items have been loaded at all.
                            mIvEmpty.setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            // Moves the page number back so the next load-more asks for the failed
                            // page again. For example, a failed page 3 leaves mPage at 2, and the
                            // next load-more requests 3. Page 1 is never moved back.
                            if (mPage > 1) mPage--;
                            ToastUtils.showShort(getActivity(), t.getMsg());

                        }
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        // Network errors move the page back the same way and show the exception
                        // message.
                        if (mPage > 1) mPage--;
                        ToastUtils.showShort(getActivity(), e.getMessage());
                    }

                    @Override
                    public void onDispose(Disposable d) {

                    }
                });

    }
    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }
}
