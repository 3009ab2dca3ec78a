package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.ShopTestBase;
import net.dalrizo.Yiku.fragment.LocalFragment;

import org.junit.Test;

public class GoodsTest extends ShopTestBase {

    /** GoodsActivity for the category tile of the home tab at the given position. */
    private GoodsActivity openCategory(MainActivity main, int tile) {
        View home = tab(main, LocalFragment.class);
        waitUntil("categories", () -> rows(home, R.id.rv_type).getChildCount() == 9);
        rows(home, R.id.rv_type).getChildAt(tile).performClick();
        return next(GoodsActivity.class);
    }

    /** Waits for the list to hold count rows, the first named first, or to show its empty view. */
    private static RecyclerView shows(GoodsActivity goods, int count, String first) {
        RecyclerView list = goods.findViewById(R.id.rv_goods);
        waitUntil(count + " goods", () -> list.getAdapter().getItemCount() == count && (count == 0
                ? goods.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE : first.equals(name(list, 0))));
        return list;
    }

    private static RecyclerView search(GoodsActivity goods, String word, int count, String first) {
        RecyclerView list = goods.findViewById(R.id.rv_goods);
        waitUntil("first page", () -> list.getAdapter().getItemCount() > 0
                || goods.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        ((TextView) goods.findViewById(R.id.et_search)).setText(word);
        click(goods, R.id.tv_search);
        return shows(goods, count, first);
    }

    private static String name(RecyclerView list, int row) {
        pass(20);
        return textOf(list.getChildAt(row), R.id.tv_name);
    }

    @Test
    public void categorySearchPagingCartAndDetail() {
        String word = token();
        login(newPhone());
        for (int i = 0; i < 11; i++) {
            publish(word + " 教材" + i, 2, 10 + i, "<p>教材</p>");
        }
        publish(token() + " 旧书", 2, 5, "<p>旧书</p>");
        publish(word + " 耳机", 1, 99, "<p>耳机</p>");
        GoodsActivity goods = openCategory(login(newPhone()), 2);
        RecyclerView list = search(goods, word, 10, word + " 教材10");
        assertEquals("20" + text(R.string.trust_code), textOf(list.getChildAt(0), R.id.tv_credprice));

        list.scrollBy(0, 100000);
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, -100000);
        View refresh = goods.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 600, 0));
        waitUntil("page 1 again", () -> list.getAdapter().getItemCount() == 10);
        pass(100);

        list.getChildAt(1).findViewById(R.id.iv_cart).performClick();
        waitUntil("added", () -> text(R.string.add_success).equals(toast()));
        rows(goods.getWindow().getDecorView(), R.id.rv_type).getChildAt(0).performClick();
        waitUntil("category 1", () -> list.getAdapter().getItemCount() > 0 && (word + " 耳机").equals(name(list, 0)));
        assertEquals("", textOf(goods.getWindow().getDecorView(), R.id.et_search));
        list.getChildAt(0).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitUntil("detail", () -> (word + " 耳机").equals(textOf(detail.getWindow().getDecorView(), R.id.tv_user_name)));
    }

    @Test
    public void schoolFilterEmptyBoxAndEmptyPage() {
        String word = token();
        login(newPhone());
        setSchool(1003);
        publish(word + " 篮球", 1, 30, "<p>篮球</p>");
        GoodsActivity school = launch(GoodsActivity.class,
                new Intent(app, GoodsActivity.class).putExtra("id", 1003).putExtra("name", "深圳大学"));
        assertEquals("深圳大学", textOf(school.getWindow().getDecorView(), R.id.tv_school_name));
        shows(school, 1, word + " 篮球");
        RecyclerView list = search(school, token(), 0, null);
        search(school, "", 0, null);
        settle();
        assertEquals(0, list.getAdapter().getItemCount());

        GoodsActivity other = launch(GoodsActivity.class,
                new Intent(app, GoodsActivity.class).putExtra("id", 1001).putExtra("name", "中山大学"));
        shows(other, 0, null);
    }
}
