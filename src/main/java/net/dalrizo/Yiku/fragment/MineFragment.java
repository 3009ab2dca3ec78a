/*
 * Builds the personal profile tab. It binds the header, the order shortcuts and the count views,
 * routes their taps to other screens, and fills them from several independent server requests. The
 * profile is taken from the "user_detail_info" preference when one is stored; otherwise it is
 * fetched. Each successful fetch rewrites that preference and redraws the header. Below the
 * header, a paged list of the user's own posts loads ten at a time: pull-to-refresh resets to page
 * 1 and reloads every section, and load-more advances the page while hasnext holds. Changing the
 * avatar runs a chain of permission, picker, upload token, file upload and then the avatar call,
 * and a nickname edit also goes to the server first and then to the IM profile.
 */
package net.dalrizo.Yiku.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPFragment;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.AccountRoomActivity;
import net.dalrizo.Yiku.activity.FollowWithActivity;
import net.dalrizo.Yiku.activity.OrderListActivity;
import net.dalrizo.Yiku.activity.PublishListActivity;
import net.dalrizo.Yiku.activity.SettingActivity;
import net.dalrizo.Yiku.activity.ShoppingCartActivity;
import net.dalrizo.Yiku.adapter.MineWriteDetailAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CheckUpdateInfo;
import net.dalrizo.Yiku.info.MomentStatsInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.StatisticInfo;
import net.dalrizo.Yiku.info.UpTokenInfo;
import net.dalrizo.Yiku.info.UserDetailInfo;
import net.dalrizo.Yiku.info.WriteFriendsInfo;
import net.dalrizo.Yiku.interfaces.ClickIdInterface;
import net.dalrizo.Yiku.interfaces.ClickStringInterface;
import net.dalrizo.Yiku.utils.AppUtils;
import net.dalrizo.Yiku.view.ChoosePhotoPopwindow;
import net.dalrizo.Yiku.view.EditNamePopWindow;
import net.dalrizo.Yiku.view.GlideEngine;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * @类描述：我的
 */


public class MineFragment extends BaseMVPFragment implements View.OnClickListener {

    private RelativeLayout mCarLayout;

    private RelativeLayout mPublishLayout;

    private RelativeLayout mWaitPublishLayout;

    private RelativeLayout mWaitSendLayout;

    private RelativeLayout mWaitTakeLayout;

    private RelativeLayout mMineSendLayout;

    private ImageView mIvAccount;

    private ImageView mIvHead;

    private TextView mTvSetting;

    /**
     * Badges for counts. orderStatistic fills mTvCount2 to mTvCount6 from the statistics response
     * and hides any badge whose count is 0.
     */
    private TextView mTvCount1;
    private TextView mTvCount2;
    private TextView mTvCount3;
    private TextView mTvCount4;
    private TextView mTvCount5;
    private TextView mTvCount6;

    private TextView mTvFollow;

    private TextView mTvSee;

    private LinearLayout mFollowLayout;

    private LinearLayout mFansLayout;

    private TextView mTvNickName;

    private TextView mTvDes;

    private TextView mTvSex;

    private ImageView mIvEditHead;

    private TextView mTvLocal;

    private TextView mTvSchool;

    private RecyclerView mRvContent;

    private SmartRefreshLayout refreshLayout;

    /**
     * Shows mWriteData and reports a post id when the user taps a post's action, which opens the
     * delete prompt.
     */
    private MineWriteDetailAdapter mWriteAdapter;

    private ImageView mIvMessage;

    /**
     * The list object handed to mWriteAdapter. getFriendsCircle clears it on page 1, appends later
     * pages to this same object, and then calls notifyDataSetChanged.
     */
    private List<WriteFriendsInfo> mWriteData = new ArrayList<>();

    /**
     * 1-based page of the post list. onLoadmore increments it before requesting, and a failed or
     * rejected request steps it back, so a retry asks for the same page again.
     */
    private int mPage = 1;
    private int pageSize = 10;
    /**
     * Becomes false once a page comes back empty. Load-more then only closes its spinner until a
     * later page 1 request returns rows and sets it true again.
     */
    private boolean hasnext = true;

