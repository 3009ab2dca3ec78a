/*
 * Shows a paged list of posts of one category, taken from the "type" argument, in a RecyclerView
 * inside a SmartRefreshLayout, with getFriendsCircle doing every load. Pull-to-refresh sets mPage
 * to 1 and load-more raises it while hasnext holds. The response callback clears mData for page 1,
 * appends the items, and rolls mPage back if the request fails. Scroll events go to a
 * ScrollCalculatorHelper together with the R.id.videoplay view id, and the lifecycle hooks pause,
 * resume and release GSYVideoManager. The dialog helpers post a comment through addComment, which
 * reloads from page 1 when it succeeds.
 */
package net.dalrizo.Yiku.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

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
import net.dalrizo.Yiku.adapter.WriteDetailAdapter;
import net.dalrizo.Yiku.helper.ScrollCalculatorHelper;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.WriteFriendsInfo;
import net.dalrizo.Yiku.utils.AppUtils;

/**
 * 好文点评、朋友圈详情页
 */
public class WriteDetailFragment extends BaseMVPFragment {

    /**
     * Category sent as the "type" request parameter; set once from the fragment arguments in
     * initData.
     */
    private int mType;
    private RecyclerView mRvContent;
    private WriteDetailAdapter mAdapter;
    /**
     * 1-based number of the page last requested; refresh sets it to 1, load-more increments it,
     * and a failed load rolls it back.
     */
    private int mPage = 1;
    private int pageSize = 10;
    /**
     * Cleared when a page comes back empty or null, after which load-more only closes its
     * indicator.
     */
    private boolean hasnext = true;
    /**
     * Shown only while mData is empty after a load completes.
     */
    private TextView mIvEmpty;

    private LinearLayoutManager linearLayoutManager;

    private ScrollCalculatorHelper scrollCalculatorHelper;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void initData(Bundle bundle) {
        // Bundle.getInt returns 0 when "type" is absent, so a missing argument requests category
        // 0.
        mType = bundle.getInt("type");
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or view is created; this fragment calls the API itself.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }


