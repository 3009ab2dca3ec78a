/*
 * Android screen for publishing a new goods listing, or editing one passed in through the intent.
 * It collects a title, description, price, category, a separate first image, up to four pictures
 * or one video, and the city from a one-shot location fix. On confirm, publishGoods validates the
 * inputs, then uploads each local file with the upload SDK's UploadManager using the token from
 * getToken. Each completion handler collects URLs into mQiNiuList, and the last one to finish
 * joins them into images as a JSON array. The first image is uploaded if still needed, then
 * addviaurl submits everything. For category id "7" the chain continues through checkCert,
 * getCertGoods and addCert before the screen closes; mToken, images, videoUrl and firstImageUrl
 * are shared across these asynchronous callbacks.
 */
package net.dalrizo.Yiku.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.GridImageAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.AddViaGoodsInfo;
import net.dalrizo.Yiku.info.BannerInfo;
import net.dalrizo.Yiku.info.CategoriesInfo;
import net.dalrizo.Yiku.info.GoodsListInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.UpTokenInfo;
import net.dalrizo.Yiku.interfaces.ClickInterface;
import net.dalrizo.Yiku.utils.BitmapUtils;
import net.dalrizo.Yiku.utils.DensityUtils;
import net.dalrizo.Yiku.utils.FileUtils;
import net.dalrizo.Yiku.utils.MD5Utils;
import net.dalrizo.Yiku.view.GlideEngine;
import net.dalrizo.Yiku.view.GoodsTypePopwindow;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Listens for clicks on the category label, cancel, confirm and first-image views. It also acts as
 * the listener for the periodic location updates registered in setContentView.
 */
public class PublishGoodsActivity extends BaseMVPActivity implements View.OnClickListener, TencentLocationListener {

    private RecyclerView mRvImage;
    private GridImageAdapter mAdapter;
    private EditText mEtTitle;
    private EditText mEtContent;
    private TextView mTvType;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private EditText mEtCount;
    private ImageView mIvFirst;
    /**
     * Goods received in the "info" intent extra. When it is non-null, the screen prefills its
     * fields from it and addviaurl sends its id as pid. When it is null, the screen starts empty
     * for a new listing.
     */
    private GoodsListInfo mEditInfo;
    /**
     * Holds the JSON array text of picture URLs, for example ["u1","u2"]. publishGoods resets it
     * and writes "[", and the last upload completion appends the URLs and the closing bracket.
     */
    private StringBuffer images = new StringBuffer();
    /**
     * Snapshot of the adapter data taken at confirm. uploadImages indexes into it, and its size
     * decides when every upload has reported back.
     */
    private List<LocalMedia> imageList = new ArrayList<>();
    /**
     * List handed to the adapter in setContentView. In edit mode, setEditInfo fills it first, with
     * any video ahead of the existing pictures.
     */
    private List<LocalMedia> mAdapterImageList = new ArrayList<>();
    /**
     * Categories loaded by categories(). The type popup receives this same list, and its click
     * positions index into it.
     */
    private List<CategoriesInfo> typeList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_goods2;
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or view is created; this screen calls the network API directly through
        // RetrofitFactory and NetApi.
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
    protected void initData() {
        // setEditInfo, called from setContentView, reads this field. A missing extra leaves it
        // null.
        mEditInfo = getIntent().getParcelableExtra("info");
    }


