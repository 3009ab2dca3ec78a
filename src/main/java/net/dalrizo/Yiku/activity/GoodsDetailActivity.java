/*
 * Shows one product by its id: a banner pager made of an optional video and the pictures, seller
 * and price details, and an HTML description. Action buttons cover favorite, cart, buy-now, chat
 * and back. The layout is inflated into rootView so the first global layout pass can run the
 * storage permission check. The afterPermissions hook then starts the detail request, and iniData
 * fills the views and keeps mGoodsInfo for the chat action. Buy-now chains two requests: it
 * empties the cart, then adds this item and opens the address screen. Video playback follows the
 * activity lifecycle through GSYVideoManager.
 */
package net.dalrizo.Yiku.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.MyVideoAdater;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.BannerInfo;
import net.dalrizo.Yiku.info.GoodsDetailInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.utils.AppUtils;
import net.dalrizo.Yiku.view.MyImageGetter;
import net.dalrizo.Yiku.view.MyTagHandler;
import net.dalrizo.Yiku.view.ViewPagerCircleView;

public class GoodsDetailActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener{
    private ViewPager viewPager;
    private MyVideoAdater mBannerAdapter;
    private ViewPagerCircleView mCircleView;
    /**
     * Number of banner entries, video plus pictures. It is set in iniData and maps a pager
     * position to an indicator dot.
     */
    private int mBannerCount;
    private ImageView mIvHead;
    private TextView mTvUserName;
    private TextView mTvPublishTime;
    private TextView mTvName;
    private TextView mTvPrice;
    private TextView mTvLocation;
    private ImageView mIvCollect;
    private ImageView mIvMessage;
    private ImageView mIvCart;
    private TextView mTvAddCart;
    private TextView mTvLimitBuy;
    /**
     * Stays null until the detail arrives; the chat button does nothing while it is null.
     */
    private GoodsDetailInfo mGoodsInfo;
    /**
     * Product id from the "id" extra, 0 if absent. It is used by the detail, cart, favorite and
     * seller requests.
     */
    private long mID;
    private TextView mTvDes;
    private View rootView;
    private ImageView mIvFinish;
    /**
     * The base class gets this list through needPermissions.
     */
    public String[] NEEDED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a field so a layout listener can be attached to its view
        // tree.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_goods_detail, null);
        setContentView(rootView);
        mID = getIntent().getLongExtra("id", 0);
        viewPager = findViewById(R.id.viewpager);
        // The permission check is deferred until the first layout pass, where onGlobalLayout runs
        // it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mIvHead = findViewById(R.id.iv_head);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvPublishTime = findViewById(R.id.tv_publish_time);
        mTvName = findViewById(R.id.tv_name);
        mTvPrice = findViewById(R.id.tv_price);
        mTvLocation = findViewById(R.id.tv_local);
        mIvCollect = findViewById(R.id.iv_collect);
        mIvMessage = findViewById(R.id.iv_messages);
        mIvCart = findViewById(R.id.iv_buy_cart);
        mTvAddCart = findViewById(R.id.tv_add_cart);
        mTvLimitBuy = findViewById(R.id.tv_limit_buy);
        mTvDes = findViewById(R.id.tv_des_name);
        mCircleView = findViewById(R.id.view_circle);
        mIvFinish=findViewById(R.id.back);

