/*
 * Shows goods categories in one list and the goods of the selected category in a second list.
 * categories() fills the category list, and if any categories come back it selects the first id
 * into mTypeId and loads its goods with bycid. Tapping a category changes mTypeId, clears the
 * search box and reloads the goods. The search button reloads the current category filtered by the
 * typed keyword. Each goods response replaces the whole goods list, error codes only show a toast,
 * and failed requests leave both lists unchanged.
 */
package net.dalrizo.Yiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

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
import net.dalrizo.Yiku.activity.GoodsListActivity;
import net.dalrizo.Yiku.adapter.CategriesAdapter;
import net.dalrizo.Yiku.adapter.GoodsListAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CategoriesInfo;
import net.dalrizo.Yiku.info.GoodsInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;

public class GoodsFragment extends BaseMVPFragment {

    private RecyclerView mRvCategries;
    private RecyclerView mRvGoods;
    private EditText mEtSearch;
    private TextView mTvSearch;

    private CategriesAdapter mCateAdapter;
    private GoodsListAdapter mGoodsAdapter;

    /**
     * Page number and page size sent with every bycid request.
     */
    private int mPage = 1;
    private int mPageSize = 10;

    private List<CategoriesInfo> mCateData = new ArrayList<>();
    private List<GoodsInfo> mGoodsData = new ArrayList<>();

    /**
     * Id of the selected category; it stays 0 until categories() returns at least one entry, so a
     * search before then is sent with cid 0.
     */
    private long mTypeId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods;
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {

    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void onCreateView() {
        mRvCategries = mRootView.findViewById(R.id.rv_type);
        mRvGoods = mRootView.findViewById(R.id.rv_goods);
        mEtSearch = mRootView.findViewById(R.id.et_search);
        mTvSearch = mRootView.findViewById(R.id.tv_search);

        // Both adapters get the lists that the callbacks later clear and refill in place.
        mCateAdapter = new CategriesAdapter(mCateData);
        mGoodsAdapter = new GoodsListAdapter(mGoodsData);
        mRvCategries.setAdapter(mCateAdapter);
        mRvGoods.setAdapter(mGoodsAdapter);

        // Categories are loaded first, and goods load only once a category is chosen, either by
        // this response or by a tap.
        categories();
        setListener();
    }

    private void setListener() {
        mCateAdapter.setClickInterface(new ClickInterface() {
            @Override
            public void setOnClick(int position) {
                // Keeps the tapped category's id so that a later search stays within that
                // category.
                mTypeId = mCateData.get(position).getId();
                // Clears the keyword so the new category is shown unfiltered, matching the null
                // keyword passed to bycid.
                mEtSearch.setText(null);
                bycid(mTypeId,null);
            }
        });
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box does nothing, so this button cannot remove a filter; tapping a
                // category does that.
                if(TextUtils.isEmpty(mEtSearch.getText().toString())){
                    return;
                }
                bycid(mTypeId, mEtSearch.getText().toString());
            }
        });
        mGoodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens GoodsListActivity with an intent that carries no extras.
                startActivity(new Intent(getActivity(), GoodsListActivity.class));
            }
        });
    }

    public void categories() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().categories(), new BaseObserver<ResponseListInfo<CategoriesInfo>>(getActivity(), false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ResponseListInfo<CategoriesInfo> model) throws Exception {
                if (model.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), model.getMsg());
                    return;
                }

                // The category list is replaced as a whole each time it loads.
                mCateData.clear();
                mCateData.addAll(model.getData());
                mCateAdapter.notifyDataSetChanged();

                // With at least one category, the first one is selected and its goods are fetched;
                // an empty list leaves mTypeId and the goods list unchanged.
                if(mCateData.size()>0){
                    mTypeId = mCateData.get(0).getId();
                    bycid(mTypeId,null);
                }
            }

            // A failed request is dropped without a message, leaving the category list as it was.
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Requests goods for category cid and puts the response in mGoodsData. keyword is added as "k"
     * only when it is neither null nor empty. Example: cid 7 with a null keyword sends cid=7,
     * page=1, pageSize=10 and no k.
     */
    public void bycid(long cid, String keyword) {
        Map<String, String> body = new HashMap<>();
        body.put("cid", cid + "");
        body.put("page", mPage + "");
        body.put("pageSize", mPageSize + "");
        if (!TextUtils.isEmpty(keyword)) {
            body.put("k", keyword);
        }
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().bycid(body), new BaseObserver<ResponseListInfo<GoodsInfo>>(getActivity(), false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ResponseListInfo<GoodsInfo> model) throws Exception {
                if (model.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), model.getMsg());
                    return;
                }

                // The goods list is replaced rather than appended, since each call covers a new
                // category or a new search.
                mGoodsData.clear();
                mGoodsData.addAll(model.getData());
                mGoodsAdapter.notifyDataSetChanged();
            }

            // Failures leave the goods list showing its previous contents, with no toast.
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or view; the requests run directly from this fragment.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }
}