    @Override
    protected void setContentView() {
        mRvImage = findViewById(R.id.rv_image);
        mEtTitle = findViewById(R.id.et_title);
        mEtContent = findViewById(R.id.et_content);
        mEtCount = findViewById(R.id.et_input_count);
        mTvType = findViewById(R.id.tv_choose_type);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mIvFirst = findViewById(R.id.iv_first);
        mTvMore = findViewById(R.id.tv_more);
        mTvLocal = findViewById(R.id.tv_local);
        mTvType.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mIvFirst.setOnClickListener(this);
        // Runs before the adapter is created at the end of this method. Any prefilled entries are
        // already in mAdapterImageList when it is passed to setList, so they show on the first
        // layout.
        setEditInfo();
        // 设置请求参数
        locationRequest = TencentLocationRequest.create()
                .setInterval(20 * 1000)//设置发起定位请求的间隔，单位毫秒
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);//设置定位的请求级别
        // The request asks for administrative-area precision, repeating every 20 * 1000 = 20000
        // ms.
        TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
        // The result code 0 means the listener was registered; onDestroy removes it. The periodic
        // callbacks at the end of this class do nothing.
        int result = locationManager.requestLocationUpdates(locationRequest, this);
        if (result == 0) {
            Log.v("this", "注册位置监听器成功！");
        } else {
            Log.v("this", "注册位置监听器失败！");
        }
        // A separate one-shot fix, delivered on the main looper so the callback can write to
        // mTvLocal directly. It sets the city name as the label text, and a derived city id as the
        // tag.
        locationManager.requestSingleFreshLocation(locationRequest, new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
                mTvLocal.setText(tencentLocation.getCity());
                if(!TextUtils.isEmpty(tencentLocation.getCityCode())){
                    // Keeps the first four characters of the city code and appends "00", so 330106
                    // becomes 330100. addviaurl sends this tag as cityid.
                    mTvLocal.setTag(tencentLocation.getCityCode().substring(0, 4) + "00");
                }
            }

