/*
 * Adapts an RxJava Observer to network requests. On subscribe it checks connectivity and shows the
 * shared loading dialog. On each value it dismisses the dialog and hands the value to onSuccees.
 * On error it dismisses the dialog and turns common network exceptions into messages from string
 * resources for onFailure. Subclasses supply onSuccees, onFailure and onDispose, and the
 * constructor flags decide when the singleton CommonLoadingDialog is shown or dismissed.
 */
package edu.solsalio.base.http;

import android.content.Context;

import edu.solsalio.base.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public abstract class BaseObserver<T> implements Observer<T> {


    private boolean isShowWhenRequest = true;
    private boolean isDismissWhenSuccess = true;
    private boolean isDismissWhenError = true;
    private boolean isShowErrorToast = true;
    
    /**
     * Held weakly so a pending request does not keep a finished activity in memory; once it is
     * cleared, onRequestStart does nothing and onError passes raw errors on.
     */
    protected WeakReference<Context> mContext;
    public BaseObserver(Context context) {
        this.mContext = new WeakReference<>(context);

    }
    public BaseObserver(Context context, boolean isShowWhenRequest, boolean isDismissWhenSuccess, boolean isDismissWhenError) {
        this.mContext = new WeakReference<>(context);

        this.isShowWhenRequest = isShowWhenRequest;
        this.isDismissWhenSuccess = isDismissWhenSuccess;
        this.isDismissWhenError = isDismissWhenError;
    }

    public BaseObserver(Context context, boolean isShowWhenRequest, boolean isDismissWhenSuccess, boolean isDismissWhenError, boolean isShowErrorToast) {
        this.mContext = new WeakReference<>(context);
        this.isShowWhenRequest = isShowWhenRequest;
        this.isDismissWhenSuccess = isDismissWhenSuccess;
        this.isDismissWhenError = isDismissWhenError;
        this.isShowErrorToast = isShowErrorToast;
    }

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart(d);
    }

    @Override
    public void onNext(T responseInfoBaseResponse) {

        try {
            // The dialog is dismissed before the subclass handles the value, so it closes even
            // when onSuccees throws; that exception then goes through onError, which runs
            // onRequestErrorEnd and onFailure.
            onRequestSuccessEnd();
            onSuccees(responseInfoBaseResponse);
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failure while handling the response is a failure of the request too.
            onError(e1);
        }
    }

    /**
     * Maps common network exceptions to readable messages before passing them to onFailure.
     *
     * @param e
     */
    @Override
    public void onError(Throwable e) {
        // Dismissing comes first so the dialog closes even when onFailure throws; anything
        // onFailure throws is only printed.
        onRequestErrorEnd();
        try {
            if (mContext.get() == null) {
                // The context has been collected: the error goes on without a readable message.
                onFailure(e);
            } else if (e instanceof ConnectException) {
                onFailure(new Throwable(mContext.get().getString(R.string.no_connect_service)));
            } else if (e instanceof TimeoutException) {
                // This is the concurrent TimeoutException; SocketTimeoutException is not a
                // subclass of it and has a branch of its own below.
                onFailure(new Throwable(mContext.get().getString(R.string.repay_out_time_re)));
            } else if (e instanceof UnknownHostException) {
                onFailure(new Throwable(mContext.get().getString(R.string.un_know_error)));
            } else if (e instanceof SocketTimeoutException) {
                onFailure(new Throwable(mContext.get().getString(R.string.connect_out_time_re)));
            } else {
                onFailure(e);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * With no network the subscription is disposed and a toast shown, and onDispose is not called.
     * Otherwise the Disposable goes to the subclass first and the dialog is shown only if
     * isShowWhenRequest is set. If the context is gone, nothing happens and the request runs on.
     */
    public void onRequestStart(Disposable d) {

        if (this.mContext.get() != null) {

            if (!NetUtils.isNetConnected(this.mContext.get())) {
                d.dispose();
                ToastUtils.showShort(this.mContext.get(), R.string.no_wifi_please_check);
            } else {
                onDispose(d);
                if (mContext != null && mContext.get() != null && isShowWhenRequest) {
                    // The context needs to be an Activity, since CommonLoadingDialog.show casts it
                    // to one.
                    CommonLoadingDialog.getInstance().show(mContext.get());
                }
            }
        }
    }


    @Override
    public void onComplete() {

    }

    public void onRequestSuccessEnd() {
        if (isDismissWhenSuccess)
            CommonLoadingDialog.getInstance().dismiss();
    }

    public void onRequestErrorEnd() {
        if (isDismissWhenError) {
            CommonLoadingDialog.getInstance().dismiss();
        }
    }

    protected abstract void onSuccees(T responseInfoBaseResponse) throws Exception;

    protected abstract void onFailure(Throwable e) throws Exception;

    public abstract void onDispose(Disposable d);

    /**
     * Dismisses the shared dialog whatever the dismiss flags say, for subclasses that kept it
     * open.
     */
    public void setDismiss() {
        CommonLoadingDialog.getInstance().dismiss();
    }
}