    /**
     * Request code for SettingActivity. onActivityResult re-fetches the profile when that screen
     * returns RESULT_OK.
     */
    private static final int IS_SETTING = 1001;

    /**
     * Current profile. It is null until the cached string parses or userDetail succeeds.
     * setUserDetail reads it without a null check, so it must only run once this is set.
     */
    private UserDetailInfo userDetailInfo;
    /**
     * Verifying flag from checkVerifying, 0 until that call succeeds. It is passed to
     * SettingActivity as the "type" extra.
     */
    private int mVerifying;

    @Override
    protected IView createView() {
        // No MVP view or presenter is supplied; every request below is subscribed directly from
        // the fragment.
        return null;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The default is an empty string when the key was never stored. That leaves userDetailInfo
        // null, which makes onCreateView fetch the profile from the server instead of drawing a
        // cached one.
        String user_detail = (String) SPUtil.get(getActivity(), "user_detail_info", "");
        if (!TextUtils.isEmpty(user_detail)){
            userDetailInfo = new Gson().fromJson(user_detail, new TypeToken<UserDetailInfo>() {
            }.getType());
        }
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void onCreateView() {
        mCarLayout = mRootView.findViewById(R.id.rl_shopping_cart);
        mPublishLayout = mRootView.findViewById(R.id.rl_publish);
        mWaitPublishLayout = mRootView.findViewById(R.id.rl_wait_publish);
        mWaitSendLayout = mRootView.findViewById(R.id.rl_wait_send);
        mWaitTakeLayout = mRootView.findViewById(R.id.rl_wait_take);
        mMineSendLayout = mRootView.findViewById(R.id.rl_mine_send);
        mIvAccount = mRootView.findViewById(R.id.iv_account);
        mIvHead = mRootView.findViewById(R.id.iv_head);
        mTvSetting = mRootView.findViewById(R.id.tv_setting);

        mTvCount1 = mRootView.findViewById(R.id.tv_count1);
        mTvCount2 = mRootView.findViewById(R.id.tv_count2);
        mTvCount3 = mRootView.findViewById(R.id.tv_count3);
        mTvCount4 = mRootView.findViewById(R.id.tv_count4);
        mTvCount5 = mRootView.findViewById(R.id.tv_count5);
        mTvCount6 = mRootView.findViewById(R.id.tv_count6);

        mTvFollow = mRootView.findViewById(R.id.tv_follow);
        mTvSee = mRootView.findViewById(R.id.tv_see);

        mFollowLayout = mRootView.findViewById(R.id.ll_follow);
        mFansLayout = mRootView.findViewById(R.id.ll_fans);
        mTvNickName = mRootView.findViewById(R.id.tv_name);
        mTvDes = mRootView.findViewById(R.id.tv_des);
        mTvSex = mRootView.findViewById(R.id.tv_sex);
        mTvLocal = mRootView.findViewById(R.id.tv_local);
        mTvSchool = mRootView.findViewById(R.id.tv_add_school);
        mRvContent = mRootView.findViewById(R.id.rv_content);
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mIvEditHead = mRootView.findViewById(R.id.iv_edit_head);
        // Every tappable view routes to onClick, which dispatches on the view id. Sex, city,
        // school and the settings text share one branch there.
        mCarLayout.setOnClickListener(this);
        mPublishLayout.setOnClickListener(this);
        mWaitPublishLayout.setOnClickListener(this);
        mWaitSendLayout.setOnClickListener(this);
        mWaitTakeLayout.setOnClickListener(this);
        mMineSendLayout.setOnClickListener(this);
        mIvAccount.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mFollowLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);
        mTvSchool.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
        mIvEditHead.setOnClickListener(this);
        mTvSex.setOnClickListener(this);
        mTvLocal.setOnClickListener(this);

        // The same mWriteData object is given to the adapter, and the trailing 1 is passed as is.
        // The adapter is created here because setListener registers the delete callback on it.
        mWriteAdapter = new MineWriteDetailAdapter(mWriteData,getActivity(),1);
        mRvContent.setAdapter(mWriteAdapter);

        // These requests are independent; each updates only its own views when it succeeds.
        // setListener comes after the adapter exists because it calls
        // mWriteAdapter.setClickIdInterface.
        orderStatistic();
        momentState();
        getFriendsCircle();
        checkVerifying();
        setListener();

        // A cached profile is drawn at once without a network call. From then on it is reloaded
        // only by pull-to-refresh, a settings return with RESULT_OK, or an avatar or nickname
        // change.
        if (userDetailInfo == null){
            userDetail();
        }else {
            setUserDetail();
        }

    }

