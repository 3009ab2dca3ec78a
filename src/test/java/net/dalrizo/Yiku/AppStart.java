/*
 * A long-running Robolectric test that plays the launcher and activity manager for the app. It
 * starts SplashActivity with a launcher Intent, then keeps going until a wall-clock deadline. On
 * each pass it lets pending work settle, builds and sets up the activity the app asked to start,
 * and notes any newly shown popup. Each screen or popup it reaches is drawn to a numbered PNG, and
 * the file's path is printed on a "[start]" line.
 */
package net.dalrizo.Yiku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import edu.solsalio.base.view.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import net.dalrizo.Yiku.activity.SplashActivity;

/**
 * The program's start (README): with the server stand-in running, launches the manifest's launcher activity the way
 * Android does, starts each activity the app asks for, and reports every screen it reaches (activity, popup) with a
 * picture of its views under target/screens/. Run with -Dyiku.run.seconds=N (default 8).
 */
public class AppStart extends AppTestBase {

    private int shots;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void run() throws Exception {
        // This overrides the true that AppTestBase stores before each test, so the youth-mode
        // notice is shown on this run.
        SPUtil.put(app, "first_younger", false); // a new device
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        Activity current = report(Robolectric.buildActivity(SplashActivity.class, launcher).setup());
        PopupWindow shown = null;
        long end = System.currentTimeMillis() + Long.getLong("yiku.run.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            settle();
            // getNextStartedActivity removes the Intent from Robolectric's queue, so each start is
            // launched once, and at most one is taken per settle cycle.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // An Intent naming a class that cannot be loaded or is not an Activity throws here
                // and ends the run.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = report(Robolectric.buildActivity(cls, next).setup());
            }
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            // The popup is compared by identity with the last one reported, so a popup that stays
            // open across passes is drawn only once.
            if (popup != null && popup.isShowing() && popup != shown) {
                shown = popup;
                System.out.println("[start] popup on " + current.getClass().getSimpleName() + ": "
                        + shoot(current, popup.getContentView(), "popup"));
            }
        }
    }

    private Activity report(ActivityController<? extends Activity> controller) throws Exception {
        settle();
        Activity activity = controller.get();
        System.out.println("[start] screen " + activity.getClass().getName() + ": "
                + shoot(activity, activity.getWindow().getDecorView(), "screen"));
        return activity;
    }

    /** Draws the views as Android does (Robolectric's native graphics) into a PNG, and returns its path. */
    private String shoot(Activity activity, View root, String kind) throws Exception {
        // A view that was never laid out, such as the content of a popup, is measured at exactly
        // 1080 px wide and at most 1920 px high before it is drawn.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // The bitmap is at least 1x1 px, because createBitmap rejects a zero width or height. The
        // white fill gives transparent areas a white background in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, if the third picture is a popup on MainActivity, the file is
        // "03-MainActivity-popup.png".
        File file = new File(dir, String.format("%02d-%s-%s.png", ++shots, activity.getClass().getSimpleName(), kind));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
