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

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import edu.solsalio.base.view.SPUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.dalrizo.Yiku.activity.InputCodeActivity;
import net.dalrizo.Yiku.activity.LoginActivity;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import stubs.server.YikuServer;

/**
 * Runs the app under Robolectric against the server stand-in, as a user would: the system's part (starting the
 * activity an Intent names, handing back a result, granting permissions) is done here, the rest by the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The starting thousand is taken from the clock so separate runs use different numbers. With
     * nanoTime % 1000 = 42 the first phone is "13900042001".
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);
    /**
     * Static, so it is shared by every test in this sandbox and started only once.
     */
    protected static YikuServer server;
    protected Application app;

    @Before
    public void startServerAndGrant() throws Exception {
        // Only the first test of a sandbox starts the server. The tests after it reuse that
        // server.
        if (server == null) {
            try {
                server = YikuServer.start();
            } catch (java.net.BindException e) {
                // a test with its own Robolectric settings (e.g. graphics mode) runs in another sandbox of this JVM,
                // whose statics start afresh: its server takes a free port, and the proxy setting follows below
                server = YikuServer.start(0);
            }
        }
        // Brings the server back up in case an earlier test stopped inside whileDown.
        server.down(false);
        // Drops a fix set by locate in an earlier test.
        System.clearProperty("yiku.location.file");
        // The app's HTTP goes through this port. It is set after the server starts, so it also
        // follows the free port chosen after a BindException.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // the youth-mode notice was closed on an earlier start (StartTest and AppStart show it), so no notice
        // MainActivity's timer would show a second later lands on another test's popup
        SPUtil.put(app, "first_younger", true);
        // Grants every permission the manifest requests, so no permission prompt interrupts a
        // flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
    }

    /** Goods published by the user logged in last, through the app's own API call. */
    protected static void publish(String name, int cid, int price, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("cid", cid + "");
        map.put("pic", "http://media-static.example/" + name + ".jpg");
        map.put("pics", "[\"http://media-static.example/a.jpg\", \"http://media-static.example/b.jpg\"]");
        map.put("videourl", "http://media-static.example/v.mp4");
        map.put("credprice", price + "");
        map.put("content", content);
        map.put("status", "1");
        map.put("cityname", "深圳市");
        map.put("cityid", "440300");
        // blockingFirst sends the request on the test thread and waits for it. A retcode other
        // than 0 fails the test.
        assertEquals(0, RetrofitFactory.getInstance().API().addviaurl(map).blockingFirst().getRetcode());
    }

    /** Moves the device, for this test, to a fix with only these settings (the keys of stubs/location.properties). */
    protected static void locate(String settings) throws IOException {
        // A new file per call. startServerAndGrant clears the property before the next test.
        File fix = File.createTempFile("fix", ".properties");
        java.nio.file.Files.write(fix.toPath(), settings.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.setProperty("yiku.location.file", fix.getPath());
    }

    /** Takes the user's step while the server is out of reach and waits for the app to tell the failure. */
    protected static void whileDown(Runnable step) {
        // Reset, so that a 503 toast from earlier cannot end the wait.
        ShadowToast.reset();
        server.down(true);
        step.run();
        // toast() is null before any toast appears, and valueOf turns that into "null" instead of
        // throwing.
        waitUntil("failure told", () -> String.valueOf(toast()).contains("503"));
        // The server is brought back up only after the toast. If the wait times out, the next
        // test's setup brings it up.
        server.down(false);
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        // Counter 42001 gives "13900042001". The number stays 11 digits while the counter is below
        // 100,000,000.
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Runs the main looper while the app's requests run on their I/O threads, until cond holds. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        // Gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before checking, so results posted by the I/O threads are handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The pause lets the request threads progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the given time pass on the main looper (delayed posts, count-downs). */
    protected static void pass(long millis) {
        // idleFor moves the looper's clock forward, running every post that falls due within
        // millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits a little for requests in flight and runs what they post. */
    protected static void settle() {
        // A fixed 600 ms wait with no condition, for steps that have nothing to wait on.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, as Android does before the
        // first frame.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    /** Waits for the app to start an activity and returns its Intent. */
    protected Intent nextIntent(Class<? extends Activity> cls) {
        ShadowApplication shadowApp = shadowOf(app);
        Intent[] seen = new Intent[1];
        // Array slot because the lambda cannot assign a local. The start is removed from the
        // queue, so it is kept from the call that found it. Any start ends the wait, and a start
        // of another class then fails the asserts below.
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
        // performClick runs the listener at once, and idle runs what it posts.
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

    /** Taps the row at the adapter position, laying the list out first if nothing has yet. */
    protected static void clickRow(RecyclerView list, int position) {
        // A list never laid out has no view holders. The position must fit in the 1920 px laid out
        // here.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        // InputCodeActivity finishes once the login has gone through.
        waitUntil("login", input::isFinishing);
        // Robolectric does not deliver activity results by itself. LoginActivity gets
        // InputCodeActivity's result here and then opens MainActivity.
        shadowOf(login).receiveResult(codeIntent, shadowOf(input).getResultCode(), null);
        return next(MainActivity.class);
    }

    /** A small real image file of one colour (a photo on the device). */
    protected static String photo(int rgb) throws IOException {
        // 16 x 16 px of one colour: small, but a real PNG that decoders accept.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /**
     * Waits for the app to open PictureSelector's gallery or camera, then hands the files (".mp4" = a video) to
     * the result listener the app gave it, as that screen would.
     */
    protected void pick(String... paths) throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(app);
        waitUntil("the picker", () -> {
            Intent next = shadowApp.getNextStartedActivity();
            // Starts seen here are removed from the queue, so any activity started before the
            // picker is dropped.
            return next != null && next.getComponent().getClassName().startsWith("com.luck.picture.lib.");
        });
        List<LocalMedia> media = new ArrayList<>();
        for (String path : paths) {
            LocalMedia item = new LocalMedia();
            item.setPath(path);
            // Path, real path and compress path all point at the file and compressed is true, so
            // whichever one the app reads finds it.
            item.setRealPath(path);
            item.setCompressPath(path);
            item.setCompressed(true);
            item.setMimeType(path.endsWith(".mp4") ? "video/mp4" : "image/png");
            media.add(item);
        }
        // The listener the app handed to PictureSelector. The picker screen itself is never run.
        PictureSelectionConfig.listener.onResult(media);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(800); // the picker ignores an open within 800 ms of the last (DoubleUtils)
    }

    /** Drags a finger over the view by dy px: down (dy > 0) refreshes a SmartRefreshLayout, up loads more. */
    protected static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 20 ms apart, with y offsets of 0, dy/2, dy and dy. For dy = 400 these are
            // 0, 200, 400, 400.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, y + dy * Math.min(i, 2) / 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a SmartRefreshLayout's content to its end and pulls up there, as a finger would to load more. */
    protected static void loadMore(View refresh) {
        ((android.view.ViewGroup) refresh).getChildAt(0).scrollBy(0, 100000);
        // The content is at its end, so pulling up loads more instead of scrolling. 100000 px goes
        // past any end.
        pull(refresh, -400);
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far. */
    protected void awaitToast(int resId, Object... args) {
        String want = text(resId, args);
        waitUntil("toast " + want, () -> want.equals(toast()));
        // Cleared, so the next awaitToast waits for a new toast.
        ShadowToast.reset();
    }

    /** Taps the Mine tab and returns MineFragment's view. */
    protected static View mineTab(MainActivity main) {
        // The fragment is looked up after the tab tap, since it may not exist before.
        click(main, R.id.id_tab_mine);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof net.dalrizo.Yiku.fragment.MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no MineFragment");
    }

    /** The row view at this adapter position, scrolled into view (laid out by hand in a popup not drawn yet). */
    protected static View rowOf(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Still no holder means the list is in a popup not yet drawn. It is laid out 480 px wide,
        // up to 2000 px high.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the activity's tab fragment made with this "type" argument. */
    protected static View tabPage(androidx.fragment.app.FragmentActivity activity, int type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a "type" read as -1 and never match.
            if (f.getArguments() != null && f.getArguments().getInt("type", -1) == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    private static void collect(View v, List<View> into) {
        into.add(v);
        // DatePicker and NumberPicker are not walked into, so their inner wheels and texts are not
        // filled or tapped as separate views.
        if (v instanceof android.view.ViewGroup && !(v instanceof android.widget.DatePicker) && !(v instanceof android.widget.NumberPicker)) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** Turns the shown picker's wheels (or its date: year, month, day) and taps its submit text. */
    protected void submitPicker(int... values) {
        List<View> views = new ArrayList<>();
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        int wheel = 0;
        View submit = null;
        for (View v : views) {
            if (v instanceof android.widget.DatePicker) {
                ((android.widget.DatePicker) v).updateDate(values[0], values[1], values[2]);
            } else if (v instanceof android.widget.NumberPicker && v.getVisibility() == View.VISIBLE && wheel < values.length) {
                ((android.widget.NumberPicker) v).setValue(values[wheel++]);
            } else if (v instanceof TextView && text(R.string.permission_yes).equals(((TextView) v).getText().toString())) {
                // The submit is the view showing the permission_yes text.
                submit = v;
            }
        }
        // Tapped last, after every wheel has been set.
        submit.performClick();
    }
}
