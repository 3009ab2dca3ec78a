/*
 * Shows the shopping cart and keeps it in step with the server. Each quantity edit, item removal,
 * cart emptying and successful return from checkout sends a request. On a zero retcode it then
 * calls shopCart() to fetch the whole cart again instead of editing rows locally. shopCart()
 * refills mData in place, updates the count and total, and shows either the empty view or the
 * button bar. A non-zero retcode only toasts the server message, and onFailure does nothing.
 */
package net.dalrizo.Yiku.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;
import edu.solsalio.base.mvp.BaseMVPActivity;
import edu.solsalio.base.mvp.IPresenter;
import edu.solsalio.base.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.adapter.ShoppingCartAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ShoppingCartInfo;
import net.dalrizo.Yiku.interfaces.ClickIdInterface;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.view.CommonPopWindow;
import net.dalrizo.Yiku.view.MyTitleBar;

/*
* 购物车
* */

public class ShoppingCartActivity extends BaseMVPActivity implements View.OnClickListener {

    private RecyclerView mRvContent;
    private TextView mTvCount, mTvPrice, mTvGo;
    private LinearLayout mCheckLayout, mEmptyLayout, mButtonLayout;
    private ImageView mIvCheck;
    /**
     * The same list instance is handed to ShoppingCartAdapter during setup, so shopCart() clears
     * and refills it rather than replacing it, then notifies the adapter.
     */
    private List<ShoppingCartInfo.ShoppingCartItem> mData = new ArrayList<>();
    private ShoppingCartAdapter mAdapter;
    /**
     * Request code for the checkout screen; onActivityResult matches it before reloading the cart.
     */
    private static final int GO_BUY_GOODS = 1001;
    /**
     * Created on the first tap of the title bar's right action and reused after that.
     */
    private CommonPopWindow commonPopWindow;

    @Override
    protected void initData() {

    }

    @Override
    protected void setHeader() {
        MyTitleBar myTitleBar = findViewById(R.id.mytitlebar);
        myTitleBar.setTitleClick(new MyTitleBar.TitleClick() {
            @Override
            public void rightIcon() {

            }

            @Override
            public void rightClick() {
                // Emptying the cart goes through a confirmation popup first; only its confirm
                // callback calls emptyCart().
                showEmptyCartPopWindow();
            }

            @Override
            public void backClick() {
                finish();
            }
        });
    }

    @Override
    protected void setContentView() {
        mRvContent = findViewById(R.id.rv_content);

        mTvCount = findViewById(R.id.tv_count);
        mTvPrice = findViewById(R.id.tv_all_price);
        mCheckLayout = findViewById(R.id.ll_check);
        mIvCheck = findViewById(R.id.iv_check);
        mEmptyLayout = findViewById(R.id.ll_empty);
        mTvGo = findViewById(R.id.tv_go);
        mButtonLayout = findViewById(R.id.ll_button);
        // The adapter is attached before the first fetch so that fetch's notifyDataSetChanged()
        // reaches a bound RecyclerView.
        mAdapter = new ShoppingCartAdapter(mData);
        mRvContent.setAdapter(mAdapter);
        shopCart();
        mCheckLayout.setOnClickListener(this);
        mTvCount.setOnClickListener(this);
        mTvGo.setOnClickListener(this);
        mAdapter.setmClickInterface(new ClickIdInterface() {
            @Override
            public void setOnClick(int count, long key) {
                // The adapter reports the new quantity with the item key. A count of 0 deletes the
                // item, so (0, key) calls removeCart(key), while (3, key) calls modifyNumber(key,
                // 3).
                if (count == 0) {
                    removeCart(key);
                } else {
                    modifyNumber(key, count);
                }
            }
        });
    }

    private void showEmptyCartPopWindow() {
        // Both branches show the popup centred over mTvGo and set the confirm callback. The reused
        // popup gets a fresh callback each time, which replaces the earlier one.
        if (commonPopWindow != null) {
            commonPopWindow.showAtLocation(mTvGo, Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    emptyCart();
                }
            });
        } else {
            commonPopWindow = new CommonPopWindow(this, 10);
            commonPopWindow.showAtLocation(mTvGo, Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    emptyCart();
                }
            });
        }
    }

    //购物车列表
    private void shopCart() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().shoppingCart(), new BaseObserver<ReponseDataInfo<ShoppingCartInfo>>(this, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {
            }

            @Override
            protected void onSuccees(ReponseDataInfo<ShoppingCartInfo> info) throws Exception {
                // A non-zero retcode means the server rejected the call; the list and totals keep
                // their last values.
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(ShoppingCartActivity.this, info.getMsg());
                } else {
                    // Clearing first makes a reload replace the rows rather than append duplicates
                    // after every edit.
                    mData.clear();
                    mData.addAll(info.getData().getItems());
                    mAdapter.notifyDataSetChanged();
                    // The count comes from the number of rows, not from quantities, so three rows
                    // with any quantities format go_pay with 3.
                    mTvCount.setText(getString(R.string.go_pay, mData.size()));
                    // The total is the server's price placed between the all_money and trust_code
                    // strings, and is not summed on the device.
                    mTvPrice.setText(getString(R.string.all_money) + info.getData().getPrice() + getString(R.string.trust_code));
                    // Exactly one of the two views is visible: an empty list shows the empty
                    // layout and hides the button bar, and any rows reverse that.
                    mEmptyLayout.setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
                    mButtonLayout.setVisibility(mData.size() == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }

    //删除购物项
    private void removeCart(long id) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().removeCart(id), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {
            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(ShoppingCartActivity.this, info.getMsg());
                } else {
                    // After a removal the cart is refetched so the rows, count and total all come
                    // from the server.
                    shopCart();
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }

    //修改购物项数量
    private void modifyNumber(long id, int number) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().modifyNumber(id, number), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {
            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(ShoppingCartActivity.this, info.getMsg());
                } else {
                    // After a quantity change the cart is reloaded the same way, so the price
                    // shown matches the server's.
                    shopCart();
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }

    //清空购物车
    private void emptyCart() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().emptyCart(), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {
            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(ShoppingCartActivity.this, info.getMsg());
                } else {
                    // After emptying, the reload returns no items, which switches the screen to
                    // the empty layout.
                    shopCart();
                }
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter or view is created; every request in this screen is made straight from the
        // activity.
        return null;
    }

    @Override
    protected IView createView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check:
                // Flips the select-all icon, then passes its new state to the adapter so the rows
                // follow it.
                mIvCheck.setSelected(!mIvCheck.isSelected());
                mAdapter.setCheckData(mIvCheck.isSelected());
                break;
            case R.id.tv_count:
                // Checkout does nothing on an empty cart. Otherwise it opens the address screen
                // for a result.
                if (mData.size() == 0) return;
                startActivityForResult(new Intent(this, AddAddressActivity.class), GO_BUY_GOODS);
                break;
            case R.id.tv_go:
                // Opens the goods screen and closes the cart, so going back does not return here.
                startActivity(new Intent(this, GoodsActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the checkout request reloads the cart; a cancelled return
        // leaves the list as it was.
        if (resultCode == RESULT_OK && requestCode == GO_BUY_GOODS) {
            shopCart();
        }
    }
}
