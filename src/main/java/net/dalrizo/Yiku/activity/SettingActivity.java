/*
 * Shows the signed-in user's profile and account settings and sends each edit to the server. Every
 * change goes out as one RetrofitFactory API call run through NetApi.toSubscribe with a
 * BaseObserver, and a retcode of 0 counts as success. Image edits run in a fixed chain:
 * showSelectPic, a permission request, the PictureSelector result, getToken, uploadFirst, then
 * setAvatar or setCert, picked by the mSelectType value set beforehand. chooseSchool filters
 * schools by mProvsName, which the profile or the location picker sets. onActivityResult reuses
 * updateInfo, which checkUpgrade stores, and both logout rows confirm through one shared popup
 * that signs out of TUIKit and clears stored login data.
 */
package net.dalrizo.Yiku.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.contrarywind.view.AddressInfo;
import com.contrarywind.view.ChinaSchoolInfo;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.LoginActivityManager;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CheckUpdateInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.UpTokenInfo;
import net.dalrizo.Yiku.info.UserAccountInfo;
import net.dalrizo.Yiku.info.UserDetailInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.interfaces.ClickStringInterface;
import net.dalrizo.Yiku.update.VersionManager;
import net.dalrizo.Yiku.utils.AppUtils;
import net.dalrizo.Yiku.utils.GetJsibDataUtil;
import net.dalrizo.Yiku.utils.TimeUtils;
import net.dalrizo.Yiku.view.ChoosePhotoPopwindow;
import net.dalrizo.Yiku.view.CommonPopWindow;
import net.dalrizo.Yiku.view.EditNamePopWindow;
import net.dalrizo.Yiku.view.GlideEngine;
import net.dalrizo.Yiku.view.MineItemLayout;
import net.dalrizo.Yiku.view.PhonePopwindow;
import net.dalrizo.Yiku.view.UpdateAppPopwindow;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener for every row, so onClick must have a case for each view id
 * registered in setContentView. Pickers and popups are kept in fields and reused between taps.
 */
public class SettingActivity extends BaseMVPActivity implements View.OnClickListener {

    /**
     * Request code for the system screen that lets this app install packages. onActivityResult
     * matches it to resume the download.
     */
    private final static int REQUEST_INSTALL_PERMISSION = 1001;
    /**
     * Each MineItemLayout is one settings row, and its right side shows the current value that
     * server callbacks overwrite.
     */
    private MineItemLayout mSexLayout, mNameLayout, mAntLayout, mDesLayout, mAddressLayout,
            mBirthLayout, mLocalLayout, mSchoolLayout, mUpdateLayout, mCertLayout,
            mPhoneLayout, mExitLayout, mPrivacyLayout, mUserLayout, mBalanceLayout;
    private ImageView mIvHead;
    private TextView mTvLogout;
    /**
     * The sex, address and school pickers are built on first use and kept. The birthday picker is
     * rebuilt on every tap.
     */
    private OptionsPickerView mOpvSex, mOpvAddress, mOpvSchool;
    private TimePickerView mTpvBirth;
    /**
     * Labels from R.array.sexData. A label's position is the gender value that setGender sends, so
     * the array's order sets the mapping.
     */
    private List<String> sexData;
    /**
     * Cached chinaschool response. Only element 0 is read, and its provinces each hold a list of
     * universities.
     */
    private List<ChinaSchoolInfo> mSchoolInfo;
    /**
     * The exact list last handed to the school picker. The select listener indexes it with
     * options1, so it must be replaced whenever setPicker gets a new list.
     */
    private List<ChinaSchoolInfo.UnivsItem> mSchoolList;
    /**
     * Province name used as the school filter. It stays null until the profile has a city or the
     * location picker is used.
     */
    private String mProvsName;
    /**
     * editNickNamePopWindow is built with type 3 and feeds setNick. editNamePopWindow is built
     * with type 2 and feeds the introduction through setDesc.
     */
    private EditNamePopWindow editNickNamePopWindow, editNamePopWindow;
    private PhonePopwindow phonePopwindow;
    private ChoosePhotoPopwindow choosePhotoPopwindow;
    private CommonPopWindow commonPopWindow;
    private UpdateAppPopwindow updateAppPopwindow;
    /**
     * Last check result with a non-empty version. onActivityResult passes it to VersionManager
     * once install permission comes back.
     */
    private CheckUpdateInfo updateInfo;
    /**
     * Profile from the "info" extra, replaced by userDetail. It can be null, so every read checks
     * for that first.
     */
    private UserDetailInfo userDetailInfo;
    /**
     * Read by uploadFirst only after the upload finishes. With any value other than 1 or 2, the
     * file is uploaded but no profile field is updated.
     */
    private int mSelectType;//1头像2学生证
    /**
     * From the "type" extra, defaulting to 0. The balance row shows a toast only when it is 1.
     */
    private int mVerifying;

