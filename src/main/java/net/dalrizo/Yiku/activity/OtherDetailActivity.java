/*
 * Shows another user's profile, chosen by the long "id" extra, and pages through that user's posts
 * under a pull-to-refresh layout. setContentView binds the views and then requests the profile
 * (userDetail), the first page of posts (getFriendsCircle) and a version check that decides
 * whether the block button is shown. A successful profile load stores data and mIsFollow, which
 * later taps read: the follow button picks its action from mIsFollow, and the remark and
 * private-message actions build text from data. The load-more and refresh listeners share the
 * paging state (mPage, hasnext, mWriteData) with the post request's callbacks.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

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
import net.dalrizo.Yiku.adapter.MineWriteDetailAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CheckUpdateInfo;
import net.dalrizo.Yiku.info.OtherDetailInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.WriteFriendsInfo;
import net.dalrizo.Yiku.interfaces.ClickStringInterface;
import net.dalrizo.Yiku.utils.AppUtils;
import net.dalrizo.Yiku.view.EditNamePopWindow;

public class OtherDetailActivity extends BaseMVPActivity implements View.OnClickListener {

    private ImageView mIvHead;
    private TextView mTvFollowCount, mTvFansCount, mTvDes, mTvSex, mTvLocal,
            mTvSchool, mTvEdit, mTvShare, mTvFollow, mTvMessage,mTvName;
    private TextView mTvBlack,mTvGoods;

    /**
     * Id of the profile being shown. It is 0 when the intent has no "id" extra, and it is sent
     * with every request and passed on to the chat and goods screens.
     */
    private long mUserId;
    /**
     * Follow state from the last successful profile load. It stays false until then, so a tap on
     * the follow button before that load sends "focus".
     */
    private boolean mIsFollow;
    private RecyclerView mRvContent;
    private MineWriteDetailAdapter mWriteAdapter;
    /**
     * Backing list for the posts adapter. The callbacks clear it or add to it in place and then
     * call notifyDataSetChanged, so this field must keep pointing at the same list.
     */
    private List<WriteFriendsInfo> mWriteData = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number for the posts request. Each request also sends pageSize, which is
     * fixed at 10.
     */
    private int mPage = 1;
    private int pageSize = 10;
    /**
     * Stays true while the last successful page had at least one item. Once it is false, load-more
     * only stops the spinner, and only a later non-empty result (for example after a refresh) sets
     * it back to true.
     */
    private boolean hasnext = true;
    private EditNamePopWindow editNamePopWindow;
    /**
     * Profile from the last successful userDetail call. It is null until then, which the remark
     * and private-message code checks for.
     */
    private OtherDetailInfo.OtherDetailItem data;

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
        return R.layout.activity_other_detail;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void initData() {
        // Falls back to 0 when the extra is missing.
        mUserId = getIntent().getLongExtra("id", 0);
    }

    @Override
    protected void setContentView() {
        mIvHead = findViewById(R.id.iv_head);
        mTvFollowCount = findViewById(R.id.tv_follow);
        mTvFansCount = findViewById(R.id.tv_see);
        mTvDes = findViewById(R.id.tv_des);
        mTvSex = findViewById(R.id.tv_sex);
        mTvLocal = findViewById(R.id.tv_local);
        mTvSchool = findViewById(R.id.tv_add_school);
        mTvEdit = findViewById(R.id.tv_edit);
        mTvShare = findViewById(R.id.tv_share);
        mTvFollow = findViewById(R.id.tv_follow_with);
        mTvMessage = findViewById(R.id.tv_private_message);
        mTvName = findViewById(R.id.tv_name);
        mRvContent = findViewById(R.id.rv_content);
        refreshLayout = findViewById(R.id.refreshLayout);
        mTvGoods = findViewById(R.id.tv_goods);
        mTvBlack = findViewById(R.id.tv_black);
        mTvEdit.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        mTvFollow.setOnClickListener(this);
        mTvMessage.setOnClickListener(this);
        mTvGoods.setOnClickListener(this);
        mTvBlack.setOnClickListener(this);
        mWriteAdapter = new MineWriteDetailAdapter(mWriteData, this,2);
        mRvContent.setAdapter(mWriteAdapter);
        // The profile and the first page of posts are requested here and again on every
        // pull-to-refresh. The verifying check runs only once, here.
        userDetail(mUserId);
        getFriendsCircle();
        checkVerifying();
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Example: if the request for page 3 fails, mPage goes back to 2, so the next
                // load-more asks for page 3 again.
                if (hasnext) {
                    // The page is raised before the request; a failed load steps it back.
                    mPage++;
                    getFriendsCircle();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the success callback clear mWriteData before it adds
                // rows. hasnext is not reset here; it is set again from the page-1 result.
                mPage = 1;
                getFriendsCircle();
                userDetail(mUserId);
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void userDetail(long userId) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().otherDetail(userId), new BaseObserver<OtherDetailInfo>(this, false, false, false) {

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(OtherDetailInfo otherDetailInfo) throws Exception {
                // When retcode is not zero, the server message is shown and the views, data and
                // mIsFollow are left as they were.
                if (otherDetailInfo.getRetcode() != 0) {
                    ToastUtils.showShort(OtherDetailActivity.this, otherDetailInfo.getMsg());
                    return;
                }
                data = otherDetailInfo.getData();
                // Updated from the server on each load. focusMoment reloads the profile after it
                // succeeds, so this value follows the server's state and is not flipped locally.
                mIsFollow = otherDetailInfo.isFollowed();
                // Appending "" turns the count into a String. setText with a bare int would be
                // read as a string resource id.
                mTvFollowCount.setText(data.getFollowing() + "");
                mTvFansCount.setText(data.getFollowers() + "");
                // Appends the remark in parentheses when there is one. For example, nick_name
                // "sun" with c_name "s" shows "sun(s)".
                if (TextUtils.isEmpty(data.getC_name())){
                    mTvName.setText(data.getNick_name());
                } else{
                    mTvName.setText(data.getNick_name() + "("+data.getC_name()+")");
                }
                mTvDes.setText(data.getShort_desc());
                // The school and city rows are hidden when their values are empty, so no blank row
                // is left on screen.
                if (!TextUtils.isEmpty(data.getCollege_name())) {
                    mTvSchool.setVisibility(View.VISIBLE);
                    mTvSchool.setText(data.getCollege_name());
                } else {
                    mTvSchool.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(data.getCity())) {
                    mTvLocal.setVisibility(View.VISIBLE);
                    mTvLocal.setText(data.getCity());
                } else {
                    mTvLocal.setVisibility(View.GONE);
                }
                mTvSex.setText(data.getGender());
                // Loads the avatar with a circle crop and falls back to the empty-head image if
                // the load fails.
                Glide.with(OtherDetailActivity.this).load(data.getAvatar()).error(R.mipmap.icon_empty_head)
                        .apply(new RequestOptions().transform(new CircleCrop())).into(mIvHead);
                // The button label follows the follow state in this same response.
                if (otherDetailInfo.isFollowed()) {
                    mTvFollow.setText(R.string.cancel_follow);
                } else {
                    mTvFollow.setText(R.string.follow_with);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * 设值备注名
     */
    private void commentName(String name){
        // Saves the remark for mUserId on the server.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().commentName(mUserId, name), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(OtherDetailActivity.this, info.getMsg());
                    return;
                }
                ToastUtils.showShort(OtherDetailActivity.this,R.string.operate_success);
                // This builds the title from data; before the profile has loaded there is no title
                // to add the remark to.
                if (data != null) {
                    // Shows the new remark at once without reloading the profile. data keeps its
                    // old c_name, so the next userDetail rebuilds the title from whatever the
                    // server returns.
                    mTvName.setText(data.getNick_name() + "("+name+")");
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

    /**
     * 关注 / 取消关注
     */
    private void focusMoment() {
        // Sends "unfocus" when the user is already followed and "focus" otherwise.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().focusMoment(mUserId, mIsFollow ? "unfocus" : "focus"), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(OtherDetailActivity.this, info.getMsg());
                    return;
                }
                ToastUtils.showShort(OtherDetailActivity.this, R.string.operate_success);
                // Reloading the profile refreshes mIsFollow, the button label and the counts.
                // Without it, a second tap would send the same action again.
                userDetail(mUserId);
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
     * 获取朋友圈动态
     */
    private void getFriendsCircle() {
        // All parameters are sent as strings. target_userid limits the posts to the shown user,
        // and page and pageSize pick the slice.
        Map<String, String> map = new HashMap<>();
        map.put("type", "9");
        map.put("page", mPage + "");
        map.put("pageSize", pageSize + "");
        map.put("target_userid", mUserId+"");
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getFriendsCircle(map), new BaseObserver<ResponseListInfo<WriteFriendsInfo>>(this, false, false, false) {
            @Override
            protected void onSuccees(ResponseListInfo<WriteFriendsInfo> responseListInfo) throws Exception {
                // The refresh and load-more spinners are stopped before the retcode check, so they
                // also end when the server reports an error. onFailure stops them too.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                if (responseListInfo.getRetcode() != 0) {
                    // A failed page is stepped back so that load-more retries it. Page 1 is never
                    // lowered.
                    if (mPage > 1) mPage--;
                    ToastUtils.showShort(OtherDetailActivity.this, responseListInfo.getMsg());
                    return;
                }
                // Page 1 replaces the list and later pages append to it.
                if (mPage == 1) {
                    mWriteData.clear();
                }
                if (responseListInfo.getData() != null) {
                    mWriteData.addAll(responseListInfo.getData());
                }
                // Any non-empty page keeps paging on, so the end is found only when a page comes
                // back empty. Example: with 25 posts, pages 1 to 3 return 10, 10 and 5 items, and
                // page 4 returns none and sets hasnext to false.
                if (responseListInfo.getData() != null && responseListInfo.getData().size() != 0) {
                    hasnext = true;
                } else {
                    hasnext = false;
                }
                mWriteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                // On a transport error both spinners stop, the page is stepped back as on a server
                // error, and the error message is shown.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                if (mPage > 1) mPage--;
                ToastUtils.showShort(OtherDetailActivity.this, e.getMessage());
            }
        });
    }

    /**
     * 根据审核状态决定是否显示拉黑按钮
     */
    public void checkVerifying() {
        // Sends the "checkupgrade" action with 0 and the installed version name. Only the
        // verifying flag is read from the reply.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().checkupgrade("checkupgrade", 0, AppUtils.getVerName(this)), new BaseObserver<CheckUpdateInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(CheckUpdateInfo checkUpdateInfo) throws Exception {
                if (checkUpdateInfo.getRetcode() != 0) {
                    ToastUtils.showShort(OtherDetailActivity.this, checkUpdateInfo.getMsg());
                    return;
                }
                // The block button is shown only when verifying is exactly 1; any other value
                // hides it. On a failed request or a non-zero retcode, its visibility is left
                // unchanged.
                if (checkUpdateInfo.getVerifying() == 1){
                    mTvBlack.setVisibility(View.VISIBLE);
                }else{
                    mTvBlack.setVisibility(View.GONE);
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


    @Override
    public void onClick(View v) {
        // Dispatches on the ids whose listeners were set in setContentView.
        switch (v.getId()) {
            case R.id.tv_edit:
                showEditNamePopWindow();
                break;
            case R.id.tv_black:
                ToastUtils.showShort(OtherDetailActivity.this,R.string.operate_success);
                break;
            case R.id.tv_follow_with:
                focusMoment();
                break;
            case R.id.tv_private_message:
                // The chat name comes from data, which is still null until the first profile load
                // succeeds; until then the tap does nothing.
                if (data == null) {
                    return;
                }
                ChatInfo chatInfo = new ChatInfo();
                // 单聊
                chatInfo.setType(1);
                chatInfo.setId(mUserId + "");
                chatInfo.setChatName(data.getNick_name());
                Intent i = new Intent(OtherDetailActivity.this, ChatingActivity.class);
                i.putExtra("chat_info", chatInfo);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            case R.id.tv_goods:
                Intent intent = new Intent(OtherDetailActivity.this,OtherGoodsActivity.class);
                // Passes the user id under "id", the key that OtherGoodsActivity reads in
                // initData.
                intent.putExtra("id",mUserId);
                startActivity(intent);
                break;
        }
    }

    /**
     * The popup is built once and reused. Later calls only show it again, and the listener set at
     * creation stays in place.
     */
    private void showEditNamePopWindow() {
        if (editNamePopWindow != null) {
            editNamePopWindow.showAtLocation(mTvName, Gravity.CENTER, 0, 0);
            return;
        }
        editNamePopWindow = new EditNamePopWindow(OtherDetailActivity.this,1);
        editNamePopWindow.showAtLocation(mTvName, Gravity.CENTER, 0, 0);
        editNamePopWindow.setClickStringInterface(new ClickStringInterface() {
            @Override
            public void setOnClick(String name) {
                // The entered text goes straight to commentName; this code does not check it.
                commentName(name);
            }
        });
    }
}
