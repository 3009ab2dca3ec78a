/*
 * Robolectric tests for the LocalFragment home tab: its category grid, the list of schools in the
 * user's province, search filtering, the saved "my school" shortcut, and choosing a province by
 * tapping the map. BeijingGeocoder replaces Geocoder.getFromLocation for every test in the class.
 * Each map tap is reverse-geocoded to Beijing, or to no address at all when the static nowhere
 * flag is set. Because that flag is static, the test that sets it restores it in a finally block.
 */
package net.dalrizo.Yiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.ShopTestBase;
import net.dalrizo.Yiku.activity.GoodsActivity;
import net.dalrizo.Yiku.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registers the geocoder shadow for all tests in this class.
 */
@Config(shadows = LocalFragmentTest.BeijingGeocoder.class)
public class LocalFragmentTest extends ShopTestBase {

    /** The device's geocoder service: every point it is asked about lies in Beijing, or (nowhere) has no address. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Static, so it is shared by every instance and every test; it has to be reset after use.
         */
        static boolean nowhere;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (nowhere) {
                return null;
            }
            // Only the country code and the admin area are filled in; the map tap shows the admin
            // area as a toast and lists that province's schools.
            Address address = new Address(Locale.CHINA);
            address.setCountryCode("CN");
            address.setAdminArea("北京市");
            return Collections.singletonList(address);
        }
    }

    /**
     * Reads the name of the first laid-out row in the school list.
     */
    private static String firstSchool(View home) {
        return textOf(rows(home, R.id.school).getChildAt(0), R.id.tv_name1);
    }

    /**
     * Both events use the same down time and the same point, 50 ms apart, so the map gets a tap
     * and not a drag.
     */
    private static void tap(View map) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void categoriesSchoolsOfMyProvinceSearchAndMapTap() {
        MainActivity main = login(newPhone());
        View home = tab(main, LocalFragment.class);
        // Waits for all 9 category cells to be laid out before reading them.
        waitUntil("categories", () -> rows(home, R.id.rv_type).getChildCount() == 9);
        RecyclerView grid = rows(home, R.id.rv_type);
        assertEquals(text(R.string.web_title_play), textOf(grid.getChildAt(0), R.id.tv_name));
        assertEquals("书籍教材", textOf(grid.getChildAt(2), R.id.tv_name));
        grid.getChildAt(0).performClick();
        assertEquals("https://www.play.example/?channel=10000l", nextIntent(WebviewActivity.class).getStringExtra("url"));
        grid.getChildAt(2).performClick();
        // Cell index 2 opens GoodsActivity with position 1; the grid index and the extra differ by
        // one.
        assertEquals(1, nextIntent(GoodsActivity.class).getIntExtra("position", -1));

        // the location fix (stubs/location.properties) is in 广东省
        home.findViewById(R.id.tv_local).performClick();
        // Choosing the located province hides the map and lists that province's schools.
        assertEquals(View.GONE, home.findViewById(R.id.mapview).getVisibility());
        assertEquals("中山大学", firstSchool(home));
        assertEquals(View.VISIBLE, rows(home, R.id.school).getChildAt(1).findViewById(R.id.ll_1).getVisibility());
        home.findViewById(R.id.tv_search).performClick();
        ((TextView) home.findViewById(R.id.et_search)).setText("深圳");
        waitUntil("filter", () -> "深圳大学".equals(firstSchool(home)));
        assertEquals(1, rows(home, R.id.school).getChildCount());
        // With one match left, that row's ll_2 is hidden.
        assertEquals(View.GONE, rows(home, R.id.school).getChildAt(0).findViewById(R.id.ll_2).getVisibility());
        rows(home, R.id.school).getChildAt(0).findViewById(R.id.tv_name1).performClick();
        Intent goods = nextIntent(GoodsActivity.class);
        // The school's id and name travel to GoodsActivity as extras.
        assertEquals(1003, goods.getIntExtra("id", 0));
        assertEquals("深圳大学", goods.getStringExtra("name"));
        ((TextView) home.findViewById(R.id.et_search)).setText("");
        // Clearing the search brings back both rows, in their first order.
        waitUntil("whole list", () -> rows(home, R.id.school).getChildCount() == 2 && "中山大学".equals(firstSchool(home)));

        home.findViewById(R.id.tv_finish).performClick();
        View map = home.findViewById(R.id.mapview);
        assertEquals(View.VISIBLE, map.getVisibility());
        tap(map);
        // The tap goes through BeijingGeocoder, which returns Beijing; the map then hides and
        // Beijing's schools replace the list.
        waitUntil("schools of Beijing", () -> map.getVisibility() == View.GONE);
        assertEquals("北京市", toast());
        assertEquals("北京大学", firstSchool(home));
    }

    @Test
    public void mySchoolFromTheProfileThenFromTheSavedSchool() {
        MainActivity main = login(newPhone());
        View home = tab(main, LocalFragment.class);
        // With no school on the profile, the button only toasts no_set_school.
        home.findViewById(R.id.tv_local_school).performClick();
        waitUntil("no school", () -> text(R.string.no_set_school).equals(toast()));

        setSchool(2001);
        home.findViewById(R.id.tv_local_school).performClick();
        assertEquals(2001, nextIntent(GoodsActivity.class).getIntExtra("id", 0));
        // After the first open saved school 2001, changing the profile to 3001 still opens 2001
        // with its saved name.
        setSchool(3001);
        home.findViewById(R.id.tv_local_school).performClick();
        Intent saved = nextIntent(GoodsActivity.class);
        assertEquals(2001, saved.getIntExtra("id", 0));
        assertEquals("北京大学", saved.getStringExtra("name"));
    }

    @Test
    public void aTapWithNoAddressChangesNothing() {
        View map = tab(login(newPhone()), LocalFragment.class).findViewById(R.id.mapview);
        // A one-element array, so the handler lambda can record the throwable.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread during the tap; the old handler is put back in
        // the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e); // on a device: the app stops
        BeijingGeocoder.nowhere = true;
        try {
            tap(map);
            settle();
        } finally {
            BeijingGeocoder.nowhere = false;
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
        // A null address list must neither throw nor hide the map.
        assertNull(crash[0]);
        assertEquals(View.VISIBLE, map.getVisibility());
    }
}
