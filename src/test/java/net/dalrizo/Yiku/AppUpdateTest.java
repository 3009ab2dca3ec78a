/*
 * Exercises the app's update check against the shared test server. Each test rewrites fields of
 * the server's version record, logs in a fresh phone and finds the update popup among the window
 * views. The first test follows a forced update through the unknown-sources settings screen to an
 * install intent and a downloaded package file. The second dismisses an optional popup, reopens it
 * from settings and checks that a failed download shows a toast without asking for install
 * permission. Changed fields and the install permission are reset after each test.
 */
package net.dalrizo.Yiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.dalrizo.Yiku.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;

public class AppUpdateTest extends AppTestBase {

    /**
     * Keeps each changed field's value from before the test, in insertion order, so the server can
     * be put back.
     */
    private final Map<String, Object> saved = new LinkedHashMap<>();

    /** Makes the server's version record say something else (put back after the test). */
    private void serverVersion(String field, Object value) {
        Object old = server.version(field, value);
        // putIfAbsent keeps only the first old value, so changing one field twice still restores
        // the server's value and not the test's own earlier one.
        saved.putIfAbsent(field, old);
    }

    @After
    public void restoreVersion() {
        // Writes every saved field back through the same server call; @After runs even when the
        // test fails.
        saved.forEach(server::version);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /** Waits for the app to start an activity with this action. */
    private Intent next(String action) {
        Intent[] seen = new Intent[1];
        // The lambda cannot assign a local, so a one-element array carries the intent out. Each
        // poll consumes one started intent, so intents with other actions are dropped for good.
        waitUntil(action, () -> (seen[0] = shadowOf(app).getNextStartedActivity()) != null && action.equals(seen[0].getAction()));
        return seen[0];
    }

    /** The update popup shown last. */
    private static View updatePopup() {
        View[] found = new View[1];
        waitUntil("update popup", () -> {
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                // Later matching roots in the window list overwrite earlier ones, and a found root
                // stays found across polls.
                if (root.isShown() && root.findViewById(R.id.tv_update) != null) {
                    found[0] = root;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aNewerVersionOnStartIsDownloadedAndInstalledAfterTheUnknownSourcesSetting() {
        // Without install permission, the update click must detour through the settings screen
        // first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        serverVersion("version", "9.9.9");
        serverVersion("desc", "修复若干问题");
        // A forced update hides the dismiss icon, which is checked two lines below.
        serverVersion("force", true);
        MainActivity main = login(newPhone());
        View popup = updatePopup();
        assertEquals("修复若干问题", textOf(popup, R.id.tv_content));
        assertEquals(View.GONE, popup.findViewById(R.id.iv_dismiss).getVisibility());
        popup.findViewById(R.id.tv_update).performClick();
        Intent settings = next(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Hands RESULT_OK back as if the user returned from settings, which lets the app go on to
        // download and install.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("application/vnd.android.package-archive", next(Intent.ACTION_VIEW).getType());
        // The file name follows the version, so 9.9.9 gives apk/update_9.9.9.apk under the cache
        // dir. A non-zero length shows that bytes were written.
        assertTrue(new File(app.getCacheDir(), "apk/update_9.9.9.apk").length() > 0);
    }

    @Test
    public void settingsOffersTheNewerVersionAndAFailedDownloadIsShown() {
        serverVersion("version", "1.0.1");
        serverVersion("url", "http://download.yiku.example/apk/missing.apk");
        // Permission is granted up front, so the settings screen must never open; the loop at the
        // end checks this.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = login(newPhone());
        View onStart = updatePopup();
        assertEquals(View.VISIBLE, onStart.findViewById(R.id.iv_dismiss).getVisibility());
        onStart.findViewById(R.id.iv_dismiss).performClick();
        mineTab(main).findViewById(R.id.tv_setting).performClick();
        SettingActivity s = next(SettingActivity.class);
        click(s, R.id.mil_update);
        updatePopup().findViewById(R.id.tv_update).performClick();
        awaitToast(R.string.download_apk_fail);
        // Drains every remaining started intent and fails on any that asks for unknown sources.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, i.getAction());
        }
    }
}
