/*
 * Runs the app's main screen: five pages in a ViewPager that cannot be swiped, switched only by
 * tapping a row of tab views, with the chosen tab's icon and text coloured. setContentView sets up
 * the screen in a fixed order: it registers with EventBus, finds the views, attaches the click
 * listeners, builds the pages and then selects tab 0, so selectTab must come after initDatas. It
 * then asks for location permission, checks the server for a newer version, sends the saved avatar
 * and nickname to the IM SDK, may show the YoungModelPopwindow after one second, and fetches user
 * details when none are cached. The update flow goes from checkUpgrade to setUpdateApp. From there
 * it either calls VersionManager.update or makes a trip through settings that comes back in
 * onActivityResult. Leaving needs two back presses within two seconds, unless an EventBus string
 * has marked full-screen video.
 */
package net.dalrizo.Yiku;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import edu.solsalio.base.common.ConstantUtils;
import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.LoginActivityManager;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.fragment.LocalFragment;
import net.dalrizo.Yiku.fragment.MessageFragment;
import net.dalrizo.Yiku.fragment.MineFragment;
import net.dalrizo.Yiku.fragment.PublishFragment;
import net.dalrizo.Yiku.fragment.WriteFragment;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CheckUpdateInfo;
import net.dalrizo.Yiku.info.LoginInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.UserDetailInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.update.VersionManager;
import net.dalrizo.Yiku.utils.AppUtils;
import net.dalrizo.Yiku.view.PeopleViewPager;
import net.dalrizo.Yiku.view.UpdateAppPopwindow;
import net.dalrizo.Yiku.view.YoungModelPopwindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("SetTextI18n")
@SuppressWarnings("all")
public class MainActivity extends BaseMVPActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Login data parsed from the saved "login_info" JSON in initData; it stays null when nothing
     * was saved, and initIMInfo reads it.
     */
    private LoginInfo mLoginInfo;
    /**
     * Links the settings screen for unknown sources, opened in setUpdateApp, to the branch in
     * onActivityResult that resumes the download.
     */
    private static final int REQUEST_INSTALL_PERMISSION=1001;
    /**
     * 点击tab
     */
    private net.dalrizo.Yiku.view.PeopleViewPager mViewPager;
    private LinearLayout mTabHome;
    private LinearLayout mTabVip;
    private LinearLayout mTabStudy;
    private LinearLayout mTabMessage;
    private LinearLayout mTabMine;
    /**
     * tab图标
     */
    private ImageButton mImgHome;
    private ImageButton mImgVip;
    private ImageButton mImgMessage;
    private ImageButton mImgMine;

    /**
     * tab文本
     */
    private TextView mTextHome;
    private TextView mTextVip;
    /**
     * 中间页
     */
    private TextView mTextStudy;
    private TextView mTextMessage;
    private TextView mTextMine;

    private FragmentPagerAdapter mAdapter;
    /**
     * Pages in tab order: the list index is both the ViewPager position and the selectTab index,
     * so this order must match the switch cases in onClick and selectTab.
     */
    private List<Fragment> mFragments;

    /**
     * Last String posted on EventBus, received by onVideoFullSuccess; dispatchKeyEvent treats "1"
     * as full-screen video.
     */
    private String mFull;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press always shows the toast, because the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;


    /**
     * Value of the "first_younger" flag; when it is false, which is also the default when unset,
     * setContentView schedules the popup.
     */
    private boolean firstYoung;
    private UpdateAppPopwindow updateAppPopwindow;
    /**
     * Latest successful update response with a non-empty version; onActivityResult reuses it once
     * the install permission comes back.
     */
    private CheckUpdateInfo updateInfo;
    private YoungModelPopwindow youngModelPopwindow;

    @Override
    protected void initData() {

        // An empty string means no saved login; then mLoginInfo stays null and
        // ConstantUtils.SESSIONID is left unchanged.
        String loginJson = (String) SPUtil.get(this, "login_info", "");
        firstYoung = (boolean) SPUtil.get(this, "first_younger", false);
        if(!TextUtils.isEmpty(loginJson)){
            mLoginInfo = new Gson().fromJson(loginJson, new TypeToken<LoginInfo>() {
            }.getType());
            // The token goes into a shared static field, where other code can read it without this
            // activity.
            ConstantUtils.SESSIONID = mLoginInfo.getToken();
        }
        // Empties the LoginActivityManager list and then stores this activity at index 0, so it
        // starts as the only tracked screen.
        LoginActivityManager.getInstance().clearAll();
        LoginActivityManager.getInstance().add(0, this);

    }

    @Override
    protected void setContentView() {
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views must be found before listeners are attached to them, and initDatas must set the
        // adapter before selectTab(0) calls setCurrentItem.
        initViews();
        initEvents();
        initDatas();
        selectTab(0);
        requestLocationPermission();
        checkUpgrade();
        initIMInfo();//设置用户在IMSDK中的信息
        if (!firstYoung) {
            // Delay of 1000 ms on a timer thread, which ends after this one task. The popup is
            // then shown through runOnUiThread because windows can only be added on the UI thread.
            final java.util.Timer timer = new java.util.Timer();
            timer.schedule(new java.util.TimerTask() {
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showYoungModelPopWindow();
                        }
                    });
                }
            }, 1000);
        }
        // Details are fetched only when nothing is cached under "user_detail_info"; userDetail
        // writes that same key on success.
        String userDetailInfos = (String) SPUtil.get(this, "user_detail_info", "");
        if(TextUtils.isEmpty(userDetailInfos)){
            userDetail();
        }
    }

    /**
     * Sends the login avatar and nickname to the IM SDK. Only once the SDK reports success are the
     * same values copied into the TUIKit general config. An empty avatar is left unset in both
     * places, and errors are ignored.
     */
    private void initIMInfo() {
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        if(!TextUtils.isEmpty(mLoginInfo.getAvatar())){
            v2TIMUserFullInfo.setFaceUrl(mLoginInfo.getAvatar());
        }
      v2TIMUserFullInfo.setNickname(mLoginInfo.getNickz_name());
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if(!TextUtils.isEmpty(mLoginInfo.getAvatar())){
                    TUIKitConfigs.getConfigs().getGeneralConfig().setUserFaceUrl(mLoginInfo.getAvatar());//设置基本配置的头像
                }
                TUIKitConfigs.getConfigs().getGeneralConfig().setUserNickname(mLoginInfo.getNickz_name());
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Request code 1 links this request to onLocationPermissionGranted through
        // @AfterPermissionGranted(1).
        EasyPermissions.requestPermissions(this, getString(R.string.need_local_permission), 1, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);


    }


    /**
     * EasyPermissions calls this once both location permissions are held, either at once or after
     * the dialog; the body is empty, so the grant starts nothing here.
     */
    @AfterPermissionGranted(1)
    private void onLocationPermissionGranted() {

    }
    @Override
    protected void setHeader() {

    }

    @Override
    public void onClick(View v) {
        // Every tab is reset to its unselected look first, so that selectTab only has to mark one.
        resetImgs();
        switch (v.getId()) {
            case R.id.id_tab_home:
                selectTab(0);
                break;
            case R.id.id_tab_vip:
                selectTab(1);
                break;
            case R.id.id_tab_study:
                selectTab(2);
                break;
            case R.id.id_tab_message:
                selectTab(3);
                break;
            case R.id.id_tab_mine:
                selectTab(4);
                break;
            default:
                break;
        }
    }

    /**
     * 重置图标
     */
    private void resetImgs() {
        mImgHome.setImageResource(R.mipmap.icon_local_uncheck);
        mImgVip.setImageResource(R.mipmap.icon_write_uncheck);
        mImgMessage.setImageResource(R.mipmap.icon_goods_uncheck);
        mImgMine.setImageResource(R.mipmap.icon_mine_uncheck);

        // The middle tab has no icon. When unselected it shows yellow text on the non-solid circle
        // drawable, and selectTab swaps these for white text on the solid one.
        mTextStudy.setTextColor(getResources().getColor(R.color.color_FCCE09));
        mTextStudy.setBackgroundResource(R.drawable._fcce09_circle_shape_2);

        mTextHome.setTextColor(getResources().getColor(R.color.color_333333));
        mTextVip.setTextColor(getResources().getColor(R.color.color_333333));
        mTextMessage.setTextColor(getResources().getColor(R.color.color_333333));
        mTextMine.setTextColor(getResources().getColor(R.color.color_333333));
    }

    /**
     * 选中当前页
     *
     * @param index
     */
    private void selectTab(int index) {
        // Marks only the chosen tab and moves the pager; it does not clear the other tabs, so
        // onClick and onPageSelected call resetImgs first. An index outside 0 to 4 marks nothing
        // but still reaches setCurrentItem.
        switch (index) {
            case 0:
                mImgHome.setImageResource(R.mipmap.icon_local);
                mTextHome.setTextColor(getResources().getColor(R.color.color_FCCE09));
                break;
            case 1:
                mImgVip.setImageResource(R.mipmap.icon_write);
                mTextVip.setTextColor(getResources().getColor(R.color.color_FCCE09));
                break;
            case 2:
                mTextStudy.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                mTextStudy.setBackgroundResource(R.drawable._fcce09_solid_circle_shape_2);
                break;
            case 3:
                mImgMessage.setImageResource(R.mipmap.icon_goods);
                mTextMessage.setTextColor(getResources().getColor(R.color.color_FCCE09));
                break;
            case 4:
                mImgMine.setImageResource(R.mipmap.icon_mine);
                mTextMine.setTextColor(getResources().getColor(R.color.color_FCCE09));
                break;

        }
        // 把当前tab设置为选中状态
        mViewPager.setCurrentItem(index);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        //设置禁止滑动
        mViewPager.setPagingEnabled(false);
        mFragments = new ArrayList<>();
        mFragments.add(new LocalFragment());

        mFragments.add(new WriteFragment());
        mFragments.add(new PublishFragment());
        mFragments.add(new MessageFragment());
        mFragments.add(new MineFragment());

        // Keeps up to two pages on each side of the current one alive. For example, with tab 2
        // (the middle) selected, all five pages stay created.
        mViewPager.setOffscreenPageLimit(2);

        // getItem hands out the instances built above. FragmentPagerAdapter reuses a fragment
        // already attached to the manager under its tag rather than calling getItem again.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
                // setCurrentItem in selectTab also fires onPageSelected when the page changes, so
                // the tab look is applied again after each switch.
                resetImgs();
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化tab的点击事件
     */
    private void initEvents() {
        mTabHome.setOnClickListener(this);
        mTabVip.setOnClickListener(this);
        mTabStudy.setOnClickListener(this);
        mTabMessage.setOnClickListener(this);
        mTabMine.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mViewPager = findViewById(R.id.id_viewpager);

        mTabHome = findViewById(R.id.id_tab_home);
        mTabVip = findViewById(R.id.id_tab_vip);
        mTabStudy = findViewById(R.id.id_tab_study);
        mTabMessage = findViewById(R.id.id_tab_message);
        mTabMine = findViewById(R.id.id_tab_mine);

        mImgHome = findViewById(R.id.id_tab_home_img);
        mImgVip = findViewById(R.id.id_tab_vip_img);
        mImgMessage = findViewById(R.id.id_tab_message_img);
        mImgMine = findViewById(R.id.id_tab_mine_img);

        mTextHome = findViewById(R.id.id_tab_home_text);
        mTextVip = findViewById(R.id.id_tab_vip_text);
        // The middle tab has only a text view and no image button; resetImgs and selectTab style
        // it through its text colour and background.
        mTextStudy = findViewById(R.id.id_tab_study_text);
        mTextMessage = findViewById(R.id.id_tab_message_text);
        mTextMine = findViewById(R.id.id_tab_mine_text);
    }

    @Override
    protected IView createView() {
        // The activity gives its base class neither a view nor a presenter; its work is done in
        // its own methods.
        return null;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    /**
     * EventBus matches by event type, so any String posted to the default bus, not only video
     * state, replaces mFull; delivery happens on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFullSuccess(String full) {
        mFull = full;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While mFull is "1", every key event, not only back, is stopped here and closes the
        // full-screen video window instead of reaching the views.
        if ("1".equals(mFull)) {
            //处理全屏
            GSYVideoManager.backFromWindowFull(this);
            return false;
        }
        // Example: with exitTime 0, a back press at 5000 ms shows the toast and sets exitTime to
        // 5000. A second press at 6500 (1500 ms later) finishes with RESULT_OK, while a press at
        // 7100 shows the toast again. Only ACTION_DOWN is counted.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit_application), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                setResult(RESULT_OK);
                finish();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册eventbus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 版本更新
     */
    public void checkUpgrade() {
        // Sends the current version name to the "checkupgrade" endpoint. A non-zero retcode shows
        // the server message. A non-empty remote version that needUpdateV2 judges newer opens the
        // update popup. Failures are ignored, so startup goes on without a prompt.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().checkupgrade("checkupgrade", 0, AppUtils.getVerName(this)), new BaseObserver<CheckUpdateInfo>(this, false,false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(CheckUpdateInfo checkUpdateInfo) throws Exception {
                if (checkUpdateInfo.getRetcode()!=0) {
                    ToastUtils.showShort(MainActivity.this,checkUpdateInfo.getMsg());
                    return;
                }
                if (checkUpdateInfo != null && !TextUtils.isEmpty(checkUpdateInfo.getVersion())) {
                    // Stored before the version comparison, so onActivityResult has the latest
                    // server data even when no popup was shown.
                    updateInfo = checkUpdateInfo;
                    String versionRemote = checkUpdateInfo.getVersion();
                    if (AppUtils.needUpdateV2(AppUtils.getVerName(MainActivity.this), versionRemote)) {
                        setUpdateApp(checkUpdateInfo);
                    }
                }
            }
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /***更新版本***/
    private void setUpdateApp(CheckUpdateInfo checkUpdateInfo) {
        // The popup is built only once: content, force flag and click handler keep their values
        // from the first call, and later calls only show it again.
        if (updateAppPopwindow != null) {
            updateAppPopwindow.showAtLocation(mTextHome, Gravity.CENTER, 0, 0);
        } else {
            updateAppPopwindow = new UpdateAppPopwindow(this);
            updateAppPopwindow.showAtLocation(mTextHome, Gravity.CENTER, 0, 0);
            updateAppPopwindow.setContent(checkUpdateInfo.getDesc());
            updateAppPopwindow.setForce(checkUpdateInfo.isForce());
            updateAppPopwindow.setClickInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {

                    // From Android O, installing an APK needs the unknown-sources grant for this
                    // package. Without it the user goes to settings, and the result comes back
                    // with REQUEST_INSTALL_PERMISSION.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (getPackageManager().canRequestPackageInstalls()) {
                            // VersionManager reports back with an error string that is empty on
                            // success. The toast goes through runOnUiThread, which works whatever
                            // thread the callback runs on.
                            new VersionManager(MainActivity.this, new VersionManager.UpdateCallBack() {
                                @Override
                                public void back(String error) {
                                    if (!error.equals("")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShort(MainActivity.this, R.string.download_apk_fail);
                                            }
                                        });
                                    }
                                }
                            }).update(checkUpdateInfo);
                        } else {

                            //请求安装未知应用来源的权限
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            // This settings action with a "package:" URI opens the unknown-sources
                            // page for this app only.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                        }
                    } else {
                        // Before Android O there is no per-app install grant, so the download
                        // starts at once.
                        new VersionManager(MainActivity.this, new VersionManager.UpdateCallBack() {
                            @Override
                            public void back(String error) {
                                if (!error.equals("")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(MainActivity.this, R.string.download_apk_fail);
                                        }
                                    });
                                }
                            }
                        }).update(checkUpdateInfo);
                    }
                }
            });

        }
    }

    /*****青少年模式****/
    private void showYoungModelPopWindow() {
        // The home tab only supplies a window token here; Gravity.CENTER with zero offsets puts
        // the popup in the middle of the screen.
        if (youngModelPopwindow != null) {
            youngModelPopwindow.showAtLocation(mTabHome, Gravity.CENTER, 0, 0);
        } else {
            youngModelPopwindow = new YoungModelPopwindow(this);
            youngModelPopwindow.showAtLocation(mTabHome, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK leaves the update waiting for another tap on the
        // popup.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_INSTALL_PERMISSION) {
                // If the update info is gone, it is fetched again in downloadUpgrade.
                if (updateInfo == null) {
                    downloadUpgrade();
                    return;
                }
                new VersionManager(this, new VersionManager.UpdateCallBack() {
                    @Override
                    public void back(String error) {
                        if (!error.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(MainActivity.this, R.string.download_apk_fail);
                                }
                            });
                        }
                    }
                }).update(updateInfo);
            }
        }
    }

    public void downloadUpgrade() {
        // Same request as checkUpgrade, but any non-empty server version starts the download at
        // once, with no needUpdateV2 check.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().checkupgrade("checkupgrade", 0, AppUtils.getVerName(this)), new BaseObserver<CheckUpdateInfo>(this,false,false,false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(CheckUpdateInfo checkUpdateInfo) throws Exception {
                if (checkUpdateInfo.getRetcode()!=0) {
                    ToastUtils.showShort(MainActivity.this,checkUpdateInfo.getMsg());
                    return;
                }
                if (checkUpdateInfo != null && !TextUtils.isEmpty(checkUpdateInfo.getVersion())) {
                    // Stored so that a later install-permission result can reuse it without
                    // another request.
                    updateInfo = checkUpdateInfo;
                    new VersionManager(MainActivity.this, new VersionManager.UpdateCallBack() {
                        @Override
                        public void back(String error) {
                            if (!error.equals("")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(MainActivity.this, R.string.download_apk_fail);
                                    }
                                });
                            }
                        }
                    }).update(checkUpdateInfo);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }


    /**
     * Fetches the user's details and caches the data under "user_detail_info", the key
     * setContentView checks. A non-zero retcode shows the server message; failures cache nothing,
     * so the next setContentView asks again.
     */
    public void userDetail() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userDetail( ),
                new BaseObserver<ReponseDataInfo<UserDetailInfo>>(this, false,false,false) {
                    @Override
                    public void onDispose(Disposable d) {

                    }
                    @Override
                    protected void onSuccees(ReponseDataInfo<UserDetailInfo> dataInfo) throws Exception {
                        if (dataInfo.getRetcode()!=0) {
                            ToastUtils.showShort(MainActivity.this, dataInfo.getMsg());
                            return;
                        }
                        // What is cached is the toString() of UserDetailInfo, not Gson JSON, so
                        // any reader depends on that class's toString format.
                        SPUtil.put(MainActivity.this, "user_detail_info", dataInfo.getData().toString());
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                    }
                });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // destroyConversation runs each time the activity stops, not only when it is destroyed.
        ConversationManagerKit.getInstance().destroyConversation();
    }
}