        mIvCollect.setOnClickListener(this);
        mIvMessage.setOnClickListener(this);
        mIvCart.setOnClickListener(this);
        mTvAddCart.setOnClickListener(this);
        mTvLimitBuy.setOnClickListener(this);
        mIvFinish.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses modulo so the indicator stays in range if the adapter reports more pages
                // than banners. mBannerCount is 0 until the detail loads, so a page selected before
                // then would divide by zero.
                mCircleView.setChooseIndex(position % mBannerCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public String[] needPermissions() {
        return NEEDED_PERMISSIONS;
    }

    @Override
    public void afterPermissions() {
        getDetail();
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first because global layout fires on every layout pass. Removing
        // it means the permission check, and the detail load after it, run only once.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        verifyStoragePermissions(this);
    }

    @Override
    protected void onResume() {
        // GSYVideoManager is called before super here and in onPause, so banner video playback
        // pauses and resumes with the screen.
        GSYVideoManager.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        GSYVideoManager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every video player once the activity is gone.
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Failures are silent here: the views stay empty and mGoodsInfo stays null.
     */
    private void getDetail() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().productDetail(mID),
                new BaseObserver<ReponseDataInfo<GoodsDetailInfo>>(this, false, false, false) {
                    @Override
                    protected void onSuccees(ReponseDataInfo<GoodsDetailInfo> responseInfo) throws Exception {
                        if (responseInfo.getRetcode() == 0) {
                            iniData(responseInfo.getData());
                        } else {

                            ToastUtils.showShort(GoodsDetailActivity.this, responseInfo.getMsg());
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
     * Rebuilds the banner from scratch each time it is called, replacing the pager adapter.
     */
    private void iniData(GoodsDetailInfo goodsInfo) {
        mGoodsInfo=goodsInfo;
        List<BannerInfo> infos = new ArrayList<>();
        // A video, when present, always becomes the first entry (type 1), and pictures follow as
        // type 0. For example, a video plus 3 pictures gives 4 entries, 4 indicator dots and
        // mBannerCount 4.
        if(!TextUtils.isEmpty(goodsInfo.getVideo())){
            BannerInfo info = new BannerInfo();
            info.setType(1);
            info.setUrl(goodsInfo.getVideo());
            infos.add(info);
        }
        if (goodsInfo.getPics().size() > 0) {
            for (int i = 0; i < goodsInfo.getPics().size(); i++) {
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setType(0);
                bannerInfo.setUrl(goodsInfo.getPics().get(i));
                infos.add(bannerInfo);
            }
        }
        // mBannerCount must be set before the pager has pages, because onPageSelected divides by
        // it.
        mBannerCount = infos.size();
        mCircleView.setCircleNumber(infos.size());
        mBannerAdapter = new MyVideoAdater(this, infos);
        viewPager.setAdapter(mBannerAdapter);

        Glide.with(this).load(goodsInfo.getPic()).into(mIvHead);
        mTvUserName.setText(goodsInfo.getName());
        mTvPublishTime.setText(goodsInfo.getCreatetime());
        // The price shown is getCredprice followed by the trust_code string resource.
        mTvPrice.setText(goodsInfo.getCredprice() + getString(R.string.trust_code));
        if(TextUtils.isEmpty(goodsInfo.getCityName())){
            mTvLocation.setVisibility(View.GONE);
        }else{
            mTvLocation.setVisibility(View.VISIBLE);
            mTvLocation.setText(goodsInfo.getCityName());
        }
        // The description is HTML: MyImageGetter loads the inline images for mTvName and
        // MyTagHandler handles custom tags. LinkMovementMethod makes the links tappable.
        MyTagHandler myTagHandler = new MyTagHandler(this);
        MyImageGetter myImageGetter = new MyImageGetter(this, mTvName, AppUtils.getDisPlay(this));
        mTvName.setText(Html.fromHtml(goodsInfo.getContent(), myImageGetter, myTagHandler));
        mTvName.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends this product to the cart. The type only decides what happens on success: "add" shows a
     * toast and "buy" opens the address screen. Transport failures are silent.
     */
    private void addCart(final String type) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addCart(mID, 1),
                new BaseObserver<ReponseInfo>(GoodsDetailActivity.this, false, false, false) {
                    @Override
                    protected void onSuccees(ReponseInfo responseInfo) throws Exception {
                        if (responseInfo.getRetcode() == 0) {
                            if ("add".equals(type)) {
                                ToastUtils.showShort(GoodsDetailActivity.this, R.string.add_success);
                            } else if ("buy".equals(type)) {
                                startActivity(new Intent(GoodsDetailActivity.this, AddAddressActivity.class));
                            }
                        } else {

                            ToastUtils.showShort(GoodsDetailActivity.this, responseInfo.getMsg());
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
     * Asks the server to add or delete the favorite. On success the icon is tinted yellow for
     * "add" or gray for "delete".
     */
    private void editThumb(final String type){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().editThumb(1, mID, type),
                new BaseObserver<ReponseInfo>(GoodsDetailActivity.this, false, false, false) {
                    @Override
                    protected void onSuccees(ReponseInfo responseInfo) throws Exception {
                        if (responseInfo.getRetcode() == 0) {
                            if ("add".equals(type)) {
                                mIvCollect.setColorFilter(Color.YELLOW);
                            } else if ("delete".equals(type)) {
                                mIvCollect.setColorFilter(Color.GRAY);
                            }
                            ToastUtils.showShort(GoodsDetailActivity.this, R.string.operate_success);
                        } else {
                            // On a server error the selected state is reset to what it was before
                            // the tap. For example, tapping an unselected icon selects it and
                            // sends "add"; a failure then sets it to !true, which is false.
                            mIvCollect.setSelected(!"add".equals(type));
                            ToastUtils.showShort(GoodsDetailActivity.this, responseInfo.getMsg());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e) throws Exception {
                        mIvCollect.setSelected(!"add".equals(type));
                        ToastUtils.showShort(GoodsDetailActivity.this, e.getMessage());
                    }

                    @Override
                    public void onDispose(Disposable disposable) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view.
        switch (v.getId()) {
            case R.id.tv_add_cart:
                addCart("add");
                break;
            case R.id.tv_limit_buy:
                emptyCart();
                break;
            case R.id.iv_messages:
                if (mGoodsInfo == null) {
                    return;
                }
                // The chat target is the product's uid as a string, with the product name as the
                // chat title. The full detail object also goes along as "info".
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(1);
                chatInfo.setId(mGoodsInfo.getUid() + "");
                chatInfo.setChatName(mGoodsInfo.getName());
                Intent intent = new Intent(this, ChatingActivity.class);
                intent.putExtra("chat_info", chatInfo);
                intent.putExtra("info",mGoodsInfo);
                // FLAG_ACTIVITY_NEW_TASK is added to the launch of the chat screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.iv_buy_cart:
                startActivity(new Intent(GoodsDetailActivity.this, ShoppingCartActivity.class));
                break;
            case R.id.iv_collect:
                // The selected state flips before the request is sent; editThumb flips it back if
                // the request fails.
                mIvCollect.setSelected(!mIvCollect.isSelected());
                if(mIvCollect.isSelected()){
                    editThumb("add");
                }else{
                    editThumb("delete");
                }

                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    // Buy now: clear the cart first, then add only this item
    private void emptyCart() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().emptyCart(),
                new BaseObserver<ReponseInfo>(GoodsDetailActivity.this, false, false, false) {
                    @Override
                    protected void onSuccees(ReponseInfo responseInfo) throws Exception {
                        // addCart("buy") runs only after the cart has been emptied. If emptying
                        // returns an error code, only a toast appears and nothing is added.
                        if (responseInfo.getRetcode() == 0) {
                            addCart("buy");
                        } else {

                            ToastUtils.showShort(GoodsDetailActivity.this, responseInfo.getMsg());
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
     * Queries the seller endpoint for this product. Only a nonzero return code has a visible
     * effect, a toast with the server message; a success changes nothing on screen.
     */
    public void getproductseller() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getproductseller(mID),
                new BaseObserver<ReponseInfo>(GoodsDetailActivity.this, false, false, false) {
                    @Override
                    protected void onSuccees(ReponseInfo responseInfo) throws Exception {
                        if (responseInfo.getRetcode() != 0) {
                            ToastUtils.showShort(GoodsDetailActivity.this, responseInfo.getMsg());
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
