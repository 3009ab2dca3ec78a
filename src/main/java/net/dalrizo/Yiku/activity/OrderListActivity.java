/*
 * Shows the signed-in user's orders of one kind, chosen by the "type" extra, and lets the user
 * pay, cancel, ship or confirm them from the list. Setup loads the list and the account balance,
 * then wires adapter clicks to pop-up windows whose confirm buttons start network requests. Every
 * successful action reloads the list from the server, and a payment also reloads the balance.
 * State lives in activity fields: the order list given to the adapter, the balance, the list type
 * and pop-up windows that are created on first use and then reused.
 */
package net.dalrizo.Yiku.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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
import net.dalrizo.Yiku.adapter.OrderListAdapter;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.OderListInfo;
import net.dalrizo.Yiku.info.ReponseDataInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.info.ResponseListInfo;
import net.dalrizo.Yiku.info.UserAccountInfo;
import net.dalrizo.Yiku.interfaces.ClickIdInterface;
import net.dalrizo.Yiku.interfaces.ClickIntStringInterface;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.interfaces.ClickStringInterface;
import net.dalrizo.Yiku.view.CommonPopWindow;
import net.dalrizo.Yiku.view.EditNamePopWindow;
import net.dalrizo.Yiku.view.MyTitleBar;

/**
 * No presenter or view object is created, so each request is made from this activity and handled
 * in its own observer.
 */
