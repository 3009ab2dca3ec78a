package edu.solsalio.base.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on an I/O thread and delivers its result to the observer on the main thread.
 * onSubscribe still runs on the calling thread, so BaseObserver can check the network and show
 * its dialog before the request starts.
 */
public class NetApi {

    public static <T> void toSubscribe(Observable<T> o, BaseObserver<T> s) {
        // Disposal also runs on an I/O thread, so cancelling from the UI never cancels the network
        // call on the main thread.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