    private void setListener() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {

                // Example: page 1 returned rows, so hasnext is true; the gesture sets mPage to 2
                // and requests it, and getFriendsCircle's callbacks close the spinner either way.
                if (hasnext){
                    mPage++;
                    getFriendsCircle();
                }else {
                    // No request is made on this path, so the spinner must be closed here or it
                    // would keep spinning.
                    refreshLayout.finishLoadmore();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes getFriendsCircle replace the list rather than append. The
                // profile, order badges and follow counts reload alongside, but only the post
                // request closes the refresh indicator.
                mPage = 1;
                getFriendsCircle();
                userDetail();
                orderStatistic();
                momentState();
            }
        });

        // The adapter reports the tapped post's position and id. The position is ignored and the
        // id goes to the delete prompt.
        mWriteAdapter.setClickIdInterface(new ClickIdInterface() {
            @Override
            public void setOnClick(int pos, long id) {
                showDeleteMoment(id);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_account:
                //我的账户
                // Before the first profile arrives there is no avatar yet; the account screen then
                // shows its empty head.
                startActivity(new Intent(getActivity() , AccountRoomActivity.class).putExtra("url",userDetailInfo == null ? null : userDetailInfo.getAvatar()));
                break;
            case R.id.iv_head:
                //我的头像
                showSelectPic();
                break;
            case R.id.iv_edit_head:
                //修改昵称
                editNickName();
                break;
            // All four taps open the same settings screen with the current profile, which may
            // still be null, and the verifying flag. A RESULT_OK return then triggers a profile
            // reload in onActivityResult.
            case R.id.tv_sex:
            case R.id.tv_local:
            case R.id.tv_add_school:
            case R.id.tv_setting:
                //去设置-个人信息设置
                Intent intent = new Intent(getActivity() , SettingActivity.class);
                intent.putExtra("info",userDetailInfo);
                intent.putExtra("type",mVerifying);
                startActivityForResult(intent, IS_SETTING);
                break;
            // FollowWithActivity receives the "type" extra: 0 here for the following list, 1 in
            // the next branch for fans.
            case R.id.ll_follow:
                //我的关注
                startActivity(new Intent(getActivity() , FollowWithActivity.class).putExtra("type",0));
                break;
            case R.id.ll_fans:
                //我的粉丝
                startActivity(new Intent(getActivity() , FollowWithActivity.class).putExtra("type",1));
                break;
            case R.id.rl_shopping_cart:
                //我的购物车
                startActivity(new Intent(getActivity() , ShoppingCartActivity.class));
                break;
            case R.id.rl_publish:
                //我发布的
                startActivity(new Intent(getActivity() , PublishListActivity.class));
                break;
            // The four order shortcuts open OrderListActivity with a "type" of 0 to 3 and a title
            // string taken from resources.
            case R.id.rl_wait_publish:
                //待付款
                startActivity(new Intent(getActivity() , OrderListActivity.class).putExtra("type",0).putExtra("name",getString(R.string.wait_pay)));
                break;
            case R.id.rl_wait_send:
                //待发货
                startActivity(new Intent(getActivity() , OrderListActivity.class).putExtra("type",1).putExtra("name",getString(R.string.wait_send)));
                break;
            case R.id.rl_wait_take:
                //待收货
                startActivity(new Intent(getActivity() , OrderListActivity.class).putExtra("type",2).putExtra("name",getString(R.string.wait_take)));
                break;
            case R.id.rl_mine_send:
                //待送货订单
                startActivity(new Intent(getActivity() , OrderListActivity.class).putExtra("type",3).putExtra("name",getString(R.string.wait_mine_send)));
                break;
            default:
                break;
        }
    }

    /**
     * Created on first use and kept for later taps.
     */
    private ChoosePhotoPopwindow choosePhotoPopwindow;

    private void showSelectPic() {
        // Later taps just show the existing popup. The callback registered at creation stays in
        // place, which is enough because it depends only on the chosen entry.
        if (choosePhotoPopwindow != null){
            choosePhotoPopwindow.showAtLocation(mIvHead,Gravity.BOTTOM,0,0);
        }else {
            choosePhotoPopwindow = new ChoosePhotoPopwindow(getActivity(),1);
            choosePhotoPopwindow.showAtLocation(mIvHead,Gravity.BOTTOM,0,0);
            choosePhotoPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int entry) {
                    //1-photo 2-camera
                    if (entry == 1){
                        openGallery();
                    }else {
                        openCamera();
                    }
                }
            });
        }
    }

    /**
     * A separate popup, built in mode 2, reused for every post's delete prompt.
     */
    private ChoosePhotoPopwindow deleteMomentPopwindow;

    /**
     * Unlike showSelectPic, the callback is registered again on every call because it captures
     * feedId. Example: tap post 7, cancel, then tap post 9; the second registration makes "delete"
     * act on 9 rather than 7.
     */
    private void showDeleteMoment(long feedId) {
        if (deleteMomentPopwindow != null){
            deleteMomentPopwindow.showAtLocation(mRvContent,Gravity.BOTTOM,0,0);
            deleteMomentPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int entry) {
                    //1-delete, otherwise cancel
                    if (entry == 1){
                        deleteMoment(feedId);
                    }else {
                        deleteMomentPopwindow.dismiss();
                    }
                }
            });
        }else {
            // On the first call the popup is created, shown, and given the same feedId-bound
            // callback as the branch above.
            deleteMomentPopwindow = new ChoosePhotoPopwindow(getActivity(),2);
            deleteMomentPopwindow.showAtLocation(mRvContent,Gravity.BOTTOM,0,0);
            deleteMomentPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int entry) {
                    //1-delete, otherwise cancel
                    if (entry == 1){
                        deleteMoment(feedId);
                    }else {
                        deleteMomentPopwindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Deletes a post on the server, then reloads from page 1 so the list no longer contains it. A
     * nonzero retcode shows the server message and leaves the list as it is, and transport
     * failures are ignored.
     */
    private void deleteMoment(long feedId) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().deleteMoment(feedId), new BaseObserver<ReponseInfo>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseInfo myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }
                ToastUtils.showShort(getActivity(),R.string.operate_success);
                // Going back to page 1 replaces the whole list, so any later pages loaded so far
                // are dropped until load-more fetches them again.
                mPage = 1;
                getFriendsCircle();

            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    private void openGallery() {
        EasyPermissions.requestPermissions(this, getString(R.string.need_permission),
                1,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The same pattern with code 2 and the camera permission added, leading to openCameraFinally.
     */
    private void openCamera() {
        EasyPermissions.requestPermissions(this, getString(R.string.need_permission_camera),
                2,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
    }


    @AfterPermissionGranted(1)
    private void openGalleryFinally() {
        // Picks a single image with compression on, so getCompressPath of the first result is the
        // file to upload. A cancel or an empty result does nothing.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .compress(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 结果回调
                        if (result != null && result.size() != 0) {

                            getToken(result.get(0).getCompressPath());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @AfterPermissionGranted(2)
    private void openCameraFinally() {
        // Same as the gallery flow but captures a new photo; the compressed path of the first item
        // starts the upload chain.
        PictureSelector.create(getActivity())
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .compress(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 结果回调
                        if (result != null && result.size() != 0) {

                            getToken(result.get(0).getCompressPath());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Loads the order and product counts and shows each as a badge, hiding it when the count is 0.
     * Example: count_id_no_pay of 3 shows "3" on mTvCount3, while count_myproducts of 0 hides
     * mTvCount2.
     */
    public void orderStatistic() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().orderStatistic(), new BaseObserver<ReponseDataInfo<StatisticInfo>>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseDataInfo<StatisticInfo> myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }
                if (myInfo.getData().getCount_myproducts() != 0){
                    mTvCount2.setVisibility(View.VISIBLE);
                    // The number is joined to an empty string because TextView.setText(int) would
                    // treat a bare int as a string resource id.
                    mTvCount2.setText(""+myInfo.getData().getCount_myproducts());
                }else {
                    mTvCount2.setVisibility(View.GONE);
                }

                if (myInfo.getData().getCount_id_no_pay() != 0){
                    mTvCount3.setVisibility(View.VISIBLE);
                    mTvCount3.setText(""+myInfo.getData().getCount_id_no_pay());
                }else {
                    mTvCount3.setVisibility(View.GONE);
                }

                if (myInfo.getData().getCount_id_no_transfer() != 0){
                    mTvCount4.setVisibility(View.VISIBLE);
                    mTvCount4.setText(""+myInfo.getData().getCount_id_no_transfer());
                }else {
                    mTvCount4.setVisibility(View.GONE);
                }

                if (myInfo.getData().getCount_id_no_confirm() != 0){
                    mTvCount5.setVisibility(View.VISIBLE);
                    mTvCount5.setText(""+myInfo.getData().getCount_id_no_confirm());
                }else {
                    mTvCount5.setVisibility(View.GONE);
                }

                if (myInfo.getData().getCount_id_needmetrans() != 0){
                    mTvCount6.setVisibility(View.VISIBLE);
                    mTvCount6.setText(""+myInfo.getData().getCount_id_needmetrans());
                }else {
                    mTvCount6.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Fetches follow statistics. mTvFollow gets the following count and mTvSee the follower count,
     * both turned into text first so setText does not read the number as a resource id.
     */
    public void momentState() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().momentState(), new BaseObserver<MomentStatsInfo>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(MomentStatsInfo myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }

                mTvFollow.setText(""+myInfo.getFollowing());
                mTvSee.setText(""+myInfo.getFollowers());
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }


    /**
     * Fetches the profile, stores it in userDetailInfo, writes the data's toString() under
     * "user_detail_info" and redraws the header. A nonzero retcode shows the message and keeps the
     * previous profile.
     */
    public void userDetail() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userDetail(), new BaseObserver<ReponseDataInfo<UserDetailInfo>>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseDataInfo<UserDetailInfo> myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }

                userDetailInfo = myInfo.getData();
                SPUtil.put(getActivity(),"user_detail_info",myInfo.getData().toString());
                setUserDetail();
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Copies userDetailInfo into the header views. It dereferences the profile directly, so it is
     * only called after the profile has been set.
     */
    private void setUserDetail() {
        mTvNickName.setText(userDetailInfo.getNickName());

        // Empty fields hide their views here; a value set later shows them again.
        if (!TextUtils.isEmpty(userDetailInfo.getShortDesc())){
            mTvDes.setText(userDetailInfo.getShortDesc());
            mTvDes.setVisibility(View.VISIBLE);
        }else {
            mTvDes.setVisibility(View.GONE);
        }

        // The school label keeps whatever text it already had when no college name is set. Unlike
        // the description and the city, it is never hidden.
        if (!TextUtils.isEmpty(userDetailInfo.getCollegeName())){
            mTvSchool.setText(userDetailInfo.getCollegeName());
        }

        if (!TextUtils.isEmpty(userDetailInfo.getCity())){
            mTvLocal.setText(userDetailInfo.getCity());
            mTvLocal.setVisibility(View.VISIBLE);
        }else {
            mTvLocal.setVisibility(View.GONE);
        }

        // Gender is set every time, with no empty check.
        mTvSex.setText(userDetailInfo.getGender());

        // Glide crops the avatar to a circle, and a failed load shows icon_empty_head instead.
        Glide.with(getActivity())
                .load(userDetailInfo.getAvatar())
                .error(R.mipmap.icon_empty_head)
                .apply(new RequestOptions().transform(new CircleCrop()))
                .into(mIvHead);

        // Stored as "collegeId,collegeName"; for example, id 12 and name Hill give "12,Hill". When
        // the name is empty nothing is written, so an older stored value stays.
        if (!TextUtils.isEmpty(userDetailInfo.getCollegeName())){
            //保存学校信息
            SPUtil.put(getActivity(),"school",userDetailInfo.getCollegeId()+","+userDetailInfo.getCollegeName());
        }
    }

    /**
     * Requests one page of the user's own posts, type "9", sized by pageSize, for the page in
     * mPage. All three parameters are sent as strings.
     */
    private void getFriendsCircle() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "9");
        params.put("page", mPage + "");
        params.put("pageSize", pageSize + "");
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getFriendsCircle(params), new BaseObserver<ResponseListInfo<WriteFriendsInfo>>(getContext(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ResponseListInfo<WriteFriendsInfo> myInfo) throws Exception {
                // Both indicators are closed on every outcome, whichever gesture started the
                // request.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                if (myInfo.getRetcode() != 0) {
                    // Undo the load-more increment so the next attempt asks for the same page;
                    // page 1 is never decremented.
                    if (mPage > 1) mPage--;
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }
                // Page 1 replaces the list. This covers the first load, pull-to-refresh and the
                // reload after a delete.
                if (mPage == 1){
                    mWriteData.clear();
                }
                if (myInfo.getData() != null) {
                    mWriteData.addAll(myInfo.getData());
                }


                // hasnext turns false only on an empty or missing page, not on a short one.
                // Example with pageSize 10: pages of 10 and 3 rows keep it true, then the next
                // request returns 0 and stops further load-more.
                if (myInfo.getData() == null || myInfo.getData().size() == 0){
                    hasnext = false;
                }else {
                    hasnext = true;
                }

                mWriteAdapter.notifyDataSetChanged();
            }

            // Unlike the other requests here, a transport failure is shown as a toast with the
            // exception message, and the page is rolled back.
            @Override
            protected void onFailure(Throwable e) throws Exception {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                if (mPage > 1) mPage--;
                ToastUtils.showShort(getActivity(), e.getMessage());
            }
        });
    }

    /**
     *
     * description: 设置头像
     * @param headUrl 头像地址
     */
    private void setAvatar(String headUrl) {
        // Saves the uploaded avatar URL on the server. On success the same URL is pushed to the IM
        // profile, and the header reloads through userDetail.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setAvatar(headUrl), new BaseObserver<ReponseInfo>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseInfo myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }

                // Only the face URL is set on this profile object, and only when it is non-empty.
                // The UI kit's cached face URL changes only after the IM call succeeds, and IM
                // errors are ignored. The toast and the profile reload below do not wait for the
                // IM call.
                final V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
                //设置头像
                if (!TextUtils.isEmpty(headUrl)) {
                    v2TIMUserFullInfo.setFaceUrl(headUrl);
                }

                //设置用户头像
                V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        //更新本地用户缓存
                        TUIKitConfigs.getConfigs().getGeneralConfig().setUserFaceUrl(headUrl);
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
                ToastUtils.showShort(getActivity(),R.string.operate_success);
                userDetail();
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     *
     * description: 获取上传token
     */
    private void getToken(String filePath) {
        // First step of the avatar upload: fetch an upload token, then hand the file path and
        // token to uploadFirst. A nonzero retcode stops the chain with a toast, and transport
        // failures stop it silently.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getuploadtoken(), new BaseObserver<UpTokenInfo>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(UpTokenInfo myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }
                uploadFirst(filePath,myInfo.getData());
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     *
     * description: 第一次上传
     * @param filePath
     * @param textPicToken
     */
    private void uploadFirst(String filePath, String textPicToken) {
        // A new UploadManager is made for each upload. The null key leaves naming to the storage
        // side, and the "key" reported in res is joined to a fixed host prefix to form the avatar
        // URL passed to setAvatar. A failed upload does nothing further.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(filePath, null, textPicToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    //更新头像
                    setAvatar("http://static.cdn.example/" + res.optString("key"));
                }
            }
        }, null);
    }

    private EditNamePopWindow editNickNamePopWindow;

    /**
     *
     * description: 修改昵称
     */
    private void editNickName() {
        // The nickname popup is built once, in mode 3, and reused. Its callback only forwards the
        // entered name to setNick.
        if (editNickNamePopWindow != null){
            editNickNamePopWindow.showAtLocation(mIvHead,Gravity.CENTER,0,0);
        }else {
            editNickNamePopWindow = new EditNamePopWindow(getActivity(),3);
            editNickNamePopWindow.showAtLocation(mIvHead,Gravity.CENTER,0,0);
            editNickNamePopWindow.setClickStringInterface(new ClickStringInterface() {
                @Override
                public void setOnClick(String name) {
                    setNick(name);
                }
            });
        }

    }

    /**
     * Sends the new nickname to the server. A nonzero retcode shows the message and skips the IM
     * update entirely.
     */
    private void setNick(String name) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setNick(name), new BaseObserver<ReponseInfo>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseInfo myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }

                // The profile is re-fetched, so the label, the cached "user_detail_info" and the
                // profile handed to settings all carry the new nickname.
                userDetail();

                // As with the avatar, the UI kit's cached nickname changes only on IM success, and
                // IM errors are ignored.
                final V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
                //设置昵称
                v2TIMUserFullInfo.setNickname(name);
                //设置用户昵称
                V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        //更新本地用户缓存
                        TUIKitConfigs.getConfigs().getGeneralConfig().setUserNickname(name);
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
                ToastUtils.showShort(getActivity(),R.string.operate_success);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Calls the upgrade endpoint with the current version name. Its verifying flag is kept in
     * mVerifying and controls whether the account entry shows.
     */
    public void checkVerifying() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().checkupgrade("checkupgrade",0,AppUtils.getVerName(getActivity())), new BaseObserver<CheckUpdateInfo>(getActivity(), false, false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(CheckUpdateInfo myInfo) throws Exception {
                if (myInfo.getRetcode() != 0) {
                    ToastUtils.showShort(getActivity(), myInfo.getMsg());
                    return;
                }

                // A value of 1 makes the account icon INVISIBLE, which keeps its space in the
                // layout; any other value shows it.
                mVerifying = myInfo.getVerifying();
                //审核中不可见
                if (myInfo.getVerifying() == 1){
                    mIvAccount.setVisibility(View.INVISIBLE);
                }else {
                    mIvAccount.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Acts only on RESULT_OK, so a settings screen that closes without it leaves the profile as it
     * is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A picker result delivered through the activity result feeds the same
                // token-and-upload chain, using the first item's compressed path.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectedImgList = PictureSelector.obtainMultipleResult(data);
                    if (selectedImgList != null && selectedImgList.size() != 0) {
                        getToken(selectedImgList.get(0).getCompressPath());
                    }
                    break;
                // Settings may have changed the profile, so it is fetched again and the header and
                // cache are rewritten.
                case IS_SETTING:
                    userDetail();
                    break;
                default:
                    break;
            }
        }
    }
}
