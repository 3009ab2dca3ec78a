/*
 * Lists borrowing records and, in the type-1 list, lets the user close one. Each row shows amount,
 * rate and borrow time, plus either the last repayment time for type 1 or the repay time for any
 * other type. Tapping the pay-back label opens one shared confirmation popup; its confirm callback
 * posts borrowingClose with the record's total and the current system time. On a zero retcode the
 * host is notified through clickNoInterface; otherwise the server message is toasted.
 */
package net.dalrizo.Yiku.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import edu.solsalio.base.http.BaseObserver;
import edu.solsalio.base.http.NetApi;
import edu.solsalio.base.http.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.BorrowMoneyInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.utils.TimeUtils;
import net.dalrizo.Yiku.view.CommonPopWindow;

public class BorrowMoneyAdapter extends BaseQuickAdapter<BorrowMoneyInfo, BaseViewHolder> {
    private ClickNoInterface clickNoInterface;
    /**
     * Created on the first pay-back tap and reused afterwards; every show registers a new confirm
     * callback, so confirming acts on the row that opened it.
     */
    private CommonPopWindow commonPopWindow;
    /**
     * Fixed at construction; 1 selects the deadline field and the visible pay-back label, any
     * other value the repay time and no pay-back label.
     */
    private int mType;

    public void setClickNoInterface(ClickNoInterface clickNoInterface) {
        this.clickNoInterface = clickNoInterface;
    }

    public BorrowMoneyAdapter(List<BorrowMoneyInfo> data, int type) {
        super(R.layout.item_borrow_money, data);
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, BorrowMoneyInfo item) {
        TextView tvPayBack = helper.getView(R.id.tv_pay_back);
        ((TextView) helper.getView(R.id.tv_money)).setText(mContext.getString(R.string.borrow_money) + ":" + item.getTotal());
        ((TextView) helper.getView(R.id.tv_borrow_rate)).setText(mContext.getString(R.string.borrow_rate) + ":" + item.getRate());
        ((TextView) helper.getView(R.id.tv_borrow_time)).setText(mContext.getString(R.string.borrow_time) + ":" + item.getCtime());
        if (mType == 1) {
            ((TextView) helper.getView(R.id.tv_give_time)).setText(mContext.getString(R.string.last_pay_back) + ":" + item.getEtime());
        } else {
            ((TextView) helper.getView(R.id.tv_give_time)).setText(mContext.getString(R.string.pay_back_time) + ":" + item.getMtime());
        }
        // Because the label is hidden unless the type is 1, the popup and the close request can
        // only be reached from that list.
        tvPayBack.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);

        tvPayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopWindow(tvPayBack, item);
            }
        });
    }

    private void commonPopWindow(TextView view, BorrowMoneyInfo item) {
        if (commonPopWindow != null) {
            // Both branches show the popup centred on screen first and then set its confirm
            // callback.
            commonPopWindow.showAtLocation(view,
                    Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    // The total is sent as a string by concatenating it with an empty string.
                    borrowingClose(item.getTotal() + "");
                }
            });
        } else {
            // The popup is built lazily from the context and the argument 2, then shown and wired
            // exactly like the reuse branch.
            commonPopWindow = new CommonPopWindow(mContext, 2);
            commonPopWindow.showAtLocation(view,
                    Gravity.CENTER, 0, 0);
            commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
                @Override
                public void setOnClick() {
                    borrowingClose(item.getTotal() + "");
                }
            });
        }

    }

    private void borrowingClose(String num) {
        // The request carries the amount and TimeUtils.getSystemTime(); the observer's onSuccees
        // receives the parsed ReponseInfo.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().borrowingClose(num, TimeUtils.getSystemTime()), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                // A non-zero retcode is treated as an error: the server message is toasted and the
                // host is not notified.
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(), info.getMsg());
                    return;
                }
                // clickNoInterface must have been set through setClickNoInterface before a close
                // succeeds, since it is called without a null check.
                clickNoInterface.setOnClick();
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }
}
