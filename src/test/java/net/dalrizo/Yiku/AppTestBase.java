package net.dalrizo.Yiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.solsalio.base.view.SPUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.dalrizo.Yiku.activity.InputCodeActivity;
import net.dalrizo.Yiku.activity.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.YikuServer;

/**
 * Runs the app under Robolectric against the server stand-in, as a user would: the system's part (starting the
 * activity an Intent names, handing back a result, granting permissions) is done here, the rest by the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);
    protected static YikuServer server;
    protected Application app;

    @Before
    public void startServerAndGrant() throws Exception {
        if (server == null) {
            try {
                server = YikuServer.start();
            } catch (java.net.BindException e) {
                // a test with its own Robolectric settings (e.g. graphics mode) runs in another sandbox of this JVM,
                // whose statics start afresh: its server takes a free port, and the proxy setting follows below
                server = YikuServer.start(0);
            }
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Runs the main looper while the app's requests run on their I/O threads, until cond holds. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the given time pass on the main looper (delayed posts, count-downs). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits a little for requests in flight and runs what they post. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    /** Waits for the app to start an activity and returns its Intent. */
    protected Intent nextIntent(Class<? extends Activity> cls) {
        ShadowApplication shadowApp = shadowOf(app);
        Intent[] seen = new Intent[1];
        waitUntil("start of " + cls.getSimpleName(), () -> (seen[0] = shadowApp.getNextStartedActivity()) != null);
        assertNotNull(seen[0].getComponent());
        assertEquals(cls.getName(), seen[0].getComponent().getClassName());
        return seen[0];
    }

    /** Starts the activity the app asked for, as Android would. */
    protected <T extends Activity> T next(Class<T> cls) {
        return launch(cls, nextIntent(cls));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int resId, Object... args) {
        return app.getString(resId, args);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The popup shown last, its content view; fails when none is showing. */
    protected View popup() {
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertNotNull("no popup", window);
        return window.getContentView();
    }

    /**
     * Logs a new user in through LoginActivity and InputCodeActivity with the code from the server's SMS outbox,
     * and returns the MainActivity the app opens.
     */
    protected MainActivity login(String phone) {
        LoginActivity login = launch(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_input)).setText(phone);
        click(login, R.id.iv_check);
        click(login, R.id.tv_login);
        Intent codeIntent = nextIntent(InputCodeActivity.class);
        InputCodeActivity input = launch(InputCodeActivity.class, codeIntent);
        ((TextView) input.findViewById(R.id.et_code)).setText(server.smsCode(phone));
        waitUntil("login", input::isFinishing);
        shadowOf(login).receiveResult(codeIntent, shadowOf(input).getResultCode(), null);
        return next(MainActivity.class);
    }

    /** Drags a finger dy pixels down (dy > 0: pull to refresh) or up (dy < 0: pull to load more) over the view. */
    protected static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 5 : view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at adapter position pos, scrolled into view. */
    protected static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(pos);
        assertNotNull("no row " + pos, row);
        return row;
    }

    /** login(phone); the first time, the youth-mode notice MainActivity shows a second later is closed as the user would. */
    protected MainActivity enter(String phone) {
        boolean seen = (boolean) SPUtil.get(app, "first_younger", false);
        MainActivity main = login(phone);
        if (!seen) {
            waitUntil("youth notice", () -> shadowOf(app).getLatestPopupWindow() != null
                    && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_know) != null);
            popup().findViewById(R.id.tv_know).performClick();
        }
        return main;
    }
}
