/*
 * Shows a product browser with a category list and a paged, searchable goods list, both filled
 * from the server. initData reads the launch extras: an optional school id, a category index to
 * preselect and a school name. setContentView then builds the adapters, starts the category
 * request and wires the listeners. When categories arrive, the chosen category's id goes into
 * mTypeId and bycid loads goods. Category taps, search, pull-to-refresh and load-more all call
 * bycid again, which builds its query from the shared mTypeId, mSearchText and mPage.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.CategriesAdapter;
import net.dalrizo.Yiku.adapter.GoodsListAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CategoriesInfo;
import net.dalrizo.Yiku.info.GoodsInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class GoodsActivity extends BaseMVPActivity {

    private RecyclerView mRvCategries;
    private RecyclerView mRvGoods;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private SmartRefreshLayout refreshLayout;
    /**
     * Category id sent as "cid". It stays 0 until the category list arrives, so a refresh before
     * then sends cid=0.
     */
    private long mTypeId;
    private String mSearchText;
    private CategriesAdapter mCateAdapter;
    private GoodsListAdapter mGoodsAdapter;
    /**
     * One-based page number. Load-more raises it before the request, and the error paths lower it
     * back.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    private List<CategoriesInfo> mCateData = new ArrayList<>();
    private List<GoodsInfo> mGoodsData = new ArrayList<>();
    private TextView mTvSchoolName;
    private TextView mIvEmpty;
    /**
     * Set to false once a page comes back null or empty; after that, load-more only stops its
     * indicator.
     */
    private boolean hasnext = true;
    /**
     * A value of 0 means no school filter, and bycid then leaves "collegeId" out of the query.
     */
    private int mSchoolId;
    /**
     * Index into the category list to preselect; 0 falls through to the plain first-category
     * branch.
     */
    private int mCategoryPosition;
    private String mSchoolName;

    @Override
    protected void initData() {
        // Missing int extras default to 0, which turns off both the school filter and the
        // preselection.
        mSchoolId=getIntent().getIntExtra("id",0);
        mCategoryPosition=getIntent().getIntExtra("position",0);
        mSchoolName=getIntent().getStringExtra("name");
    }

    @Override
    protected void setHeader() {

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
        return R.layout.activity_goods;
    }

    @Override
    protected void setContentView() {

        mRvCategries = findViewById(R.id.rv_type);
        mRvGoods = findViewById(R.id.rv_goods);
        mEtSearch = findViewById(R.id.et_search);
        mTvSearch = findViewById(R.id.tv_search);
        refreshLayout = findViewById(R.id.refreshLayout);
        mTvSchoolName = findViewById(R.id.tv_school_name);
        mIvEmpty = findViewById(R.id.iv_empty);

        // The adapters wrap the same list objects that the callbacks clear and refill, so
        // notifyDataSetChanged alone refreshes the views.
        mCateAdapter = new CategriesAdapter(mCateData);
        mGoodsAdapter = new GoodsListAdapter(mGoodsData);
        mRvCategries.setAdapter(mCateAdapter);
        mRvGoods.setAdapter(mGoodsAdapter);
        // The category response in turn triggers the first goods load.
        categories();

        setListener();

        if(TextUtils.isEmpty(mSchoolName)){
            mTvSchoolName.setVisibility(View.GONE);
        }else{
            mTvSchoolName.setVisibility(View.VISIBLE);
            mTvSchoolName.setText(mSchoolName);
        }
    }

    private void setListener() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // For example, page 1 returns 10 items, so hasnext stays true and load-more asks
                // for page 2. If page 2 is empty, hasnext becomes false and further pulls send
                // nothing.
                if (hasnext) {
                    mPage = mPage + 1;
                    bycid();
                } else {
                    refreshLayout.finishLoadmore();
                }

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Page 1 makes the success handler clear the list before adding, so a refresh
                // replaces the contents.
                mPage = 1;
                bycid();
            }
        });
        mCateAdapter.setClickInterface(new ClickInterface() {
            @Override
            public void setOnClick(int position) {
                // Switching category clears the keyword in both the field and mSearchText, so the
                // old search is not applied to the new category.
                mTypeId = mCateData.get(position).getId();
                mEtSearch.setText(null);
                mSearchText = null;
                mPage = 1;
                bycid();

            }
        });
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored, so any earlier keyword stays in mSearchText.
                if (TextUtils.isEmpty(mEtSearch.getText().toString())) {
                    return;
                }
                mSearchText = mEtSearch.getText().toString();
                mPage = 1;
                bycid();
            }
        });
        mGoodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The detail screen reads this "id" extra with getLongExtra.
                startActivity(new Intent(GoodsActivity.this, GoodsDetailActivity.class).putExtra("id", mGoodsData.get(position).getId()));
            }
        });
    }

    public void categories() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().categories(),
                new BaseObserver<ResponseListInfo<CategoriesInfo>>(this, false, false, false) {
                    @Override
                    protected void onSuccees(ResponseListInfo<CategoriesInfo> responseInfo) throws Exception {
                        if (responseInfo.getRetcode() == 0) {
                            mCateData.clear();
                            mCateData.addAll(responseInfo.getData());
                            // A nonzero position marks that category as chosen in the adapter and
                            // loads its goods. Position 0 takes the branch below instead, which
                            // also drops any keyword.
                            if (mCategoryPosition!=0){
                                mCateAdapter.setmChoosePosition(mCategoryPosition);
                                mTypeId=mCateData.get(mCategoryPosition).getId();
                                bycid();
                            }else if (mCateData.size() > 0) {
                                mSearchText = null;
                                mTypeId = mCateData.get(0).getId();
                                bycid();
                            }
                            // Runs even when no goods load was triggered, so the list still shows
                            // an empty category result.
                            mCateAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(GoodsActivity.this, responseInfo.getMsg());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {

                    }

                    @Override
                    public void onDispose(Disposable disposable) {

                    }
                });
    }

    public void bycid() {
        // All values are sent as strings. For example, category 5, page 2, keyword "desk" and
        // school 3 give cid=5, page=2, pageSize=10, k=desk, collegeId=3.
        Map<String, String> maps = new HashMap<>();
        maps.put("cid", mTypeId + "");
        maps.put("page", mPage + "");
        maps.put("pageSize", mPageSize + "");
        if (!TextUtils.isEmpty(mSearchText)) {
            maps.put("k", mSearchText);
        }
        if (mSchoolId!=0){
            maps.put("collegeId",mSchoolId+"");
        }
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().bycid(maps),
                new BaseObserver<ResponseListInfo<GoodsInfo>>(this, false, false, false) {
                    @Override
                    protected void onSuccees(ResponseListInfo<GoodsInfo> responseInfo) throws Exception {
                        // Both indicators are stopped on every answer, because this call serves
                        // both pull-to-refresh and load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        if (responseInfo.getRetcode() == 0) {
                            // Page 1 replaces the list and later pages append to it.
                            if (mPage == 1) {
                                mGoodsData.clear();
                            }

                            if (responseInfo.getData() != null) {
                                mGoodsData.addAll(responseInfo.getData());
                            }
                            // hasnext depends only on whether this page had any items, not on
                            // whether it was full. A page of 3 out of 10 still leaves it true, so
                            // one more load-more request goes out.
                            if (responseInfo.getData() == null || responseInfo.getData().size() == 0) {
                                hasnext = false;
                            } else {
                                hasnext = true;
                            }
                            // The empty view depends on the whole accumulated list, not just this
                            // page.
                            mIvEmpty.setVisibility(mGoodsData.size() == 0 ? View.VISIBLE : View.GONE);
                            mGoodsAdapter.notifyDataSetChanged();
                        } else {
                            // Undoes the load-more increment so the next pull asks for the same
                            // page again; page 1 is never lowered.
                            if (mPage > 1) mPage--;
                            ToastUtils.showShort(GoodsActivity.this, responseInfo.getMsg());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                        // Both indicators are stopped here too, so neither spinner stays running
                        // after a network error.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        if (mPage > 1) mPage--;
                        ToastUtils.showShort(GoodsActivity.this, e.getMessage());
                    }

                    @Override
                    public void onDispose(Disposable disposable) {

                    }
                });
    }
}