public class OrderListActivity extends BaseMVPActivity {
    private RecyclerView mRvContent;
    private OrderListAdapter mAdapter;
    /**
     * The same list object is given to the adapter and later refilled in place, never reassigned.
     */
    private List<OderListInfo> mData = new ArrayList<>();
    private TextView mIvEmpty;
    /**
     * Read once from the intent with 0 as the default; it chooses both which list the server
     * returns and what a -1 click does.
     */
    private int mType;
    private String name;
    private RefreshLayout refreshLayout;
    private EditNamePopWindow codePopWindow;
    private CommonPopWindow mCancelOrderPopWindow;
    private CommonPopWindow payOrderPopWindow;
    /**
     * Holds the balance from the latest successful userAccount reply; the pay dialog compares it
     * with the order price.
     */
    private double mHasPrice;
    private CommonPopWindow confirmPopwindow;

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
        // A missing "name" extra leaves name null, and that value still goes to the title bar.
        mType = getIntent().getIntExtra("type", 0);
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void setHeader() {
        MyTitleBar titleBar = findViewById(R.id.mytitlebar);
        titleBar.setTitle(name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void setContentView() {
        mRvContent = findViewById(R.id.rv_content);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mIvEmpty = findViewById(R.id.iv_empty);
        // The adapter gets mType so that it can tell which list kind it shows.
        mAdapter = new OrderListAdapter(mData, mType);
        mRvContent.setAdapter(mAdapter);
        // Both requests start here at once, and their replies may come back in either order.
        getListMy();
        userAccount();
        mAdapter.setmClickInterface(new ClickIdInterface() {
            @Override
            public void setOnClick(int price, long id) {
                // -1 marks a cancel/confirm click, any other value is the price to pay
                if (price == -1) {
                    // Type 0 asks for confirmation before cancelling. Type 2 sends the status
                    // request straight away, with the id wrapped in brackets (42 becomes "[42]").
                    // For any other type a -1 click does nothing.
                    if (mType == 0) {
                        cancelOrderPopWindow(id);
                    } else {
                        if (mType == 2) {
                            srorder("[" + id + "]", true, null);
                        }
                    }
                } else {
                    payOrderPopWindow(id, price);
                }
            }
        });
        mAdapter.setClickIntStringInterface(new ClickIntStringInterface() {
            @Override
            public void setOnClick(String id, String action) {
                // Any action other than "send" or "order" is ignored.
                if ("send".equals(action)) {
                    setCodePopWindow(id);
                } else if ("order".equals(action)) {
                    confirmOrderPopWindow(id);
                }
            }
        });
        //获取列表
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getListMy();
            }
        });
    }

    /**
     * The dialog is built on the first call and reused after that. Each call installs a new
     * confirm listener, so the captured id and price belong to the order just clicked and not to
     * the first one.
     */
    private void payOrderPopWindow(long id, int allPrice) {
        if (payOrderPopWindow != null) {
            payOrderPopWindow.setPayContent(mHasPrice + "", allPrice + "");
            payOrderPopWindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
            payOrderPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    // The price is an int and the balance a double. With a balance of 50.0, a
                    // price of 60 shows a toast and sends no request, while a price of exactly 50
                    // is allowed.
                    if (mHasPrice < allPrice) {
                        ToastUtils.showShort(OrderListActivity.this, R.string.price_no_empty);
                        return;
                    }
                    orderPay(id);
                }
            });
            return;
        }
        payOrderPopWindow = new CommonPopWindow(this, 6);
        payOrderPopWindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
        payOrderPopWindow.setPayContent(mHasPrice + "", allPrice + "");
        payOrderPopWindow.setClickConfirmInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                // The check runs at click time, so it sees the balance from the latest
                // userAccount reply; before that reply arrives mHasPrice is 0 and any order
                // with a positive price is refused.
                if (mHasPrice < allPrice) {
                    ToastUtils.showShort(OrderListActivity.this, R.string.price_no_empty);
                    return;
                }
                orderPay(id);
            }
        });
    }

    /**
     * The id comes from the adapter as a string and is sent unchanged; setrev is set to true.
     */
    private void confirmOrderPopWindow(String id) {
        // Reusing the window means a fresh listener is needed each time, so the confirmation acts
        // on the latest id.
        if (confirmPopwindow != null) {
            confirmPopwindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
            confirmPopwindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    srorder(id, true, null);
                }
            });
            return;
        }
        confirmPopwindow = new CommonPopWindow(this, 8);
        confirmPopwindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
        confirmPopwindow.setClickConfirmInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                srorder(id, true, null);
            }
        });
    }

    /**
     * Fetches the user's account and stores its score as the balance the pay dialog checks.
     */
    public void userAccount() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().userAccount(), new BaseObserver<ReponseDataInfo<UserAccountInfo>>(this, false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseDataInfo<UserAccountInfo> info) throws Exception {
                // On a server error the message is shown and the old balance is kept.
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(OrderListActivity.this, info.getMsg());
                    return;
                }
                mHasPrice = info.getData().getScore();
            }

            // A network failure is ignored, so the last known balance stays in use.
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Opens a text-entry window. Its input is sent as the shipping number for the given ids,
     * without setrev.
     */
    private void setCodePopWindow(String ids) {
        if (codePopWindow != null) {
            codePopWindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
            codePopWindow.setClickStringInterface(new ClickStringInterface() {
                @Override
                public void setOnClick(String string) {
                    // Empty input is dropped, so no request is sent and the window gets no reply.
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    srorder(ids, false, string);
                }
            });
            return;
        }
        codePopWindow = new EditNamePopWindow(OrderListActivity.this, 4);
        codePopWindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
        codePopWindow.setClickStringInterface(new ClickStringInterface() {
            @Override
            public void setOnClick(String string) {
                if (TextUtils.isEmpty(string)) {
                    return;
                }
                srorder(ids, false, string);
            }
        });
    }

    /**
     * Requests the orders of kind mType and replaces the whole list with the reply; nothing is
     * paged or appended.
     */
    private void getListMy() {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getListMy(mType), new BaseObserver<ResponseListInfo<OderListInfo>>(this, false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ResponseListInfo<OderListInfo> info) throws Exception {
                // The refresh spinner is stopped before the retcode check so a server error still
                // ends the pull-to-refresh; a network failure ends it in onFailure.
                refreshLayout.finishRefresh();
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(OrderListActivity.this, info.getMsg());
                    return;
                }
                // The list is cleared and refilled in place so the adapter still reads the same
                // object; a server error returns earlier and leaves the old rows showing.
                mData.clear();
                mData.addAll(info.getData());
                mAdapter.notifyDataSetChanged();
                // The empty-state view shows only after a successful reply with no orders.
                mIvEmpty.setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
                refreshLayout.finishRefresh();
                // A network failure shows the exception message and keeps the current rows.
                ToastUtils.showShort(OrderListActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Same lazy-create-then-reuse pattern as the other dialogs, with the listener replaced on
     * every call so that the cancel targets the clicked id.
     */
    private void cancelOrderPopWindow(long id) {
        if (mCancelOrderPopWindow != null) {
            mCancelOrderPopWindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
            mCancelOrderPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    orderCancel(id);
                }
            });
            return;
        }
        mCancelOrderPopWindow = new CommonPopWindow(this, 7);
        mCancelOrderPopWindow.showAtLocation(mRvContent, Gravity.CENTER, 0, 0);
        mCancelOrderPopWindow.setClickConfirmInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                orderCancel(id);
            }
        });
    }

    /**
     * Cancels one order by its numeric id, and on success reloads the list.
     */
    private void orderCancel(long id) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().orderCancel(id), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(OrderListActivity.this, info.getMsg());
                    return;
                }
                ToastUtils.showShort(OrderListActivity.this, R.string.cancel_order_success);
                // After a successful cancel, pay or status change the list is reloaded from the
                // server; a payment also re-fetches the balance.
                getListMy();
            }

            // Network failures of the cancel request are ignored.
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Every key event, down or up and of any key, marks the result as OK before normal handling.
     * Whichever key closes the screen, the caller sees RESULT_OK.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        setResult(RESULT_OK);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the form for a status-change request. For example, confirming order 42 in list type 2
     * sends ids="[42]" and setrev="true", while shipping with number SN1 sends the adapter's id
     * string and shipping_sn="SN1".
     */
    private void srorder(String ids, boolean ifSetRev, String shipping_sn) {
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        // setrev is only ever sent as "true"; a false flag leaves the key out.
        if (ifSetRev) {
            map.put("setrev", ifSetRev + "");
        }
        // The shipping number is added only when it is non-empty, so confirm requests that pass
        // null carry none.
        if (!TextUtils.isEmpty(shipping_sn)) {
            map.put("shipping_sn", shipping_sn);
        }
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().srorder(map), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(OrderListActivity.this, info.getMsg());
                    return;
                }
                ToastUtils.showShort(OrderListActivity.this, R.string.operate_success);
                getListMy();
            }

            // Network failures of the status request are ignored.
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }

    /**
     * Pays one order by id. The balance check has already run in the dialog, so the server is the
     * final judge of payment.
     */
    private void orderPay(long id) {
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().orderPay(id), new BaseObserver<ReponseInfo>(this, false, false, false) {
            @Override
            public void onDispose(Disposable d) {

            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(OrderListActivity.this, info.getMsg());
                    return;
                }
                ToastUtils.showShort(OrderListActivity.this, R.string.buy_success);
                // Both requests are sent again because a payment changes the order's status and
                // lowers the balance.
                getListMy();
                userAccount();
            }

            // Network failures of the payment request are ignored.
            @Override
            protected void onFailure(Throwable e) throws Exception {

            }
        });
    }
}
