/*
 * Lets the user compose a post from text, up to ten pictures or videos, a visibility choice and
 * the current city, and then publishes it. Picked media come from PictureSelector once storage and
 * camera permissions are granted, and they show in a horizontal GridImageAdapter list. On confirm,
 * the selection is copied into imageList, an upload token is fetched, and every item is handed to
 * Qiniu's UploadManager without waiting for the others. Each completion callback adds its result
 * to shared state (mQiNiuList, videoUrl, images). Once the results cover the whole selection, the
 * picture URLs are written as a JSON array and momentAdd sends the post, finishing the activity on
 * success.
 */
package net.dalrizo.Yiku.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.CommonLoadingDialog;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.GridImageAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.BannerInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.UpTokenInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;
import net.dalrizo.Yiku.view.ChooseTypePopwindow;
import net.dalrizo.Yiku.view.GlideEngine;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click handler for cancel, confirm and the visibility selector, and as the
 * continuous location listener that onDestroy unregisters.
 */
public class NotesOneselfActivity extends BaseMVPActivity implements View.OnClickListener, TencentLocationListener {
    private EditText mEtContent;
    private TextView mTvCancel, mTvConfirm, mTvMore,mTvLocal;
    /**
     * URL of the uploaded video, set by an upload callback; the picker allows one video, and
     * whether this is set changes the completion count in uploadImages.
     */
    private String videoUrl;
    private RecyclerView mRvImage;
    private GridImageAdapter mAdapter;
    /**
     * JSON array text of picture URLs, built as "[", then quoted comma-separated URLs, then "]",
     * for example ["u1","u2"]; it is emptied before each upload round.
     */
    private StringBuffer images = new StringBuffer();
    private TencentLocationRequest locationRequest;
    /**
     * Snapshot of the adapter's selection taken on confirm; upload indexes are positions in this
     * list, and the adapter starts with this same list as its data.
     */
    private List<LocalMedia> imageList = new ArrayList<>();
    /**
     * Uploaded picture URLs in the order their callbacks arrive, each tagged through setType with
     * its selection index, and sorted before the JSON is built.
     */
    private List<BannerInfo> mQiNiuList = new ArrayList<>();


