/*
 * Shows a two-column grid of goods for the category id passed as "id", filled page by page from
 * the bycid request. setContentView wires the adapter to mGoodsData and makes the first request.
 * Pull-to-refresh resets mPage to 1 and load-more advances it, and bycid's callback either
 * replaces the list (page 1) or appends to it. hasnext is set from whether the last page came back
 * empty, and it decides whether load-more fetches again. A tapped item's position is kept in
 * mPosition until the storage permissions are held, and then its detail screen opens.
 */
package net.dalrizo.Yiku.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.GoodsListAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.GoodsInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GoodsListActivity extends BaseMVPActivity {

    private RecyclerView mRvContent;
    private GoodsListAdapter mGoodsAdapter;
    /**
     * Defaults to 0 when the intent carries no "id".
     */
    private long mCid;
    private int mPosition;
    private List<GoodsInfo> mGoodsData = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number of the last request, starting at 1; it is rolled back when a later page fails,
     * so the same page is asked for again.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    /**
     * Becomes false only after a successful response with a null or empty page, and true again
     * after any non-empty one.
     */
    private boolean hasnext = true;

    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        mCid = getIntent().getLongExtra("id", 0);
    }

    @Override
    protected void setContentView() {
        mRvContent = findViewById(R.id.rv_content);
        refreshLayout = findViewById(R.id.refreshLayout);
        mRvContent.setLayoutManager(new GridLayoutManager(this, 2));
        mGoodsAdapter = new GoodsListAdapter(mGoodsData);
        mRvContent.setAdapter(mGoodsAdapter);
        bycid();
        mGoodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Kept in a field because the detail screen opens later, after the permission
                // request.
                mPosition = position;
                openDetail();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Once an empty page has arrived, load-more just stops its spinner without a
                // request; a refresh that returns data turns it back on.
                if (hasnext){
                    mPage++;
                    bycid();
                }else {
                    refreshlayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPage = 1;
                bycid();
            }
        });
    }


    private void openDetail() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        EasyPermissions.requestPermissions(this, getString(R.string.need_permission),
                1, perms);

    }


    /**
     * Matches the request code 1 given in openDetail, so EasyPermissions runs this method once
     * both storage permissions are held; it reads the position saved by the last tap.
     */
    @AfterPermissionGranted(1)
    private void openDetailFinally() {
        startActivity(new Intent(GoodsListActivity.this, GoodsDetailActivity.class).putExtra("id", mGoodsData.get(mPosition).getId()));
    }

    public void bycid() {
        Map<String, String> map = new HashMap<>();
        map.put("cid", "" + mCid);
        map.put("page", "" + mPage);
        map.put("pageSize", "" + mPageSize);
        // Every request sends the current cid, the page and the fixed page size of 10 as strings,
        // for example cid=5, page=3, pageSize=10.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().bycid(map), new BaseObserver<ResponseListInfo<GoodsInfo>>(this, false, false, false) {
            @Override
            protected void onSuccees(ResponseListInfo<GoodsInfo> info) throws Exception {
                // Both indicators are stopped on every outcome, since the same call serves refresh
                // and load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                if (info.getRetcode() != 0) {
                    // Example: a failed page-3 load-more brings mPage back to 2, so the next
                    // load-more asks for page 3 again; page 1 is never lowered.
                    if (mPage > 1) mPage--;
                    ToastUtils.showShort(GoodsListActivity.this, info.getMsg());
                    return;
                }
                // Page 1 replaces the list, so a refresh drops older pages; any later page is
                // appended.
                if (mPage == 1) {
                    mGoodsData.clear();
                }

                if (info.getData() != null) {
                    mGoodsData.addAll(info.getData());
                }
                if (info.getData() == null || info.getData().size() == 0) {
                    hasnext = false;
                }else {
                    hasnext = true;
                }
                mGoodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Same rollback as for a non-zero retcode, with the exception's message shown
                // instead of the server's.
                if (mPage > 1) mPage--;
                ToastUtils.showShort(GoodsListActivity.this, e.getMessage());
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_list;
    }
}
