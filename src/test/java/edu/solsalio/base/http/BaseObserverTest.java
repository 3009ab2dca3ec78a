/*
 * Robolectric tests of how the base HTTP layer reports failures and manages its loading dialog.
 * Requests go through NetApi.toSubscribe into a Recorder, a BaseObserver that keeps the last
 * failure and disposable it is given. Delivery is asynchronous, so the tests sleep and drain the
 * main looper before they check the recorded state. The last test checks that a second show of the
 * shared CommonLoadingDialog creates a new dialog, and that a single dismiss leaves none showing.
 */
package edu.solsalio.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;


import edu.solsalio.base.R;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what the app's observers receive. */
    private static class Recorder extends BaseObserver<String> {
        /**
         * AtomicReference makes a value set on another thread visible to the test thread that
         * polls it.
         */
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final AtomicReference<Disposable> disposable = new AtomicReference<>();

        Recorder(Context context) {
            super(context, false, true, true);
        }

        @Override
        protected void onSuccees(String s) {
        }

        @Override
        protected void onFailure(Throwable e) {
            failure.set(e);
        }

        @Override
        public void onDispose(Disposable d) {
            disposable.set(d);
        }
    }

    @Test
    public void connectExceptionReachesOnFailureWithNoConnectServiceText() throws Exception {
        Recorder recorder = new Recorder(context);
        NetApi.toSubscribe(Observable.<String>error(new ConnectException("refused")), recorder);
        // The loop polls up to 100 times, 20 ms apart, which allows about two seconds for the
        // failure to arrive.
        for (int i = 0; i < 100 && recorder.failure.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ConnectException's own message "refused" must have been replaced by the app's
        // no_connect_service text before it reached onFailure.
        assertEquals(context.getString(R.string.no_connect_service), recorder.failure.get().getMessage());
    }

    @Test
    public void withoutNetworkTheRequestIsDisposedAndToasted() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request must never be subscribed: the subject gains no
        // observer and onDispose never fires, while the no-wifi toast is shown.
        shadowOf(manager).setActiveNetworkInfo(null);
        Recorder recorder = new Recorder(context);
        PublishSubject<String> request = PublishSubject.create();
        NetApi.toSubscribe(request, recorder);
        // This is a fixed wait instead of polling, because the test expects nothing to arrive; 200
        // ms gives any asynchronous subscription time to happen first.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder.disposable.get());
        assertFalse(request.hasObservers());
        assertEquals(context.getString(R.string.no_wifi_please_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondLoadingDialogReplacesTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonLoadingDialog.getInstance().show(activity);
        CommonLoadingDialog.getInstance().show(activity);
        CommonLoadingDialog.getInstance().dismiss();
        // Two shown dialogs means the second show built a new dialog instead of reusing the first.
        // The loop then checks that one dismiss left neither of them showing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
