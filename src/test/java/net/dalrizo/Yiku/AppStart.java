package net.dalrizo.Yiku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.dalrizo.Yiku.activity.SplashActivity;

/**
 * The program's start (README): with the server stand-in running, launches the manifest's launcher activity the way
 * Android does, starts each activity the app asks for, and reports every screen it reaches (activity, popup) with a
 * picture of its views under target/screens/. Run with -Dyiku.run.seconds=N (default 8).
 */
public class AppStart extends AppTestBase {

    private int shots;
    private Font font;

    @Test
    public void run() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf")) {
            font = in == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 14) : Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(14f);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        Activity current = report(Robolectric.buildActivity(SplashActivity.class, launcher).setup());
        PopupWindow shown = null;
        long end = System.currentTimeMillis() + Long.getLong("yiku.run.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = report(Robolectric.buildActivity(cls, next).setup());
            }
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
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

    /** Draws the views' backgrounds, images' places and texts into a PNG, and returns its path. */
    private String shoot(Activity activity, View root, String kind) throws Exception {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        BufferedImage image = new BufferedImage(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        draw(root, g, 0, 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s-%s.png", ++shots, activity.getClass().getSimpleName(), kind));
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private void draw(View view, Graphics2D g, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(x, y, view.getWidth(), view.getHeight());
        }
        if (view instanceof ImageView) {
            g.setColor(Color.LIGHT_GRAY);
            g.drawRect(x, y, view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            g.setFont(font.deriveFont(text.getTextSize()));
            boolean hint = text.getText().length() == 0;
            g.setColor(new Color(hint ? text.getCurrentHintTextColor() : text.getCurrentTextColor(), true));
            CharSequence words = hint ? text.getHint() : text.getText();
            int line = y + text.getPaddingTop() + g.getFontMetrics().getAscent();
            for (String part : String.valueOf(words == null ? "" : words).split("\n")) {
                g.drawString(part, x + text.getPaddingLeft(), line);
                line += g.getFontMetrics().getHeight();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                draw(child, g, x + child.getLeft() - group.getScrollX(), y + child.getTop() - group.getScrollY());
            }
        }
    }
}
