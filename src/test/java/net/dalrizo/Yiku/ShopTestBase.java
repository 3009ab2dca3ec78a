package net.dalrizo.Yiku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import net.dalrizo.Yiku.http.RetrofitFactory;

/** Goods, cart and order tests: a second user's goods and the rows of the lists the app shows. */
public abstract class ShopTestBase extends AppTestBase {

    /** A unique word, so a test finds only its own goods on the shared server. */
    protected static String token() {
        // nanoTime in base 36 keeps the word short, e.g. 35 gives "Tz".
        return "T" + Long.toString(System.nanoTime(), 36);
    }

    /** The logged-in user's school, set through the app's own API call. */
    protected static void setSchool(int id) {
        Map<String, String> map = new HashMap<>();
        map.put("college_id", id + "");
        // Retcode 0 is the only accepted answer; anything else fails the test here.
        assertEquals(0, RetrofitFactory.getInstance().API().setCollege(map).blockingFirst().getRetcode());
    }

    /** The view of the given tab fragment of MainActivity. */
    protected static View tab(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test when no fragment of that class is attached.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The list laid out on a phone-sized screen, so its rows are there to read and click. */
    protected static RecyclerView rows(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // An unlaid RecyclerView has no child views, so rows cannot be read or clicked. Only rows
        // that fit in the fixed 4000 px height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Waits for the activity to finish and hands its result to the one that started it, as Android would. */
    protected static void returnTo(Activity caller, Activity finished) {
        waitUntil("finish of " + finished.getClass().getSimpleName(), finished::isFinishing);
        // The finished activity's own intent stands in for the request, with its result code and
        // data passed on unchanged.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}