    @Override
    protected void onCreateView() {
        mRvContent = mRootView.findViewById(R.id.rv_content);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mIvEmpty = mRootView.findViewById(R.id.iv_empty);
        // The adapter holds the mData list itself, so changing mData and calling
        // notifyDataSetChanged is enough to update the rows.
        mAdapter = new WriteDetailAdapter(mData, getActivity());
        // The band is half the display height plus or minus 180dp: for a 1920px display at density
        // 3, 180dp is 540px, giving 420 to 1500.
        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.videoplay,
                AppUtils.getDisPlay(getActivity()).y / 2 - DensityUtil.dp2px(180), AppUtils.getDisPlay(getActivity()).y / 2 + DensityUtil.dp2px(180));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRvContent.setLayoutManager(linearLayoutManager);
        mRvContent.setAdapter(mAdapter);
        // Starts the first load of page 1 as soon as the views exist.
        getFriendsCircle();
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (hasnext) {
                    mPage++;
                    getFriendsCircle();
                } else {
                    // Without this call the load-more spinner stays open when no request is sent.
                    refreshlayout.finishLoadmore();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page 1 makes the response callback clear mData before adding, so the list is
                // replaced rather than extended.
                mPage = 1;
                getFriendsCircle();
            }
        });
        mRvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Positions cached between scroll callbacks, refreshed on every onScrolled.
            int firstVisibleItem, lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Log.e("有几个item", firstVisibleItem + "    " + lastVisibleItem);
                // The last argument is last minus first: rows 2 to 5 visible gives 3, one less
                // than the four rows on screen.
                scrollCalculatorHelper.onScroll(recyclerView, firstVisibleItem, lastVisibleItem, lastVisibleItem - firstVisibleItem);
            }
        });
    }


    /**
     * Opens an input dialog; confirming with non-empty text posts it as a reply to toId, while
     * empty text or cancel closes the dialog without sending.
     */
    private void showContent(final long id, final long toId) {
        final EditText inputServer = new EditText(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.input_message).setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.permission_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Empty input closes the dialog without a request.
                if (TextUtils.isEmpty(inputServer.getText())) {
                    return;
                }
                addComment(id, inputServer.getText().toString(), toId);
            }
        });
        builder.show();
    }

    /**
     * Comment dialog with no reply target; passing 0 makes addComment omit "to".
     */
    private void showContent(final long id) {
        final EditText inputServer = new EditText(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.input_message).setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.permission_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(inputServer.getText())) {
                    return;
                }
                addComment(id, inputServer.getText().toString(), 0);
            }
        });
        builder.show();
    }

    /**
     * Builds the form for a new comment, with topic_type always "0" and "to" added only for a
     * non-zero target. On success it shows a toast and reloads page 1 so the comment appears; a
     * network failure is ignored.
     */
    private void addComment(long id, String msg, long to) {
        Map<String, String> params = new HashMap<>();
        params.put("topic_type", "0");
        params.put("topic_id", id + "");
        params.put("content", msg);
        if (to != 0) {
            params.put("to", to + "");
        }
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addComment(params), new BaseObserver<ReponseInfo>(getActivity(), false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo model) throws Exception {
                // A non-zero retcode means the server rejected the comment; its message is shown
                // and no reload happens.
                if (model.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), model.getMsg());
                    return;
                }
                ToastUtils.showShort(getActivity(), R.string.operate_success);
                // Reloading page 1 replaces the whole list, so any pages loaded past the first are
                // dropped.
                mPage = 1;
                getFriendsCircle();
            }

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });

    }

    /**
     * Rows shared with the adapter: cleared by a page-1 response and appended to by later pages.
     */
    private List<WriteFriendsInfo> mData = new ArrayList<>();

    /**
     * Requests page mPage of category mType with pageSize items, all sent as strings.
     */
    private void getFriendsCircle() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + mType);
        params.put("page", "" + mPage);
        params.put("pageSize", "" + pageSize);
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getFriendsCircle(params), new BaseObserver<ResponseListInfo<WriteFriendsInfo>>(getContext(), false, false, false) {
            @Override
            protected void onSuccees(ResponseListInfo<WriteFriendsInfo> model) throws Exception {
                // Both indicators are closed before the retcode check so a failed reply still ends
                // the spinner; onFailure closes them too.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                if (model.getRetcode() != 0) {
                    // Rolling back lets the next load-more ask for the same page again: if page 3
                    // fails, mPage becomes 2 and the next load-more requests 3. Page 1 stays at 1.
                    if (mPage > 1) mPage--;
                    ToastUtils.showShort(getActivity(), model.getMsg());
                    return;
                }
                if (mPage == 1) {
                    mData.clear();
                }
                if (model.getData() != null) {
                    mData.addAll(model.getData());
                }
                // Any non-empty page keeps paging on, even one shorter than pageSize (4 of 10,
                // say), so paging stops only after a request returns nothing.
                if (model.getData() != null && model.getData().size() != 0) {
                    hasnext = true;
                } else {
                    hasnext = false;
                }

                // Decided from the full list, not the last page, so an empty later page leaves
                // earlier rows and hides the empty view.
                mIvEmpty.setVisibility(mData.size() > 0 ? View.GONE : View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                // Same rollback as for a rejected reply, so a failed load-more can be retried.
                if (mPage > 1) mPage--;
                ToastUtils.showShort(getActivity(), e.getMessage());
            }
        });
    }


    /**
     * Sends a thumb action for post id with topic type 0; only a rejection is shown, and a success
     * changes nothing on screen.
     */
    private void editThumb(long id, String action) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().editThumb(0, id, action), new BaseObserver<ReponseInfo>(getContext(), false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo model) throws Exception {
                if (model.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), model.getMsg());
                    return;
                }
            }

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    boolean mFull = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the current resources' orientation: landscape adds the fullscreen window flag,
        // portrait clears it, and any other value leaves it as it is.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video playback follows the fragment's pause and resume.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player when the fragment is destroyed.
        GSYVideoManager.releaseAllVideos();
    }
}
