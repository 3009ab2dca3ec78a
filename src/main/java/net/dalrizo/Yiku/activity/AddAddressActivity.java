/*
 * Checkout screen: it lists the cart items with their total, shows a shipping address and the
 * user's balance, and turns the cart into a paid order. On creation three independent requests
 * load the default address, the cart and the balance into the shared fields mAddressInfo,
 * mAllPrice and mHasPrice. An address can also be picked, after location permission, through
 * AddressListActivity or InputAddressActivity, whose JSON result replaces mAddressInfo. Submitting
 * opens a confirmation popup whose confirm button requires balance ≥ total, then createOrder and
 * orderPay run in turn. When the order list opened afterwards returns RESULT_OK, this screen
 * finishes with RESULT_OK as well.
 */
package net.dalrizo.Yiku.activity;

import android.Manifest;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;
import edu.solsalio.base.view.SPUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.AddressGoodsAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.AddressInfo;
import net.dalrizo.Yiku.info.AddressSuccessInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.ShoppingCartInfo;
import net.dalrizo.Yiku.info.UserAccountInfo;
import net.dalrizo.Yiku.info.UserDetailInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.view.CommonPopWindow;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddAddressActivity extends BaseMVPActivity implements View.OnClickListener{
    private TextView mTvAdd;
    private RelativeLayout mAddLayout;
    private RecyclerView mRecylerView;
    /**
     * The same list instance is handed to the adapter, so shopCart refreshes the list by mutating
     * it in place; createOrder also serialises it as the order's goods.
     */
    private List<ShoppingCartInfo.ShoppingCartItem> mBuyData=new ArrayList<>();
    /**
     * Request code for both address screens opened by getAddressList; their result is read in
     * onActivityResult.
     */
    private static final int IS_ADD_ADDRESS=1001;
    private AddressGoodsAdapter mAdapter;
    private TextView mTvAllPrice,mTvSubmit,mTvAddress,mTvUser,mTvEnough;
    /**
     * Cart total and account balance; both stay 0 until their requests succeed.
     */
    private double mAllPrice,mHasPrice;
    /**
     * Lets a real zero balance be told apart from a balance that has not arrived yet.
     */
    private boolean mHasPriceLoaded;
    /**
     * Created on the first submit and reused on later ones.
     */
    private CommonPopWindow commonPopWindow;
    /**
     * Address sent with the order; null until the default address or a picker result supplies one.
     */
    private AddressInfo mAddressInfo;
    private ImageView mIvAddressInto;
    /**
     * Request code for the order list opened after a successful payment.
     */
    private static final int GO_BUY_GOODS=1002;
    @Override
    protected void setHeader() {

    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address;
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
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        mTvAdd=findViewById(R.id.tv_add);
        mAddLayout=findViewById(R.id.rl_address);
        mRecylerView=findViewById(R.id.rv_goods);
        mTvAllPrice=findViewById(R.id.tv_wait_price);
        mTvSubmit=findViewById(R.id.tv_submit);
        mTvAddress=findViewById(R.id.tv_address);
        mTvUser=findViewById(R.id.tv_user);
        mTvEnough=findViewById(R.id.tv_enough_count);
        mIvAddressInto=findViewById(R.id.iv_address_into);
        mAdapter=new AddressGoodsAdapter(mBuyData);
        mRecylerView.setAdapter(mAdapter);
        mTvAdd.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);
        mTvEnough.setOnClickListener(this);
        // These three requests run concurrently and may finish in any order, so the shortfall
        // check is done in both shopCart and userAccount, each waiting until the other value has
        // arrived.
        getDefaultAddress();
        shopCart();
        userAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add:
            // Both the add prompt and the filled-in address row start the same
            // permission-then-pick flow.
            case R.id.rl_address:
                chooseAddress();
                break;
            case R.id.tv_submit:
                commonPopWindow();
                break;
            case R.id.tv_enough_count:
                // The user details are read back from the JSON cached under "user_detail_info",
                // with an empty string as the default.
                String infoJson=(String) SPUtil.get(AddAddressActivity.this,"user_detail_info","");
                UserDetailInfo userDetailInfo=new Gson().fromJson(infoJson,new TypeToken<UserDetailInfo>(){}.getType());
                // The avatar is forwarded as "url" so the balance screen can show it in its
                // header.
                startActivity(new Intent(AddAddressActivity.this,AccountRoomActivity.class).putExtra("url",userDetailInfo.getAvatar()));
                break;
        }
    }

    /**
     * 权限请求
     */
    private void chooseAddress() {
        // Request code 1 must match the @AfterPermissionGranted(1) below; once location permission
        // is granted, EasyPermissions calls chooseAddressFinally.
        EasyPermissions.requestPermissions(this,getString(R.string.need_local_permission), 1,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @AfterPermissionGranted(1)
    private void chooseAddressFinally() {
        // The address list is fetched only to choose which screen to open; it is not stored here.
        getAddressList();
    }
    /**
     * 得到默认收货地址
     */
    public void getDefaultAddress(){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getDefaultAddress(), new BaseObserver<ReponseDataInfo<AddressInfo>>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseDataInfo<AddressInfo> data) throws Exception {
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AddAddressActivity.this,data.getMsg());
                    return;
                }
                // Null data means the user has no default address, so the add prompt is shown and
                // the address views are hidden.
                if(data.getData()!=null){
                    mTvAdd.setVisibility(View.GONE);
                    mTvAddress.setVisibility(View.VISIBLE);
                    mTvUser.setVisibility(View.VISIBLE);
                    mIvAddressInto.setVisibility(View.VISIBLE);
                    mAddressInfo=data.getData();
                    // The four parts are joined with no separator, e.g. province, city, district
                    // and detail run together as one string.
                    mTvAddress.setText(data.getData().getProvincename()+data.getData().getCityname()+data.getData().getDistinctname()+data.getData().getDetail());
                    mTvUser.setText(data.getData().getUsername()+"  "+data.getData().getMobile());
                }else {
                    mTvAdd.setVisibility(View.VISIBLE);
                    mTvAddress.setVisibility(View.GONE);
                    mTvUser.setVisibility(View.GONE);
                    mIvAddressInto.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
    /**
     * 购物车列表
     */
    private void shopCart(){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().shoppingCart(), new BaseObserver<ReponseDataInfo<ShoppingCartInfo>>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseDataInfo<ShoppingCartInfo> data) throws Exception {
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AddAddressActivity.this,data.getMsg());
                    return;
                }
                // Clearing before adding makes a repeated call replace the items instead of
                // appending a second copy.
                mBuyData.clear();
                mBuyData.addAll(data.getData().getItems());
                mAdapter.notifyDataSetChanged();
                // This total is what createOrder sends and what the confirmation checks against.
                mAllPrice=data.getData().getPrice();
                mTvAllPrice.setText(getString(R.string.waiting_pay)+data.getData().getPrice()+getString(R.string.trust_code));
                // Compared only once the balance has arrived; the view is only ever made visible,
                // never hidden again.
                if(mHasPriceLoaded && mHasPrice<mAllPrice){
                    mTvEnough.setVisibility(View.VISIBLE);
                }
                // The text is refreshed on every response, even while the view stays hidden;
                // before the balance arrives it shows 0.0.
                mTvEnough.setText(getString(R.string.has_code_not_enough,mHasPrice+""));
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
    /**
     * 订单支付-添加地址
     */
    private void createOrder(){
        // Needs mAddressInfo, from the default address or from the picker result; with neither the
        // user is asked to add one.
        if(mAddressInfo==null){
            ToastUtils.showShort(AddAddressActivity.this,R.string.please_add_address);
            return;
        }
        // Order fields go as string pairs: the total as the text form of the double (e.g. 12.5
        // becomes "12.5"), status "0", and the goods as a JSON array of the cart items.
        Map<String,String> map=new HashMap<>();
        map.put("shippingusername",mAddressInfo.getUsername());
        map.put("shippingmobile",mAddressInfo.getMobile());
        map.put("province",mAddressInfo.getProvincename());
        map.put("city",mAddressInfo.getCityname());
        map.put("distinct",mAddressInfo.getDistinctname());
        map.put("address",mAddressInfo.getDetail());
        map.put("total",""+mAllPrice);
        map.put("status","0");
        map.put("goodlist",new Gson().toJson(mBuyData));
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().createOrder(map), new BaseObserver<AddressSuccessInfo>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(AddressSuccessInfo data) throws Exception {
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AddAddressActivity.this,data.getMsg());
                    return;
                }
                // Ordering takes two requests: the id returned by order creation is the one that
                // gets paid.
                orderPay(data.getOrderid());
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
    /**
     * 弹出框
     */
    private void commonPopWindow(){
        if(commonPopWindow!=null){
            // On a reused popup the amounts are set again, so it shows the balance and total
            // current at this moment.
            commonPopWindow.setPayContent(mHasPrice+"",mAllPrice+"");
            commonPopWindow.showAtLocation(mTvAdd, Gravity.CENTER,0,0);
            // The listener is replaced on each show, so only one confirm handler is active at a
            // time.
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    // The balance must cover the total: balance 80 against total 100 stops with a
                    // toast, while 100 against 100 goes on to createOrder.
                    if(mHasPrice<mAllPrice){
                        ToastUtils.showShort(AddAddressActivity.this,R.string.price_no_empty);
                        return;
                    }
                    createOrder();
                }
            });
        }else {
            // The popup is created on the first submit only; later submits take the branch above.
            commonPopWindow=new CommonPopWindow(AddAddressActivity.this,6);
            commonPopWindow.showAtLocation(mTvAdd, Gravity.CENTER,0,0);
            commonPopWindow.setPayContent(mHasPrice+"",mAllPrice+"");
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    if(mHasPrice<mAllPrice){
                        ToastUtils.showShort(AddAddressActivity.this,R.string.price_no_empty);
                        return;
                    }
                    createOrder();
                }
            });
        }

    }

    /**
     * 订单支付-完成订单
     * @param orderId
     */
    private void orderPay(long orderId){
        // Pays the order created in createOrder; only after this succeeds is the purchase reported
        // to the user.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().orderPay(orderId), new BaseObserver<ReponseInfo>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseInfo data) throws Exception {
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AddAddressActivity.this,data.getMsg());
                    return;
                }
                ToastUtils.showShort(AddAddressActivity.this,R.string.buy_success);
                // The order list is opened for a result so that its RESULT_OK can close this
                // screen too (see onActivityResult).
                startActivityForResult(new Intent(AddAddressActivity.this,OrderListActivity.class).putExtra("type",1).putExtra("name",getString(R.string.wait_send)),GO_BUY_GOODS);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
    /**
     * 获取账户余额
     */
    public void userAccount(){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userAccount(), new BaseObserver<ReponseDataInfo<UserAccountInfo>>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseDataInfo<UserAccountInfo> data) throws Exception {
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AddAddressActivity.this,data.getMsg());
                    return;
                }
                // The balance is the account score; a cart total still at zero is not loaded yet
                // (see shopCart).
                mHasPrice=data.getData().getScore();
                mHasPriceLoaded=true;
                // Example: if the balance 50 arrives while the total is still 0, nothing is shown
                // here; when the cart later brings 120, shopCart sees the loaded flag and shows
                // the view.
                if(mAllPrice!=0 && mHasPrice<mAllPrice){
                    mTvEnough.setVisibility(View.VISIBLE);
                }
                mTvEnough.setText(getString(R.string.has_code_not_enough,mHasPrice+""));
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
    /**
     * Asks the server to empty the cart; on success nothing else happens, and a nonzero retcode
     * only shows its message.
     */
    private void emptyCart(){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().emptyCart(), new BaseObserver<ReponseInfo>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseInfo data) throws Exception {
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AddAddressActivity.this,data.getMsg());
                    return;
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
    /**
     * 用户地址列表
     */
    private void getAddressList(){
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getAddressList(), new BaseObserver<ResponseListInfo<AddressInfo>>(this,false,false,false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ResponseListInfo<AddressInfo> data) throws Exception {
                if(data.getRetcode()!=0){
                    ToastUtils.showShort(AddAddressActivity.this,data.getMsg());
                    return;
                }
                // With at least one saved address the list screen is opened with type 1; with
                // none, or null data, the user goes straight to entering a new address.
                if(data.getData()!=null && data.getData().size()>0){
                    startActivityForResult(new Intent(AddAddressActivity.this,AddressListActivity.class).putExtra("type",1), IS_ADD_ADDRESS);
                }else{
                    startActivityForResult(new Intent(AddAddressActivity.this,InputAddressActivity.class), IS_ADD_ADDRESS);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current address and screen as they
        // are.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case IS_ADD_ADDRESS:
                    // The picker returns the chosen address as AddressInfo JSON under "info"; it
                    // replaces mAddressInfo and is shown the same way as a default address.
                    String info=data.getStringExtra("info");
                    mAddressInfo=new Gson().fromJson(info,new TypeToken<AddressInfo>(){}.getType());
                    mTvAdd.setVisibility(View.GONE);
                    mTvAddress.setVisibility(View.VISIBLE);
                    mTvUser.setVisibility(View.VISIBLE);
                    mIvAddressInto.setVisibility(View.VISIBLE);
                    mTvAddress.setText(mAddressInfo.getProvincename()+mAddressInfo.getCityname()+mAddressInfo.getDistinctname()+mAddressInfo.getDetail());
                    mTvUser.setText(mAddressInfo.getUsername()+"  "+mAddressInfo.getMobile());
                    break;
                case GO_BUY_GOODS:
                    // Passes success back to whoever opened checkout, then closes this screen.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