            @Override
            public void onStatusUpdate(String s, int i, String s1) {

            }
        }, Looper.getMainLooper());
        // The picture strip scrolls horizontally. Its limit of 4 matches maxSelectNum in
        // openGalleryFinally.
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        mRvImage.setLayoutManager(manager);
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        mAdapter.setList(mAdapterImageList);
        mRvImage.setAdapter(mAdapter);
        mAdapter.setSelectMax(4);
        categories();
        // Tapping an item opens a full preview. Pictures open in the gallery preview at that
        // position. A video plays from its sandbox copy path when one is set, otherwise from its
        // original path.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<LocalMedia> selectList = mAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int pictureType = PictureMimeType.getMimeType(media.getMimeType());
                    if (pictureType != PictureMimeType.ofVideo()) {
                        //预览图片
                        PictureSelector.create(PublishGoodsActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);
                    } else {
                        PictureSelector.create(PublishGoodsActivity.this).themeStyle(R.style.picture_default_style).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());

                    }
                }
            }
        });
    }

    /**
     * Remote URL of the first image. While it is empty, uploadImages uploads the first image
     * itself before submitting; addviaurl sends it as pic.
     */
    private String firstImageUrl;   //首图
    /**
     * URL of the single video, when one exists. It is filled in by uploadImages and cleared at the
     * start of each confirm.
     */
    private String videoUrl;    //视频
    private TencentLocationRequest locationRequest;
    /**
     * Bitmap of the first image. For category "7", its MD5 is what checkCert receives, so it must
     * be loaded before the submit succeeds.
     */
    private Bitmap mBitmapFirst; // 首图
    private TextView mTvMore;
    /**
     * City label. Its text is the city name, and its tag is the derived city id, which stays null
     * until a fix arrives.
     */
    private TextView mTvLocal;

    /**
     * Prefills the form from mEditInfo and converts its remote media into LocalMedia entries. The
     * upload path later recognises these entries by their http prefix and does not upload them
     * again.
     */
    private void setEditInfo() {
        if (mEditInfo == null) {
            return;
        }
        mEtTitle.setText(mEditInfo.getName());
        mEtContent.setText(mEditInfo.getContent());
        // Concatenating with "" turns the stored price into text for the input field.
        mEtCount.setText("" + mEditInfo.getCredprice());
        // The tag holds the remote URL. This lets the first-image check in publishGoods pass, and
        // lets uploadFirst take the URL as-is instead of uploading.
        mIvFirst.setTag(mEditInfo.getPic());
        firstImageUrl = mEditInfo.getPic();
        videoUrl = mEditInfo.getVideo();
        // Glide loads the image asynchronously, so mBitmapFirst stays null until onResourceReady
        // runs.
        Glide.with(this).asBitmap().load(mEditInfo.getPic()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mIvFirst.setImageBitmap(resource);
                mBitmapFirst = resource;
            }
        });
        // The video entry is marked compressed, so uploadImages reads its compress path, which is
        // the remote URL, and takes the no-upload branch. Its "video" mime type is what isHasVideo
        // checks to route it to videoUrl rather than the picture list.
        if (!TextUtils.isEmpty(videoUrl)) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(videoUrl);
            localMedia.setCompressPath(videoUrl);
            localMedia.setCompressed(true);
            localMedia.setMimeType("video");
            mAdapterImageList.add(localMedia);
        }
        // Each existing picture is wrapped the same way, without a mime type, so uploadImages
        // treats it as a picture.
        for (int i = 0; i < mEditInfo.getPics().size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(mEditInfo.getPics().get(i));
            localMedia.setCompressPath(mEditInfo.getPics().get(i));
            localMedia.setCompressed(true);
            mAdapterImageList.add(localMedia);
        }
        // New pictures added to the edited goods need an upload token even when the first image
        // is not picked again.
        getToken();
    }

    /**
     * Called by the adapter's add tile; it goes through the permission request before the picker
     * opens.
     */
    private final GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            openGallery();
        }
    };

    /**
     * Asks for storage and camera permissions under request code 0x01. EasyPermissions then runs
     * openGalleryFinally, which is annotated with the same code, once all three are granted.
     */
    private void openGallery() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        EasyPermissions.requestPermissions(this,
                getString(R.string.need_permission_camera),
                0x01, perms);
    }

    /**
     * Opens the picker for images and video, with at most 4 pictures, 1 video and videos up to 120
     * seconds. Images under 100 KB are left uncompressed. The current adapter data is passed in as
     * the preselection.
     */
    @AfterPermissionGranted(0x01)
    private void openGalleryFinally() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .isWithVideoImage(true)// 图片和视频是否可以同选,只针对modePictureBean.ofAll() 模式 true or false
                .isMaxSelectEnabledMask(true)// 选择数到了最大阈值列表是否启用蒙层效果
                .maxSelectNum(4)// 最大图片选择数量
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && PictureMimeType.ofAll();有效,默认true
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置屏幕方向 横屏 SCREEN_ORIENTATION_LANDSCAPE 竖屏 PORTRAIT 跟随系统 ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isSingleDirectReturn(false)// 单选模式下是否直接返回，当selectionMode = 1 时有效
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .isCompress(true)// 是否压缩
                .synOrAsy(false)//压缩开启同步或异步
                .selectionData(mAdapter.getData())// 传入已选图片
                .cutOutQuality(90)// 裁剪输出质量 默认100
                .videoMaxSecond(120)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new MyResultCallback(mAdapter));
    }

    /**
     * Holds the adapter only through a weak reference. If the adapter has been collected when the
     * picker returns, the result is dropped.
     */
    private static class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<GridImageAdapter> mAdapterWeakReference;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get().setList(result);
                mAdapterWeakReference.get().notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 获取七牛token 相关信息
     */
    private void getToken() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getuploadtoken(),
                new BaseObserver<UpTokenInfo>(this, false, false, false) {
                    @Override
                    protected void onSuccees(UpTokenInfo info) throws Exception {
                        if (info.getRetcode() != 0) {
                            ToastUtils.showShort(PublishGoodsActivity.this, info.getMsg());
                            return;
                        }
                        mToken = info.getData();
                        uploadFirst(mToken, 1);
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
     * Upload token shared by uploadImages, uploadFirst and getCertGoods. It stays null until the
     * first getToken succeeds.
     */
    private String mToken;

    /**
     * Checks, in order: pictures, title, category, first image, price and description. The first
     * check that fails shows its message and stops the submit.
     */
    private void publishGoods() {
        imageList.clear();
        imageList.addAll(mAdapter.getData());
        if (imageList.size() == 0) {
            ToastUtils.showShort(this, R.string.please_choose_image);
            return;
        }
        if (TextUtils.isEmpty(mEtTitle.getText())) {
            ToastUtils.showShort(this, R.string.please_input_title);
            return;
        }
        // An unchosen category is detected by the label still showing the placeholder text.
        if (getString(R.string.choose_type).equals(mTvType.getText())) {
            ToastUtils.showShort(this, R.string.please_choose_type);
            return;
        }
        // The tag is set by the first-image picker or by the edit prefill. It holds a local path
        // or a remote URL.
        if (mIvFirst.getTag() == null || TextUtils.isEmpty(mIvFirst.getTag().toString())) {
            ToastUtils.showShort(this, R.string.please_choose_first);
            return;
        }
        if (TextUtils.isEmpty(mEtCount.getText())) {
            ToastUtils.showShort(this, R.string.please_input_price);
            return;
        }
        if (TextUtils.isEmpty(mEtContent.getText())) {
            ToastUtils.showShort(this, R.string.please_input_content);
            return;
        }
        // The buffer, the result list and the video are cleared so that a second tap on confirm, or
        // a video removed from the list, does not add the previous attempt's or the edited goods'
        // URLs.
        images.setLength(0);
        mQiNiuList.clear();
        videoUrl = null;
        images.append("[");
        CommonLoadingDialog.getInstance().show(this);
        // This uses whatever token the last getToken call stored. Picking the first image, or
        // opening goods to edit, is what fetches it.
        for (int i = 0; i < imageList.size(); i++) {
            uploadImages(mToken, i);
        }
    }

    /**
     * Picture URLs gathered from completions, each with its list index stored via setType. Its
     * size, compared with imageList, tells a completion whether it is the last one.
     */
    private List<BannerInfo> mQiNiuList = new ArrayList<>();

    /**
     * 上传图片
     *
     * @param token
     * @param i
     */
    private void uploadImages(String token, int i) {
        UploadManager uploadManager = new UploadManager();
        Map<String, String> params = new HashMap<>();
        params.put("x:index", "" + i);
        LocalMedia media = imageList.get(i);
        String path;
        // Path choice: a cut-only item uses its cut path, and any compressed item uses its
        // compress path. Otherwise the real path is used.
        if (media.isCut() && !media.isCompressed()) {
            // 裁剪过
            path = media.getCutPath();
        } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = media.getCompressPath();
        } else {
            // 原图
            path = media.getRealPath();
        }
        // Remote items, which come from the edited goods, are recorded right away under their own
        // index instead of being uploaded.
        if (path.startsWith("http")) { // 网络地址的图
            if (PictureMimeType.isHasVideo(media.getMimeType())) {
                videoUrl = path;
            } else {
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setType(i);
                bannerInfo.setUrl(path);
                mQiNiuList.add(bannerInfo);
            }
            // The upload set is complete when every item is a picture and all are recorded, or
            // when a video is set and all the other items are recorded. For example, with 3 items
            // of which 1 is a video, it finishes once mQiNiuList holds 2 and videoUrl is
            // non-empty.
            if (mQiNiuList.size() == imageList.size()
                    || (!TextUtils.isEmpty(videoUrl) && mQiNiuList.size() == (imageList.size() - 1))) {
                // Sorting uses BannerInfo's own ordering before the URLs are joined.
                Collections.sort(mQiNiuList);
                for (int j = 0; j < mQiNiuList.size(); j++) {
                    images.append("\"");
                    images.append(mQiNiuList.get(j).getUrl());
                    images.append("\"");
                    images.append(",");
                }
                // Drops the trailing comma. With no pictures the buffer is just "[", so nothing is
                // removed and the result is "[]".
                if (images.length() > 1) {
                    images.deleteCharAt(images.length() - 1);
                }
                images.append("]");
                // If the first image URL is not known yet, mode 2 uploads it and then submits;
                // otherwise the submit runs immediately.
                if (TextUtils.isEmpty(firstImageUrl)) {
                    uploadFirst(token, 2);
                } else {
                    addviaurl();
                }
            }
        } else {
            // Uploads start together for every item, and each completion handler checks whether it
            // is the last one. A failed upload adds no entry, so the submit is never reached; it
            // hides the dialog and shows its error.
            uploadManager.put(path, null, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        // Reads back the index sent as "x:index", because i is not tied to this
                        // completion's order.
                        int index = response.optInt("x:index");
                        if (PictureMimeType.isHasVideo(media.getMimeType())) {
                            // The stored URL is the fixed media prefix followed by the key
                            // returned by the upload.
                            videoUrl = "http://media-static.example/" + response.optString("key");
                        } else {
                            BannerInfo bannerInfo = new BannerInfo();
                            bannerInfo.setType(index);
                            bannerInfo.setUrl("http://media-static.example/" + response.optString("key"));
                            mQiNiuList.add(bannerInfo);
                        }
                        if (mQiNiuList.size() == imageList.size()
                                || (!TextUtils.isEmpty(videoUrl) && mQiNiuList.size() == (imageList.size() - 1))) {
                            Collections.sort(mQiNiuList);
                            for (int j = 0; j < mQiNiuList.size(); j++) {
                                images.append("\"");
                                images.append(mQiNiuList.get(j).getUrl());
                                images.append("\"");
                                images.append(",");
                            }
                            if (images.length() > 1) {
                                images.deleteCharAt(images.length() - 1);
                            }
                            images.append("]");
                            if (TextUtils.isEmpty(firstImageUrl)) {
                                uploadFirst(token, 2);
                            } else {
                                addviaurl();
                            }
                        }
                    } else {
                        CommonLoadingDialog.getInstance().dismiss();
                        ToastUtils.showShort(PublishGoodsActivity.this, info.error);
                    }
                }
            }, new UploadOptions(params, null, false, null, null));
        }

    }

    /**
     * 上传首图
     *
     * @param token
     * @param type  为 2 时上传成功后继续提交商品
     */
    private void uploadFirst(String token, int type) {
        if (mIvFirst.getTag().toString().startsWith("http")) {
            firstImageUrl = mIvFirst.getTag().toString();
        } else {
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(
                    mIvFirst.getTag().toString(),
                    null,
                    token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                firstImageUrl = "http://media-static.example/" + response.optString("key");
                                // Mode 2 submits after this upload; mode 1 only records the URL. A
                                // failure in mode 1 stays silent, because no loading dialog is
                                // open in that mode.
                                if (type == 2) {
                                    addviaurl();
                                }
                            } else if (type == 2) {
                                CommonLoadingDialog.getInstance().dismiss();
                                ToastUtils.showShort(PublishGoodsActivity.this, info.error);
                            }
                        }
                    }, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_type:
                showTypePopwindow();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                publishGoods();
                break;
            case R.id.iv_first:
                // Single-image picker for the first image, compressing files of 100 KB and above.
                PictureSelector.create(PublishGoodsActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .isPreviewImage(true)
                        .cutOutQuality(90)
                        .isCompress(true)
                        .minimumCompressSize(100)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // Uses the same path choice as uploadImages, except that an
                                // untouched item falls back to getPath instead of getRealPath.
                                LocalMedia media = result.get(0);
                                String path;
                                if (media.isCut() && !media.isCompressed()) {
                                    // 裁剪过
                                    path = media.getCutPath();
                                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                                    path = media.getCompressPath();
                                } else {
                                    // 原图
                                    path = media.getPath();
                                }
                                // The local path stored here is what publishGoods checks and what
                                // uploadFirst uploads.
                                mIvFirst.setTag(path);
                                // The bitmap is decoded from the same path and kept for the
                                // certificate MD5.
                                mBitmapFirst = BitmapUtils.openImage(path);
                                // A content URI path that was neither cut nor compressed is loaded
                                // as a Uri. Cut or compressed results are plain file paths and
                                // load as strings.
                                Glide.with(PublishGoodsActivity.this).load(PictureMimeType.isContent(path)
                                        && !media.isCut()
                                        && !media.isCompressed() ? // 如果是裁剪或者压缩过的就是个路径
                                        Uri.parse(path) : path)
                                        .centerCrop()
                                        .placeholder(R.color.app_color_f6)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(mIvFirst);
                                // Fetching a token also uploads this new first image in mode 1, so
                                // firstImageUrl can be set before confirm is tapped.
                                getToken();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.tv_more:
                // Toggles the first-image view's selected state and switches the label between two
                // HTML-formatted strings to match.
                mIvFirst.setSelected(!mIvFirst.isSelected());
                if (mIvFirst.isSelected()) {
                    mTvMore.setText(Html.fromHtml(getString(R.string.two_text_999999_f97306)));
                } else {
                    mTvMore.setText(Html.fromHtml(getString(R.string.two_text_999999_f97306_1)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加发布商品接口
     */
    private void addviaurl() {
        Map<String, String> params = new HashMap<>();
        params.put("name", mEtTitle.getText().toString());
        // The category tag holds the chosen category id, set by the popup or by the edit prefill.
        params.put("cid", mTvType.getTag().toString()); // 类型
        params.put("pic", firstImageUrl);   // 首图
        if (!TextUtils.isEmpty(videoUrl)) {
            params.put("videourl", videoUrl); // 视频
        }
        params.put("pics", images.toString()); //图片列表
        params.put("credprice", DensityUtils.removeTrim(mEtCount.getText().toString())); // 价格
        params.put("content", mEtContent.getText().toString()); // 详情
        // Every submit sends status "1".
        params.put("status", "1");
        params.put("cityname", mTvLocal.getText().toString());
        // The tag is set by the location callback. Without a location fix the tag is null and no
        // cityid is sent.
        if (mTvLocal.getTag() != null) {
            params.put("cityid", mTvLocal.getTag().toString());
        }
        // pid is sent only when editing existing goods.
        if (mEditInfo != null) {
            params.put("pid", mEditInfo.getId() + "");
        }
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addviaurl(params),
                new BaseObserver<AddViaGoodsInfo>(this, false, false, false) {
                    @Override
                    protected void onSuccees(AddViaGoodsInfo info) throws Exception {
                        if (info.getRetcode() != 0) {
                            CommonLoadingDialog.getInstance().dismiss();
                            ToastUtils.showShort(PublishGoodsActivity.this, info.getMsg());
                            return;
                        }
                        // Category id "7" continues with the certificate flow, passing the first
                        // image's MD5 and the certificate data from the response. Any other
                        // category ends here with a success message.
                        if ("7".equals(mTvType.getTag().toString())) {
                            checkCert(MD5Utils.getBitmapMD5(mBitmapFirst), info.getCert());
                        } else {
                            CommonLoadingDialog.getInstance().dismiss();
                            ToastUtils.showShort(PublishGoodsActivity.this, R.string.publish_success);
                            finish();
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                        CommonLoadingDialog.getInstance().dismiss();
                        ToastUtils.showShort(PublishGoodsActivity.this, e.getMessage());
                    }

                    @Override
                    public void onDispose(Disposable d) {

                    }
                });
    }

    /**
     * 获取分类
     */
    public void categories() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().categories(),
                new BaseObserver<ResponseListInfo<CategoriesInfo>>(this, false,
                        false, false) {
                    @Override
                    protected void onSuccees(ResponseListInfo<CategoriesInfo> info) throws Exception {
                        if (info.getRetcode() != 0) {
                            ToastUtils.showShort(PublishGoodsActivity.this, info.getMsg());
                            return;
                        }
                        typeList.clear();
                        typeList.addAll(info.getData());
                        for (int i = 0; i < typeList.size(); i++) {
                            if (mEditInfo != null && typeList.get(i).getId() == mEditInfo.getCid()) {
                                mTvType.setText(typeList.get(i).getName());
                                mTvType.setTag(typeList.get(i).getId());
                            }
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

    @Override
    protected void onDestroy() {
        // Removes the periodic listener registered in setContentView.
        super.onDestroy();
        TencentLocationManager.getInstance(this).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {

    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    /**
     * 校验证书 MD5
     *
     * @param md5
     * @param certGoodsInfo
     */
    public void checkCert(String md5, AddViaGoodsInfo.CertGoodsInfo certGoodsInfo) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().checkCert(md5),
                new BaseObserver<ReponseInfo>(this, false, false, false) {
                    @Override
                    protected void onSuccees(ReponseInfo info) throws Exception {
                        if (info.getRetcode() != 0) {
                            CommonLoadingDialog.getInstance().dismiss();
                            ToastUtils.showShort(PublishGoodsActivity.this, info.getMsg());
                            return;
                        }
                        getCertGoods(md5, certGoodsInfo);
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                        CommonLoadingDialog.getInstance().dismiss();
                        ToastUtils.showShort(PublishGoodsActivity.this, e.getMessage());
                    }

                    @Override
                    public void onDispose(Disposable d) {

                    }
                });
    }

    /**
     * Links the uploaded certificate image and MD5 to goods pid. Success closes the dialog and the
     * screen.
     */
    public void addCert(long pid, String pic, String md5) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addCert(pid, pic, md5),
                new BaseObserver<ReponseInfo>(this, false, false, false) {
                    @Override
                    protected void onSuccees(ReponseInfo info) throws Exception {
                        if (info.getRetcode() != 0) {
                            CommonLoadingDialog.getInstance().dismiss();
                            ToastUtils.showShort(PublishGoodsActivity.this, info.getMsg());
                            return;
                        }
                        CommonLoadingDialog.getInstance().dismiss();
                        ToastUtils.showShort(PublishGoodsActivity.this, R.string.publish_success);
                        finish();
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                        CommonLoadingDialog.getInstance().dismiss();
                        ToastUtils.showShort(PublishGoodsActivity.this, e.getMessage());
                    }

                    @Override
                    public void onDispose(Disposable d) {

                    }
                });
    }

    /**
     * Inflates the certificate layout without a parent and fills it from the response. The serial
     * number appears in two fields, the author in two and the date in three. The rl_cert part is
     * rendered to a 1099 by 827 bitmap, saved to a file, and uploaded with mToken; on success,
     * addCert runs with the resulting URL.
     */
    private void getCertGoods(String md5, AddViaGoodsInfo.CertGoodsInfo certGoodsInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.cert_goods, null);
        RelativeLayout rlCert = view.findViewById(R.id.rl_cert);
        TextView tvRegisterCode = view.findViewById(R.id.tv_register_code);
        TextView tvWorksName = view.findViewById(R.id.tv_works_name);
        TextView tvAuthorName = view.findViewById(R.id.tv_author_name);
        TextView tvCompleteTime = view.findViewById(R.id.tv_complete_time);
        TextView tvWorksType = view.findViewById(R.id.tv_works_type);
        TextView tvAnchorPerson = view.findViewById(R.id.tv_anchor_person);
        TextView tvFirstTime = view.findViewById(R.id.tv_first_time);
        TextView tvRegisterTime = view.findViewById(R.id.tv_register_time);
        TextView tvNo = view.findViewById(R.id.tv_no);
        tvRegisterCode.setText(certGoodsInfo.getSn());
        tvNo.setText(certGoodsInfo.getSn());
        tvWorksName.setText(certGoodsInfo.getName());
        tvAuthorName.setText(certGoodsInfo.getAuthor());
        tvCompleteTime.setText(certGoodsInfo.getDate());
        tvWorksType.setText(certGoodsInfo.getType());
        tvAnchorPerson.setText(certGoodsInfo.getAuthor());
        tvFirstTime.setText(certGoodsInfo.getDate());
        tvRegisterTime.setText(certGoodsInfo.getDate());
        Bitmap certBitmap = BitmapUtils.getViewBitmap(rlCert, 1099, 827);
        String certPath = FileUtils.CreateStringCert(certBitmap);
        new UploadManager().put(certPath, null, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    addCert(certGoodsInfo.getPid(),
                            "http://media-static.example/" + response.optString("key"),
                            md5);
                } else {
                    CommonLoadingDialog.getInstance().dismiss();
                    ToastUtils.showShort(PublishGoodsActivity.this, info.error);
                }
            }
        }, null);
    }

    private GoodsTypePopwindow mTypePopwindow;

    /**
     * 分类选择器
     */
    private void showTypePopwindow() {
        if (mTypePopwindow != null) {
            mTypePopwindow.showAtLocation(mTvType, Gravity.BOTTOM, 0, 0);
            return;
        }
        mTypePopwindow = new GoodsTypePopwindow(this);
        mTypePopwindow.setmData(typeList);
        mTypePopwindow.showAtLocation(mTvType, Gravity.BOTTOM, 0, 0);
        mTypePopwindow.setClickTypeInterface(new ClickInterface() {
            @Override
            public void setOnClick(int position) {
                mTvType.setText(typeList.get(position).getName());
                mTvType.setTag(typeList.get(position).getId());
            }
        });
    }
}
