/*
 * Lists the goods on sale for the user whose id comes in the long "id" extra, which is the key
 * OtherDetailActivity sends. getGoods requests the page held in mPage. Its callbacks replace or
 * extend mData, update hasnext and show the empty view when the list ends up empty.
 * Pull-to-refresh starts again from page 1, load-more asks for the next page, and tapping an item
 * opens GoodsDetailActivity with that item's id.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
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
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.PublishGoodsAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.GoodsListInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;

public class OtherGoodsActivity extends BaseMVPActivity {

    private RecyclerView mRecylerview;
    private SmartRefreshLayout refreshLayout;
    private PublishGoodsAdapter mAdapter;
    private List<GoodsListInfo> mData = new ArrayList<>();
    /**
     * One-based page number. No page size is sent, so the size of each page is set by the server.
     */
    private int mPage = 1;
    private TextView mIvEmpty;
    private long mUserId;
    /**
     * Stays true while the last successful page had items. Once it is false, load-more only stops
     * the spinner until a refresh brings back a non-empty page.
     */
    private boolean hasnext = true;

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_goods;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        // Falls back to 0 when the extra is missing.
        mUserId = getIntent().getLongExtra("id",0);
    }

    @Override
    protected void setContentView() {
        mRecylerview = findViewById(R.id.rv_content);
        refreshLayout = findViewById(R.id.refreshLayout);
        mIvEmpty = findViewById(R.id.iv_empty);
        mAdapter = new PublishGoodsAdapter(mData,2);
        mRecylerview.setAdapter(mAdapter);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (hasnext) {
                    // The page is increased before the request and taken back if the request fails.
                    mPage++;
                    getGoods();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the success callback clear mData before it adds rows.
                mPage = 1;
                getGoods();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The position indexes mData, which is the list the adapter shows.
                startActivity(new Intent(OtherGoodsActivity.this, GoodsDetailActivity.class).putExtra("id",mData.get(position).getId()));
            }
        });
        // The first page is requested only after the listeners are in place.
        getGoods();
    }

    private void getGoods() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().listonsale(mPage,mUserId), new BaseObserver<ResponseListInfo<GoodsListInfo>>(this, false, false, false) {
            @Override
            protected void onSuccees(ResponseListInfo<GoodsListInfo> goodsListInfoResponseListInfo) throws Exception {
                // Both spinners stop before the retcode check, so they also stop when the server
                // reports an error.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                if (goodsListInfoResponseListInfo.getRetcode() != 0) {
                    // Steps a failed page back. Example: if page 4 fails, mPage returns to 3, so
                    // the next load-more asks for page 4 again.
                    if (mPage > 1) mPage--;
                    ToastUtils.showShort(OtherGoodsActivity.this, goodsListInfoResponseListInfo.getMsg());
                    return;
                }
                // Page 1 replaces the list and later pages append to it.
                if (mPage == 1) {
                    mData.clear();
                }
                if (goodsListInfoResponseListInfo.getData() != null) {
                    mData.addAll(goodsListInfoResponseListInfo.getData());
                }
                // The end of the list is found only when a page comes back null or empty, which
                // takes one request after the last page with items.
                if (goodsListInfoResponseListInfo.getData() != null && goodsListInfoResponseListInfo.getData().size() != 0) {
                    hasnext = true;
                } else {
                    hasnext = false;
                }
                mAdapter.notifyDataSetChanged();
                // The empty view follows the whole list, not just the last page. An empty page 3
                // after two full pages keeps it hidden, while an empty page 1 shows it.
                mIvEmpty.setVisibility(mData.size()!=0?View.GONE:View.VISIBLE);
            }

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                // A transport error stops the spinners and steps the page back as a server error
                // does. The list and the empty view are left unchanged.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                if (mPage > 1) mPage--;
                ToastUtils.showShort(OtherGoodsActivity.this, e.getMessage());
            }
        });
    }


}
