/*
 * Binds lending records to rows and lets the user close a current lending. A tap on a row's close
 * button shows a shared confirm popup. Confirming sends lendingClose with that record's id through
 * NetApi. A zero retcode then calls clickNoInterface so the owner can reload, a nonzero one shows
 * the server message as a toast, and a failed request shows nothing.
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
import net.dalrizo.Yiku.info.LoanMoneyInfo;
import net.dalrizo.Yiku.info.ReponseInfo;
import net.dalrizo.Yiku.interfaces.ClickNoInterface;
import net.dalrizo.Yiku.view.CommonPopWindow;

/**
 * Shows lending records. Type 1 marks current lendings: each row has a close button that calls
 * lendingClose once confirmed. Any other type is past lending: it shows the close time and no
 * button. Shares item_borrow_money with BorrowMoneyAdapter.
 */
public class LoanMoneyAdapter extends BaseQuickAdapter<LoanMoneyInfo, BaseViewHolder> {
    /**
     * Set by the owner through setClickNoInterface. onSuccees calls it directly, so it must be set
     * before any close succeeds.
     */
    private ClickNoInterface clickNoInterface;
    /**
     * Created on the first close tap and reused for every row afterwards.
     */
    private CommonPopWindow commonPopWindow;
    /**
     * 1 shows the close button and hides the close time; any other value does the reverse.
     */
    private int mType;

    public void setClickNoInterface(ClickNoInterface clickNoInterface) {
        this.clickNoInterface = clickNoInterface;
    }

    public LoanMoneyAdapter(List<LoanMoneyInfo> data, int type) {
        super(R.layout.item_borrow_money, data);
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, LoanMoneyInfo item) {
        TextView tvClose = helper.getView(R.id.tv_pay_back);
        TextView tvGiveTime = helper.getView(R.id.tv_give_time);
        ((TextView) helper.getView(R.id.tv_money)).setText(mContext.getString(R.string.loan_money) + ":" + item.getTotal());
        ((TextView) helper.getView(R.id.tv_borrow_rate)).setText(mContext.getString(R.string.loan_rate) + ":" + item.getRate());
        ((TextView) helper.getView(R.id.tv_borrow_time)).setText(mContext.getString(R.string.loan_time) + ":" + item.getCtime());
        tvGiveTime.setText(mContext.getString(R.string.loan_close_time) + ":" + item.getMtime());
        // Both visibilities are set on every bind because rows are recycled; skipping one would
        // leave the state of the row bound before.
        tvGiveTime.setVisibility(mType == 1 ? View.GONE : View.VISIBLE);
        tvClose.setText(R.string.loan_close);
        tvClose.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled button closes the record it now
        // shows, not the earlier one.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopWindow(tvClose, item);
            }
        });
    }

    /**
     * The confirm popup (type 3, confirm close) is built once; each showing replaces its callback
     * with this row's.
     */
    private void commonPopWindow(TextView view, LoanMoneyInfo item) {
        if (commonPopWindow == null) {
            commonPopWindow = new CommonPopWindow(mContext, 3);
        }
        commonPopWindow.setClickConfirmInterface(new ClickNoInterface() {
            @Override
            public void setOnClick() {
                // The id is captured per showing, so confirming closes the record of the row that
                // opened the popup last.
                lendingClose(item.getId());
            }
        });
        commonPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void lendingClose(long id) {
        // Inside the observer, mContext is the observer's own field, not the adapter's. Its get()
        // may yield null, and ToastUtils then falls back to the application context it remembered.
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().lendingClose(id), new BaseObserver<ReponseInfo>(mContext, false, false, false) {
            @Override
            public void onDispose(Disposable disposable) {

            }

            @Override
            protected void onSuccees(ReponseInfo info) throws Exception {
                // Only retcode 0 counts as success; any other code leaves the list as it was.
                if (info.getRetcode() != 0) {
                    ToastUtils.showShort(mContext.get(), info.getMsg());
                    return;
                }
                clickNoInterface.setOnClick();
            }

            @Override
            protected void onFailure(Throwable e) throws Exception {
            }
        });
    }
}