    /**
     * No presenter or view is supplied; every network call here goes straight through NetApi and
     * RetrofitFactory.
     */
    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notes_oneself;
    }

    @Override
    protected void initData() {

    }

    /**
     * Binds the views, starts the location requests and sets up the media list with its preview
     * and add-picture handlers.
     */
    @Override
    protected void setContentView() {
        mRvImage = findViewById(R.id.rv_image);
        mEtContent = findViewById(R.id.et_content);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mTvMore = findViewById(R.id.tv_more);
        mTvLocal = findViewById(R.id.tv_local);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mTvMore.setOnClickListener(this);
        mTvMore.setText(Html.fromHtml(getString(R.string.two_text_999999_f97306)));


        locationRequest = TencentLocationRequest.create();
        // Sets continuous updates every 20 seconds for the listener registered below, until
        // onDestroy removes it. This activity's own listener callbacks do nothing with those
        // updates.
        locationRequest.setInterval(20 * 1000).setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(NotesOneselfActivity.this);
        // A return of 0 means the listener was registered; any other code is only logged, and the
        // label still fills because the city comes from the single fix below.
        int error = locationManager.requestLocationUpdates(locationRequest, NotesOneselfActivity.this);
        if (error == 0) {
            Log.v("this", "注册位置监听器成功！");
        } else {
            Log.v("this", "注册位置监听器失败！");
        }
        // Asks once for a fresh fix delivered on the main looper, so the callback can write to
        // mTvLocal directly; the city name becomes the label and the tag keeps a city-level code.
        locationManager.requestSingleFreshLocation(locationRequest, new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
                mTvLocal.setText(tencentLocation.getCity());
                if(!TextUtils.isEmpty(tencentLocation.getCityCode())){
                    // Keeps the first four characters and appends "00", so "110105" becomes "1101"
                    // + "00" = "110100"; substring needs the code to hold at least four
                    // characters.
                    mTvLocal.setTag(tencentLocation.getCityCode().substring(0,4) + "00");
                }
            }

            @Override
            public void onStatusUpdate(String s, int i, String s1) {

            }
        }, getMainLooper());


        mTvMore.setText(Html.fromHtml(getString(R.string.two_text_999999_f97306)));
        mTvMore.setSelected(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvImage.setLayoutManager(linearLayoutManager);
        // The adapter uses imageList as its backing list until a picker result replaces it through
        // setList.
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        mAdapter.setList(imageList);
        mRvImage.setAdapter(mAdapter);
        // Ten matches maxSelectNum in openGalleryFinally.
        mAdapter.setSelectMax(10);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the adapter's current data, which after a picker result is the picker's
                // list rather than imageList.
                List<LocalMedia> selectList = mAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    // A video plays in the external player, preferring the Android Q sandbox copy
                    // path when the picker made one; a picture opens in the multi-image preview at
                    // the tapped position.
                    if (mimeType == PictureConfig.TYPE_VIDEO) {
                        //预览视频
                        PictureSelector.create(NotesOneselfActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .externalPictureVideo(!TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getAndroidQToPath() : media.getPath());
                    } else {
                        //预览图片
                        PictureSelector.create(NotesOneselfActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);
                    }

                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                // Publishing starts with the token request; the post itself goes out only after
                // the upload callbacks cover the selection.
                getToken();
                break;
            case R.id.tv_more:
                showChooseType();
                break;
        }
    }

    /**
     * Requires at least one selected item, then fetches an upload token and starts one upload per
     * item.
     */
    private void getToken() {
        //先获取七牛Token
        imageList.clear();
        // Clearing and refilling keeps imageList the same object while matching the adapter's
        // order, so the indexes passed to uploadImages line up with what the user sees.
        imageList.addAll(mAdapter.getData());
        if (imageList.size() == 0) {
            ToastUtils.showShort(NotesOneselfActivity.this, R.string.please_choose_image);
            return;
        }
        NetApi.toSubscribe(RetrofitFactory.getInstance()
                        .API()
                        .getuploadtoken(),
                new BaseObserver<UpTokenInfo>(NotesOneselfActivity.this, false, false, false) {
                    @Override
                    protected void onSuccees(UpTokenInfo info) throws Exception {
                        // Only retcode 0 counts as success; any other code shows the server's
                        // message and nothing is uploaded.
                        if (info.getRetcode() == 0) {
                            // The dialog stays up until all uploads have come back or one of them
                            // fails.
                            CommonLoadingDialog.getInstance().show(NotesOneselfActivity.this);
                            // Clears the results of any earlier attempt so a repeated confirm does
                            // not append onto an old array, old URLs or an old video.
                            images.setLength(0);
                            mQiNiuList.clear();
                            videoUrl = null;
                            //开始循环上传图片
                            images.append("[");
                            // Each call returns at once and its result arrives later in any order,
                            // which is why every upload carries its index.
                            for (int i = 0; i < imageList.size(); i++) {
                                uploadImages(info.getData(), i);
                            }
                        } else {
                            ToastUtils.showShort(NotesOneselfActivity.this, info.getMsg());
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

    /**
     * Uploads item index of imageList with the shared token, and in its callback records the
     * resulting URL and checks whether the whole selection is done.
     */
    private void uploadImages(String token, int index) {
        Map<String, String> params = new HashMap<String, String>();
        // Sent as a custom upload variable and read back from the response as x:index, so a
        // callback can tell which item it belongs to even when completions arrive out of order.
        params.put("x:index", index + "");
        LocalMedia media = imageList.get(index);
        // Picks the file to send: a cropped, uncompressed item uses the crop path; an
        // uncompressed, uncropped item uses the real path; any compressed item uses the compress
        // path, for example isCut=true and isCompressed=true gives getCompressPath().
        String path = (media.isCut() && !media.isCompressed()) ? media.getCutPath() : ((!media.isCompressed() && !(media.isCut()
                && media.isCompressed())) ? media.getRealPath() : media.getCompressPath());
        UploadManager uploadManager = new UploadManager();
        // A null key leaves the stored name to the token's policy; the stored key comes back in
        // res and is appended to the CDN prefix.
        uploadManager.put(path, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                //res包含hash、key等信息，具体字段取决于上传策略的设置
                if (info.isOK()) {
                    // optInt yields 0 if the response lacks x:index.
                    int index = res.optInt("x:index");
                    // The video check uses the media captured for this call, not the returned
                    // index.
                    if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        videoUrl = "http://cdn.example/" + res.optString("key");
                    } else {
                        BannerInfo bannerInfo = new BannerInfo();
                        bannerInfo.setType(index);
                        bannerInfo.setUrl("http://cdn.example/" + res.optString("key"));
                        mQiNiuList.add(bannerInfo);
                    }

                    //判断所有图片是否上传完成
                    if (mQiNiuList.size() == imageList.size() || (!TextUtils.isEmpty(videoUrl) && mQiNiuList.size() == imageList.size() - 1)) {
                        // Orders by BannerInfo's own comparison; each entry's type holds its
                        // selection index.
                        Collections.sort(mQiNiuList);
                        for (int i = 0; i < mQiNiuList.size(); i++) {
                            images.append("\"").append(mQiNiuList.get(i).getUrl()).append("\"").append(",");
                        }
                        // Drops the trailing comma; when only a video was uploaded the buffer is
                        // just "[", so nothing is removed and the result becomes "[]".
                        if (images.length() > 1) {
                            images.deleteCharAt(images.length() - 1);
                        }
                        images.append("]");
                        // Hides the loading dialog before the publish request. A failed upload
                        // never reaches this point; it hides the dialog and shows its error below.
                        CommonLoadingDialog.getInstance().dismiss();
                        momentAdd();
                    }
                } else {
                    // A failed item hides the dialog and shows the SDK error; the remaining
                    // callbacks can still arrive, but this item never adds to the counts.
                    CommonLoadingDialog.getInstance().dismiss();
                    ToastUtils.showShort(NotesOneselfActivity.this, info.error);
                }
            }
        }, new UploadOptions(params, null, false,
                null, null));
    }

    /**
     * Created on the first tap of the visibility selector and reused afterwards.
     */
    private ChooseTypePopwindow chooseTypePopwindow;

    private void showChooseType() {
        // Later taps show the same popup with its existing click handler, so the option strings
        // load only once.
        if (chooseTypePopwindow != null) {
            chooseTypePopwindow.showAtLocation(mTvMore, Gravity.BOTTOM, 0, 0);
        } else {
            List<String>  strings = Arrays.asList(getResources().getStringArray(R.array.openType));
            chooseTypePopwindow = new ChooseTypePopwindow(NotesOneselfActivity.this);
            chooseTypePopwindow.showAtLocation(mTvMore, Gravity.BOTTOM, 0, 0);
            chooseTypePopwindow.setmData(strings);
            chooseTypePopwindow.setClickTypeInterface(new ClickInterface() {
                @Override
                public void setOnClick(int type) {
                    // The chosen position becomes the tag that momentAdd sends as opentype;
                    // choosing the second entry, for example, stores 1.
                    mTvMore.setTag(type);
                    mTvMore.setText(Html.fromHtml(getString(R.string.two_text_999999_f97306_note,strings.get(type))));
                }
            });
        }
    }

    /**
     * Builds the post parameters from the text, location, visibility tag and uploaded media, and
     * sends them; it runs only if at least one of text, video or pictures is present.
     */
    private void momentAdd() {
        // When reached from uploadImages, images holds at least "[]", so this check passes there.
        if (!TextUtils.isEmpty(mEtContent.getText()) || !TextUtils.isEmpty(videoUrl)
                || !TextUtils.isEmpty(images.toString())) {
            Map<String, String> params = new HashMap<>();
            // Before any popup choice the tag is null, which the concatenation turns into the text
            // "null".
            params.put("opentype", mTvMore.getTag() + "");
            if (!TextUtils.isEmpty(mEtContent.getText()))
                params.put("content", mEtContent.getText().toString());
            params.put("cityname",mTvLocal.getText().toString());
            // The tag exists only after the single location fix reported a city code; without it
            // no cityid is sent.
            if (mTvLocal.getTag() != null) params.put("cityid",mTvLocal.getTag().toString());
            if (!TextUtils.isEmpty(videoUrl)) params.put("video", videoUrl);
            // The pictures go as the JSON array text built in uploadImages, not as separate
            // fields.
            if (!TextUtils.isEmpty(images.toString())) params.put("pics", images.toString());
            NetApi.toSubscribe(RetrofitFactory.getInstance()
                            .API()
                            .momentAdd(params),
                    new BaseObserver<ReponseInfo>(NotesOneselfActivity.this, false, false, false) {
                        @Override
                        protected void onSuccees(ReponseInfo info) throws Exception {
                            // Only retcode 0 finishes the activity; otherwise the user stays on
                            // the screen with the server's message.
                            if (info.getRetcode() == 0) {
                                ToastUtils.showShort(NotesOneselfActivity.this, R.string.publish_success);
                                finish();
                            } else {
                                ToastUtils.showShort(NotesOneselfActivity.this, info.getMsg());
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
    }


    /**
     * Being static, it holds no reference to the activity, and it reaches the adapter only through
     * a weak reference, so a late picker result cannot keep either in memory.
     */
    private static class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<GridImageAdapter> mAdapterWeakReference;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            // If the adapter has already been collected, the result is dropped.
            if (mAdapterWeakReference.get() != null) {
                // Replaces the list rather than appending, because selectionData passes the
                // current items into the picker, so the result is the whole new selection.
                mAdapterWeakReference.get().setList(result);
                mAdapterWeakReference.get().notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {

        }
    }


    /**
     * Tapping the adapter's add cell starts the permission request that leads to the picker.
     */
    private final GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            openGallery();
        }
    };

    private void openGallery() {
        // Request code 1 ties this request to openGalleryFinally, which EasyPermissions calls once
        // all three permissions are granted.
        EasyPermissions.requestPermissions(
                this,
                getString(R.string.need_permission_camera),
                1,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }


    /**
     * Opens the picker for pictures and videos together, with at most ten items of which at most
     * one is a video and clips up to 120 seconds; pictures are compressed asynchronously, and the
     * picker returns the new selection to MyResultCallback.
     */
    @AfterPermissionGranted(1)
    private void openGalleryFinally() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .isWithVideoImage(true)//图片和视频是否可以同选,只在ofAll模式下有效
                .isMaxSelectEnabledMask(true)//最大选择图片是否显示蒙层
                .maxSelectNum(10)// 最大图片选择数量 int
                .maxVideoSelectNum(1)
                .imageSpanCount(4)// 每行显示个数 int
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 屏幕方向
                .selectionMode(PictureConfig.MULTIPLE)// 单选 or 多选 int
                .isSingleDirectReturn(false)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isZoomAnim(true) // 图片列表点击 缩放效果
                .isCompress(true)// 是否压缩
                .synOrAsy(false)//同步true或异步false 压缩
                .selectionData(mAdapter.getData())// 传入已选图片
                .cutOutQuality(90)// 裁剪输出质量
                .videoMaxSecond(120)//显示多少秒以内的视频
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new MyResultCallback(mAdapter));//结果回调
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the continuous updates requested in setContentView, whose listener is this
        // activity.
        TencentLocationManager.getInstance(this).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {

    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }
}