    @Override
    protected void initData() {
        // getParcelableExtra returns null when the caller passed no profile. setContentView then
        // leaves the rows as the layout draws them.
        userDetailInfo = getIntent().getParcelableExtra("info");
        mVerifying = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected IPresenter createPresenter() {
        // Both factories return null, so this screen builds no presenter and calls the API itself.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void setHeader() {
    }

    @Override
    protected void setContentView() {

        // Views must be bound before the listeners below are set and before the profile fills
        // them.
        mSexLayout = findViewById(R.id.mil_sex);
        mNameLayout = findViewById(R.id.mil_username);
        mAntLayout = findViewById(R.id.mil_ant);
        mDesLayout = findViewById(R.id.mil_introduction);
        mAddressLayout = findViewById(R.id.mil_address);
        mBirthLayout = findViewById(R.id.mil_birthday);
        mLocalLayout = findViewById(R.id.mil_local);
        mSchoolLayout = findViewById(R.id.mil_school);
        mIvHead = findViewById(R.id.iv_head);
        mTvLogout = findViewById(R.id.tv_logout);
        mUpdateLayout = findViewById(R.id.mil_update);
        mCertLayout = findViewById(R.id.mil_cert);
        mPhoneLayout = findViewById(R.id.mil_phone);
        mBalanceLayout = findViewById(R.id.mil_balance);
        mExitLayout = findViewById(R.id.mil_exit);
        mPrivacyLayout = findViewById(R.id.mil_privacy);
        mUserLayout = findViewById(R.id.mil_user);

        // Each registered view routes to onClick, which switches on the view id.
        mSexLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mAntLayout.setOnClickListener(this);
        mDesLayout.setOnClickListener(this);
        mBirthLayout.setOnClickListener(this);
        mLocalLayout.setOnClickListener(this);
        mSchoolLayout.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
        mTvLogout.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
        mCertLayout.setOnClickListener(this);
        mCertLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mExitLayout.setOnClickListener(this);
        mPrivacyLayout.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        mBalanceLayout.setOnClickListener(this);

        // Arrays.asList gives a fixed-size list backed by the resource array. It is only read.
        sexData = Arrays.asList(getResources().getStringArray(R.array.sexData));

        // The same version name is sent by checkUpgrade and compared by AppUtils.needUpdateV2.
        mUpdateLayout.setRightContent(AppUtils.getVerName(this));

        // Runs on every open. The balance row fills in when the response arrives, independent of
        // the profile below.
        userAccount();

        // With no profile passed in, nothing here refreshes these rows. userDetail runs only after
        // a student card is saved.
        if (userDetailInfo != null) {
            // CircleCrop draws the avatar as a circle. The same Glide call repeats in userDetail
            // and setAvatar.
            Glide.with(this).load(userDetailInfo.getAvatar()).apply(new RequestOptions().transform(new CircleCrop())).into(mIvHead);
            if (!TextUtils.isEmpty(userDetailInfo.getNickName())) {
                mNameLayout.setRightContent(userDetailInfo.getNickName());
            }
            if (!TextUtils.isEmpty(userDetailInfo.getShortDesc())) {
                mDesLayout.setRightContent(userDetailInfo.getShortDesc());
            }
            if (!TextUtils.isEmpty(userDetailInfo.getBirth())) {
                mBirthLayout.setRightContent(userDetailInfo.getBirth());
            }
            if (!TextUtils.isEmpty(userDetailInfo.getCollegeName())) {
                mSchoolLayout.setRightContent(userDetailInfo.getCollegeName());
            }
            if (!TextUtils.isEmpty(userDetailInfo.getCity())) {
                // Province and city are joined with no separator, for example "A省" + "B市" gives
                // "A省B市". mProvsName keeps only the province, and chooseSchool later uses it to
                // filter schools.
                mLocalLayout.setRightContent(userDetailInfo.getProvince()+userDetailInfo.getCity());
                mProvsName = userDetailInfo.getProvince();
            }
            // Passes the card URL to the row's image, possibly empty. The image-click handler
            // below decides between preview and upload from the same field.
            mCertLayout.setRightImage(userDetailInfo.getCert());
            // getGender is used as a string resource id, so the profile must carry a valid
            // resource id or getString throws Resources.NotFoundException.
            mSexLayout.setRightContent(getString(userDetailInfo.getGender()));
        }

        // Tapping the card image previews the stored card when userDetailInfo has one. Otherwise
        // it starts the same upload path as the row itself.
        mCertLayout.setmImageClickInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                if (userDetailInfo != null && !TextUtils.isEmpty(userDetailInfo.getCert())) {
                    //查看学生证
                    if (!TextUtils.isEmpty(userDetailInfo.getCert())) {
                        // openExternalPreview takes a list and a start index, so the single card
                        // URL is wrapped as a one-item list and shown from index 0.
                        List<LocalMedia> selectList = new ArrayList<>();
                        LocalMedia media = new LocalMedia();
                        media.setPath(userDetailInfo.getCert());
                        selectList.add(media);
                        PictureSelector.create(SettingActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(0, selectList);
                    }
                } else {
                    // Must be set before the chooser opens, because uploadFirst reads it only
                    // after the upload completes.
                    mSelectType = 2;
                    showSelectPic();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case handles one row. Ids with no case, such as the head image container, are
        // ignored.
        switch (v.getId()) {
            case R.id.mil_update:
                checkUpgrade();
                break;
            case R.id.mil_user:
                // Both legal rows open WebviewActivity with a page URL and a "type" extra: 1 for
                // this row and 2 for the privacy row.
                startActivity(new Intent(this, WebviewActivity.class)
                        .putExtra("url", "http://static-cdn.example/servicePrivacy.html")
                        .putExtra("type", 1));
                break;
            case R.id.mil_privacy:
                startActivity(new Intent(this, WebviewActivity.class)
                        .putExtra("url", "http://static-cdn.example/personPrivacy.html")
                        .putExtra("type", 2));
                break;
            case R.id.mil_exit:
                // Type 11 here and type 5 for the logout text both reach commonPopWindow. Its
                // confirm handler signs out in either case.
                commonPopWindow(11);
                break;
            case R.id.mil_phone:
                // Request code 3 links the grant to showPhonePopwindow through
                // @AfterPermissionGranted(3), so the call popup shows only after CALL_PHONE is
                // granted.
                EasyPermissions.requestPermissions(SettingActivity.this, getString(R.string.need_phone_permission),
                        3,
                        Manifest.permission.CALL_PHONE);
                break;
            case R.id.mil_balance:
                // For any other mVerifying value, tapping the balance row does nothing.
                if (mVerifying == 1) {
                    ToastUtils.showShort(this, R.string.get_balance);
                }
                break;
            // Registered for clicks but handled with no action.
            case R.id.mil_ant:
                break;
            case R.id.mil_cert:
                // Unlike a tap on the card image, a tap on this row always starts a new upload,
                // even when a card is already stored.
                mSelectType = 2;
                showSelectPic();
                break;
            case R.id.mil_sex:
                // Built once with sexData. The listener writes the label at once, and setGender
                // writes it again only when the server accepts.
                if (mOpvSex == null) {
                    mOpvSex = new OptionsPickerBuilder(SettingActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // Shown before the request returns. If the server rejects it, the row
                            // keeps the new label and a toast shows the server message.
                            mSexLayout.setRightContent(sexData.get(options1));
                            setGender(options1);
                        }
                    })
                            .setTitleText(getString(R.string.user_sex))
                            .setSubmitText(getString(R.string.permission_yes))
                            .build();
                    mOpvSex.setPicker(sexData);
                }
                mOpvSex.show();
                break;
            case R.id.mil_username:
                editNickName();
                break;
            case R.id.mil_introduction:
                showContent();
                break;
            case R.id.mil_address:
                startActivity(new Intent(SettingActivity.this, AddressListActivity.class));
                break;
            case R.id.mil_birthday:
                // A new picker on each tap, with no preset date, so it opens at the library's
                // default time.
                mTpvBirth = new TimePickerBuilder(SettingActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The picked day goes to TimeUtils.dateBirthChange as "yyyy-MM-dd"; the
                        // text shown and sent is what it returns.
                        String birth = TimeUtils.dateBirthChange(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date),SettingActivity.this);
                        mBirthLayout.setRightContent(birth);
                        setBirth(birth);
                    }
                })
                        .setTitleText(getString(R.string.user_birth))
                        .setSubmitText(getString(R.string.permission_yes))
                        .setCancelText(getString(R.string.cancel))
                        .build();
                mTpvBirth.show();
                break;
            case R.id.mil_local:
                if (mOpvAddress == null) {
                    // Loads address.json through GetJsibDataUtil and parses it with Gson. This
                    // happens only on the first tap, because the built picker is kept.
                    String json = new GetJsibDataUtil().getJson(SettingActivity.this, "address.json");
                    AddressInfo info = new Gson().fromJson(json, AddressInfo.class);
                    List<AddressInfo.AddressItem> data1 = new ArrayList<>();
                    List<List<AddressInfo.AddressItem>> data2 = new ArrayList<>();
                    // Turns the tree into two levels for a linked picker. data1 holds provinces
                    // and data2.get(i) holds the children of province i. Picking options1 = 2 and
                    // option2 = 0 therefore means the first child of the third province.
                    for (int i = 0; i < info.getData().size(); i++) {
                        data1.add(info.getData().get(i));
                        List<AddressInfo.AddressItem> item = new ArrayList<>();
                        for (int j = 0; j < info.getData().get(i).getChildren().size(); j++) {
                            item.add(info.getData().get(i).getChildren().get(j));
                        }
                        data2.add(item);
                    }
                    mOpvAddress = new OptionsPickerBuilder(SettingActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // The empty string between the names joins province and city directly,
                            // the same shape setContentView builds from the profile.
                            mLocalLayout.setRightContent(data1.get(options1).getName() + "" + data2.get(options1).get(option2).getName());
                            setLocation(data1.get(options1), data2.get(options1).get(option2));
                            // Updated so the next chooseSchool call filters by the newly picked
                            // province, even before setLocation's response arrives.
                            mProvsName = data1.get(options1).getName();
                        }
                    })
                            .setTitleText(getString(R.string.user_address))
                            .setSubmitText(getString(R.string.permission_yes))
                            .build();
                    mOpvAddress.setPicker(data1, data2);
                }
                mOpvAddress.show();
                break;
            case R.id.mil_school:
                // A location must be set first, because chooseSchool filters schools with
                // mProvsName.contains(...) and a null mProvsName would throw.
                if (TextUtils.isEmpty(mLocalLayout.getRightContent())) {
                    ToastUtils.showShort(this, R.string.please_set_local);
                } else {
                    chooseSchool();
                }
                break;
            case R.id.tv_logout:
                commonPopWindow(5);
                break;
            case R.id.iv_head:
                mSelectType = 1;
                showSelectPic();
                break;
        }
    }

    public void userDetail() {
        // Reloads the profile and rewrites the avatar and text rows. It does not touch mProvsName
        // or the card image, which the caller sets itself.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userDetail(), new BaseObserver<ReponseDataInfo<UserDetailInfo>>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseDataInfo<UserDetailInfo> info) throws Exception {
                if (info.getRetcode() == 0) {
                    userDetailInfo = info.getData();
                    if (userDetailInfo != null) {
                        Glide.with(SettingActivity.this).load(userDetailInfo.getAvatar()).apply(new RequestOptions().transform(new CircleCrop())).into(mIvHead);
                        if (!TextUtils.isEmpty(userDetailInfo.getNickName())) {
                            mNameLayout.setRightContent(userDetailInfo.getNickName());
                        }
                        if (!TextUtils.isEmpty(userDetailInfo.getShortDesc())) {
                            mDesLayout.setRightContent(userDetailInfo.getShortDesc());
                        }
                        if (!TextUtils.isEmpty(userDetailInfo.getBirth())) {
                            mBirthLayout.setRightContent(userDetailInfo.getBirth());
                        }
                        if (!TextUtils.isEmpty(userDetailInfo.getCollegeName())) {
                            mSchoolLayout.setRightContent(userDetailInfo.getCollegeName());
                        }
                        if (!TextUtils.isEmpty(userDetailInfo.getCity())) {
                            mLocalLayout.setRightContent(userDetailInfo.getProvince()+userDetailInfo.getCity());
                        }
                        mSexLayout.setRightContent(getString(userDetailInfo.getGender()));
                    }
                } else {
                    // A non-zero retcode shows the server message. Network failures reach the
                    // empty onFailure and show nothing.
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * The popup's content, force flag and click handler are set only when it is first built. Later
     * calls reshow that same popup without applying the new info.
     */
    private void setUpdateApp(CheckUpdateInfo info) {
        if (updateAppPopwindow != null) {
            updateAppPopwindow.showAtLocation(mUpdateLayout, Gravity.CENTER, 0, 0);
        } else {
            updateAppPopwindow = new UpdateAppPopwindow(SettingActivity.this);
            updateAppPopwindow.showAtLocation(mUpdateLayout, Gravity.CENTER, 0, 0);

            updateAppPopwindow.setContent(info.getDesc());
            updateAppPopwindow.setForce(info.isForce());
            updateAppPopwindow.setClickInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    // From API 26 the app needs per-app permission to install packages. Without
                    // it, the settings screen for this package opens, and onActivityResult resumes
                    // with updateInfo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //8.0
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                        } else {
                            // VersionManager.update downloads with the given info. A non-empty
                            // msgCode means the download failed, and the toast is posted through
                            // runOnUiThread so it runs on the UI thread whichever thread calls
                            // back.
                            new VersionManager(SettingActivity.this, new VersionManager.UpdateCallBack() {
                                @Override
                                public void back(String msgCode) {
                                    if (!msgCode.equals("")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShort(SettingActivity.this, R.string.download_apk_fail);
                                            }
                                        });
                                    }
                                }
                            }).update(info);
                        }
                    } else {
                        // Below API 26 no per-app install permission exists, so the download
                        // starts directly.
                        new VersionManager(SettingActivity.this, new VersionManager.UpdateCallBack() {
                            @Override
                            public void back(String msgCode) {
                                if (!msgCode.equals("")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(SettingActivity.this, R.string.download_apk_fail);
                                        }
                                    });
                                }
                            }
                        }).update(info);
                    }
                }
            });
        }
    }

    /**
     * Sends the current version name to the server. The reply decides between the update popup and
     * a "latest version" toast.
     */
    public void checkUpgrade() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().checkupgrade("checkupgrade", 0, AppUtils.getVerName(this)),
                new BaseObserver<CheckUpdateInfo>(this, false, false, false) {
                    @Override
                    protected void onSuccees(CheckUpdateInfo info) throws Exception {
                        // Retcode 0 with a version: needUpdateV2(current, latest) returning true
                        // opens the popup. A false result, or an empty version, shows new_version
                        // instead.
                        if (info.getRetcode() == 0) {
                            if (info != null && !TextUtils.isEmpty(info.getVersion())) {
                                // Stored before the popup opens, because the install-permission
                                // detour loses the local info and onActivityResult reads this
                                // field.
                                updateInfo = info;
                                String latestVersion = info.getVersion();
                                if (AppUtils.needUpdateV2(AppUtils.getVerName(SettingActivity.this), latestVersion)) {
                                    setUpdateApp(info);
                                } else {
                                    ToastUtils.showShort(SettingActivity.this, R.string.new_version);
                                }
                            } else {
                                ToastUtils.showShort(SettingActivity.this, R.string.new_version);
                            }
                        } else {
                            ToastUtils.showShort(SettingActivity.this, info.getMsg());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {

                    }

                    @Override
                    public void onDispose(Disposable d) {

                    }
                });
    }

    /**
     * The popup is built once. Later calls only change its type with setType and reshow it. The
     * confirm handler is attached at build time and does not read the type, so every confirm logs
     * out.
     */
    private void commonPopWindow(int type) {
        if (commonPopWindow != null) {
            commonPopWindow.setType(type);
            commonPopWindow.showAtLocation(mTvLogout, Gravity.CENTER, 0, 0);
        } else {
            commonPopWindow = new CommonPopWindow(SettingActivity.this, type);
            commonPopWindow.showAtLocation(mTvLogout, Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    // Local state is cleared only in onSuccess. If TUIKit logout fails, onError
                    // does nothing and the user stays on this screen still logged in.
                    TUIKit.logout(new IUIKitCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            // LoginActivity is started first, then every activity tracked by
                            // LoginActivityManager is cleared and this one finishes.
                            startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                            LoginActivityManager.getInstance().clearAll();
                            // The stored session keys are overwritten with empty strings, not
                            // removed.
                            SPUtil.put(SettingActivity.this, "login_info", "");
                            SPUtil.put(SettingActivity.this, "has_sessionId", "");
                            SPUtil.put(SettingActivity.this, "school", "");
                            SPUtil.put(SettingActivity.this, "user_detail_info", "");
                            finish();
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Shared by the avatar and the student card. The chooser is built with type 1, and a click
     * type of 1 opens the gallery while any other value opens the camera.
     */
    private void showSelectPic() {
        if (choosePhotoPopwindow != null) {
            choosePhotoPopwindow.showAtLocation(mIvHead, Gravity.BOTTOM, 0, 0);
        } else {
            choosePhotoPopwindow = new ChoosePhotoPopwindow(this, 1);
            choosePhotoPopwindow.showAtLocation(mIvHead, Gravity.BOTTOM, 0, 0);
            choosePhotoPopwindow.setClickBack(new ChoosePhotoPopwindow.ClickBack() {
                @Override
                public void click(int type) {
                    if (type == 1) {
                        //相册
                        openGallery();
                    } else {
                        //拍照
                        openCamera();
                    }
                }
            });
        }
    }

    @AfterPermissionGranted(3)
    private void showPhonePopwindow() {
        if (phonePopwindow != null) {
            phonePopwindow.showAtLocation(mTvLogout, Gravity.BOTTOM, 0, 0);
        } else {
            phonePopwindow = new PhonePopwindow(this, "000-00000000");
            phonePopwindow.showAtLocation(mTvLogout, Gravity.BOTTOM, 0, 0);
            phonePopwindow.setClickBack(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:000-00000000");
                    intent.setData(data);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Request code 1 matches @AfterPermissionGranted(1) on openGalleryFinally. When the
        // permissions are already held, EasyPermissions runs that method right away.
        EasyPermissions.requestPermissions(SettingActivity.this, getString(R.string.need_permission),
                1,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 拍照
     */
    private void openCamera() {
        // Request code 2 matches openCameraFinally and adds CAMERA to the storage permissions.
        EasyPermissions.requestPermissions(SettingActivity.this, getString(R.string.need_permission_camera),
                2,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @AfterPermissionGranted(1)
    private void openGalleryFinally() {
        // Only images are offered, and compress(true) makes the library fill getCompressPath. Only
        // the first result is uploaded, and an empty or null list does nothing.
        PictureSelector.create(SettingActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .compress(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 结果回调
                        if (result == null || result.size() == 0) {
                            return;
                        } else {
                            getToken(result.get(0).getCompressPath());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * 拍照并且压缩
     */
    @AfterPermissionGranted(2)
    private void openCameraFinally() {
        // The same flow as the gallery, but from the camera. The compressed path of the first
        // photo goes to getToken.
        PictureSelector.create(SettingActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .compress(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 结果回调
                        if (result == null || result.size() == 0) {
                            return;
                        } else {
                            getToken(result.get(0).getCompressPath());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Takes any picked image path, so the student card also goes through this method.
     */
    private void getToken(final String imagePath) {
        // Each upload fetches a fresh token first. Retcode 0 passes the token string to
        // uploadFirst, otherwise the server message is shown.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getuploadtoken(), new BaseObserver<UpTokenInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(UpTokenInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    uploadFirst(imagePath, info.getData());
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    //上传图片
    private void uploadFirst(String imagePath, String token) {
        // Passing a null key lets the storage service name the file. That name comes back in res
        // under "key" and is read after completion.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(imagePath, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // A failed upload ends here without a message. optString returns an empty string
                // when the key is missing, which would leave only the base address.
                if (info.isOK()) {
                    if (mSelectType == 1) {
                        // The stored URL is the fixed CDN base followed by the returned key. For a
                        // key "a1.jpg" the avatar becomes that base plus "a1.jpg".
                        setAvatar("http://static-cdn.example/" + res.optString("key"));
                    } else if (mSelectType == 2) {
                        setCert("http://static-cdn.example/" + res.optString("key"));
                    }
                }
            }
        }, null);
    }

    /**
     * 设置头像
     */
    private void setAvatar(final String avatar) {
        // The server is updated first. Only after retcode 0 is the new image drawn and the IM
        // profile synced.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setAvatar(avatar), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    ToastUtils.showShort(SettingActivity.this, R.string.operate_success);
                    Glide.with(SettingActivity.this).load(avatar).apply(new RequestOptions().transform(new CircleCrop())).into(mIvHead);
                    //同步im中的头像
                    V2TIMUserFullInfo userInfo = new V2TIMUserFullInfo();
                    // An empty avatar leaves the face URL unset, so setSelfInfo changes nothing on
                    // the IM side.
                    if (!TextUtils.isEmpty(avatar)) {
                        userInfo.setFaceUrl(avatar);
                    }
                    // On IM success the TUIKit general config gets the same URL, so chat screens
                    // use the new face. IM errors are ignored.
                    V2TIMManager.getInstance().setSelfInfo(userInfo, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            TUIKitConfigs configs = TUIKitConfigs.getConfigs();
                            configs.getGeneralConfig().setUserFaceUrl(avatar);
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * 学生证
     */
    private void setCert(final String cert) {
        // Saves the uploaded card URL on the server. On success it updates the row image and
        // reloads the profile.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setCert(cert), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    ToastUtils.showShort(SettingActivity.this, R.string.operate_success);
                    // Reloading the profile stores the new card URL, so the next tap on the image
                    // previews it instead of uploading again.
                    mCertLayout.setRightImage(cert);
                    userDetail();
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * 展示个人介绍
     */
    private void showContent() {
        // Reuses one popup, built with type 2. Empty input is dropped, and anything else is shown
        // in the row before the request and again after it succeeds.
        if (editNamePopWindow != null) {
            editNamePopWindow.showAtLocation(mIvHead, Gravity.CENTER, 0, 0);
        } else {
            editNamePopWindow = new EditNamePopWindow(this, 2);
            editNamePopWindow.showAtLocation(mIvHead, Gravity.CENTER, 0, 0);
            editNamePopWindow.setClickStringInterface(new ClickStringInterface() {
                @Override
                public void setOnClick(String desc) {
                    if (TextUtils.isEmpty(desc)) {
                        return;
                    } else {
                        mDesLayout.setRightContent(desc);
                        setDesc(desc);
                    }
                }
            });
        }
    }

    /**
     * 设置简介
     */
    private void setDesc(final String desc) {
        // Sends the introduction. A failure leaves the text already placed in the row by
        // showContent.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setDesc(desc), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    ToastUtils.showShort(SettingActivity.this, R.string.operate_success);
                    mDesLayout.setRightContent(desc);
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * 获取学校列表
     */
    private void chooseSchool() {
        // Three paths. With cached data and a built picker, the list is refiltered. With cached
        // data but no picker, the picker is built. With no cache, the list is fetched, cached, and
        // the picker built in the callback. Each path then shows the picker.
        if (mSchoolInfo != null) {
            if (mOpvSchool == null) {
                List<ChinaSchoolInfo.UnivsItem> data = new ArrayList<>();
                for (int i = 0; i < mSchoolInfo.get(0).getProvs().size(); i++) {
                    // Keeps a province's universities when mProvsName contains the entry's name. A
                    // profile name "X省" matches an entry "X", and when nothing matches the picker
                    // list is empty.
                    if (mProvsName.contains(mSchoolInfo.get(0).getProvs().get(i).getName())) {
                        data.addAll(mSchoolInfo.get(0).getProvs().get(i).getUnivs());
                    }
                }
                mOpvSchool = new OptionsPickerBuilder(SettingActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        mSchoolLayout.setRightContent(mSchoolList.get(options1).getName());
                        setCollege(mSchoolList.get(options1));
                    }
                })
                        .setTitleText(getString(R.string.choose_school))
                        .setSubmitText(getString(R.string.permission_yes))
                        .build();
                // Set together with setPicker, so an index from the listener always points into
                // the list on screen.
                mSchoolList = data;
                mOpvSchool.setPicker(data);
            } else {
                // Refiltered on every open because mProvsName can change after the picker was
                // built, for example after a new location is picked.
                List<ChinaSchoolInfo.UnivsItem> list = new ArrayList<>();
                for (int i = 0; i < mSchoolInfo.get(0).getProvs().size(); i++) {
                    if (mProvsName.contains(mSchoolInfo.get(0).getProvs().get(i).getName())) {
                        list.addAll(mSchoolInfo.get(0).getProvs().get(i).getUnivs());
                    }
                }
                mSchoolList = list;
                mOpvSchool.setPicker(list);
            }
            mOpvSchool.show();
        } else {
            // The first call fetches the full school list. Later calls filter the cached copy
            // without a request.
            NetApi.toSubscribe(RetrofitFactory.getInstance().API().chinaschool(), new BaseObserver<List<ChinaSchoolInfo>>(this, false, false, false) {
                @Override
                protected void onSuccees(List<ChinaSchoolInfo> info) throws Exception {
                    mSchoolInfo = info;
                    if (mOpvSchool == null) {
                        List<ChinaSchoolInfo.UnivsItem> list = new ArrayList<>();
                        for (int i = 0; i < info.get(0).getProvs().size(); i++) {
                            if (mProvsName.contains(info.get(0).getProvs().get(i).getName())) {
                                list.addAll(info.get(0).getProvs().get(i).getUnivs());
                            }
                        }
                        mOpvSchool = new OptionsPickerBuilder(SettingActivity.this, new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                mSchoolLayout.setRightContent(mSchoolList.get(options1).getName());
                                setCollege(mSchoolList.get(options1));
                            }
                        })
                                .setTitleText(getString(R.string.choose_school))
                                .setSubmitText(getString(R.string.permission_yes))
                                .build();
                        mSchoolList = list;
                        mOpvSchool.setPicker(list);
                    }
                    mOpvSchool.show();
                }

                @Override
                protected void onFailure(Throwable e) throws Exception {

                }

                @Override
                public void onDispose(Disposable d) {

                }
            });
        }
    }

    /**
     * 同步大学数据
     */
    private void setCollege(final ChinaSchoolInfo.UnivsItem college) {
        // Only the id and name are real values, and the other three fields are sent as empty
        // strings. The + "" turns the id into a string and would turn a null name into "null".
        Map<String, String> map = new HashMap<>();
        map.put("college_id", college.getId() + "");
        map.put("college_name", college.getName() + "");
        map.put("depart_name", "");
        map.put("college_date", "");
        map.put("edu", "");
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setCollege(map), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    ToastUtils.showShort(SettingActivity.this, R.string.operate_success);
                    mSchoolLayout.setRightContent(college.getName());
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * Sends the picker index as the gender. Picking the second entry sends 1, and on success the
     * row shows sexData.get(1).
     */
    private void setGender(final int options1) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setGender(options1), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    ToastUtils.showShort(SettingActivity.this, R.string.edit_success);
                    mSexLayout.setRightContent(sexData.get(options1));
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * Sends the text that dateBirthChange produced, the same string the row already shows.
     */
    private void setBirth(final String birth) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setBirth(birth), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    ToastUtils.showShort(SettingActivity.this, R.string.edit_success);
                    mBirthLayout.setRightContent(birth);
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * Province and city ids and names come from the two picked items. The + "" turns each one into
     * a string for the request map.
     */
    private void setLocation(AddressInfo.AddressItem item1, AddressInfo.AddressItem item2) {
        Map<String, String> map = new HashMap<>();
        map.put("province_id", "" + item1.getId());
        map.put("province", "" + item1.getName());
        map.put("city_id", "" + item2.getId());
        map.put("city", "" + item2.getName());
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setLocation(map), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                // The row and mProvsName were already updated in the picker listener, so success
                // only shows a toast.
                if (info.getRetcode() == 0) {
                    ToastUtils.showShort(SettingActivity.this, R.string.edit_success);
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * 修改用户名
     */
    private void editNickName() {
        // Reuses one popup, built with type 3. The entered text goes to setNick as is, including
        // an empty string.
        if (editNickNamePopWindow != null) {
            editNickNamePopWindow.showAtLocation(mIvHead, Gravity.CENTER, 0, 0);
        } else {
            editNickNamePopWindow = new EditNamePopWindow(this, 3);
            editNickNamePopWindow.showAtLocation(mIvHead, Gravity.CENTER, 0, 0);
            editNickNamePopWindow.setClickStringInterface(new ClickStringInterface() {
                @Override
                public void setOnClick(String nickName) {
                    setNick(nickName);
                }
            });
        }
    }

    /**
     * The row changes only after retcode 0. The IM nickname and the TUIKit config follow, and an
     * IM error leaves them unchanged.
     */
    private void setNick(final String nickName) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().setNick(nickName), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() == 0) {
                    mNameLayout.setRightContent(nickName);
                    //同步im中的名字
                    V2TIMUserFullInfo userInfo = new V2TIMUserFullInfo();
                    userInfo.setNickname(nickName);
                    V2TIMManager.getInstance().setSelfInfo(userInfo, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            TUIKitConfigs configs = TUIKitConfigs.getConfigs();
                            configs.getGeneralConfig().setUserNickname(nickName);
                        }

                        @Override
                        public void onError(int i, String s) {
                        }
                    });
                    ToastUtils.showShort(SettingActivity.this, R.string.operate_success);
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * 资产情况
     */
    public void userAccount() {
        // Shows the score followed by the trust_code string. A score of 120 displays as "120" plus
        // that suffix.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userAccount(), new BaseObserver<ReponseDataInfo<UserAccountInfo>>(this, false, false, false) {
            @Override
            protected void onSuccees(ReponseDataInfo<UserAccountInfo> info) throws Exception {
                if (info.getRetcode() == 0) {
                    mBalanceLayout.setRightContent(info.getData().getScore() + getString(R.string.trust_code));
                } else {
                    ToastUtils.showShort(SettingActivity.this, info.getMsg());
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }

            @Override
            public void onDispose(Disposable d) {

            }
        });
    }

    /**
     * Each back key-down finishes with RESULT_OK instead of the default back handling. Returning
     * false reports the event as not consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                setResult(RESULT_OK);
                finish();
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs only when the install-permission screen returns with RESULT_OK. updateInfo was
        // saved by checkUpgrade before setUpdateApp ran.
        if (resultCode == RESULT_OK && requestCode == REQUEST_INSTALL_PERMISSION) {
            // Resumes the download that setUpdateApp deferred, using the stored check result. A
            // non-empty msgCode shows the failure toast on the UI thread.
            new VersionManager(this, new VersionManager.UpdateCallBack() {
                @Override
                public void back(String msgCode) {
                    if (!msgCode.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(SettingActivity.this, R.string.download_apk_fail);
                            }
                        });
                    }
                }
            }).update(updateInfo);
        }
    }
}
