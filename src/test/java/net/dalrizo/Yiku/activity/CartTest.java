package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.ShopTestBase;
import net.dalrizo.Yiku.fragment.LocalFragment;
import net.dalrizo.Yiku.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends ShopTestBase {

    /** The buyer's search results for the word, reached from the home tab's category tile. */
    private RecyclerView goods(MainActivity main, int tile, String word, int count) {
        View home = tab(main, LocalFragment.class);
        waitUntil("categories", () -> rows(home, R.id.rv_type).getChildCount() == 9);
        rows(home, R.id.rv_type).getChildAt(tile).performClick();
        GoodsActivity goods = next(GoodsActivity.class);
        RecyclerView list = goods.findViewById(R.id.rv_goods);
        waitUntil("first page", () -> list.getAdapter().getItemCount() > 0
                || goods.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        ((TextView) goods.findViewById(R.id.et_search)).setText(word);
        click(goods, R.id.tv_search);
        waitUntil("search", () -> list.getAdapter().getItemCount() == count
                && textOf(rows(goods.getWindow().getDecorView(), R.id.rv_goods).getChildAt(0), R.id.tv_name).startsWith(word));
        return list;
    }

    private static void addToCart(RecyclerView list, int row) {
        ShadowToast.reset();
        list.getChildAt(row).findViewById(R.id.iv_cart).performClick();
        waitUntil("added", () -> ShadowToast.shownToastCount() == 1);
    }

    private static String total(ShoppingCartActivity cart) {
        return textOf(cart.getWindow().getDecorView(), R.id.tv_all_price);
    }

    @Test
    public void cartCountsChangesRemovesEmptiesAndChecksOut() {
        String word = token();
        login(newPhone());
        publish(word + " 台灯", 3, 20, "<p>台灯</p>");
        publish(word + " 水杯", 3, 5, "<p>水杯</p>");
        MainActivity main = login(newPhone());
        RecyclerView list = goods(main, 3, word, 2);
        addToCart(list, 0);
        addToCart(list, 0);
        addToCart(list, 1);
        main.findViewById(R.id.id_tab_mine).performClick();
        pass(100);
        tab(main, MineFragment.class).findViewById(R.id.rl_shopping_cart).performClick();
        ShoppingCartActivity cart = next(ShoppingCartActivity.class);
        View buttons = cart.findViewById(R.id.ll_button);
        String money = text(R.string.all_money);
        String coin = text(R.string.trust_code);
        waitUntil("cart", () -> total(cart).equals(money + "30.0" + coin));
        assertEquals(text(R.string.go_pay, 2), textOf(buttons, R.id.tv_count));
        View row = rows(cart.getWindow().getDecorView(), R.id.rv_content).getChildAt(0);
        assertEquals(word + " 水杯", textOf(row, R.id.tv_name));
        assertEquals("2", textOf(row, R.id.tv_count));

        row.findViewById(R.id.tv_plus).performClick();
        waitUntil("3 cups", () -> total(cart).equals(money + "35.0" + coin));
        row.findViewById(R.id.tv_minute).performClick();
        waitUntil("2 cups", () -> total(cart).equals(money + "30.0" + coin));
        row.findViewById(R.id.tv_minute).performClick();
        waitUntil("1 cup", () -> total(cart).equals(money + "25.0" + coin));
        row.findViewById(R.id.tv_minute).performClick();
        settle();
        assertEquals(money + "25.0" + coin, total(cart));
        assertEquals("1", textOf(row, R.id.tv_count));

        click(cart, R.id.ll_check);
        RecyclerView items = rows(cart.getWindow().getDecorView(), R.id.rv_content);
        assertTrue(items.getChildAt(0).findViewById(R.id.iv_check).isSelected());
        assertTrue(items.getChildAt(1).findViewById(R.id.iv_check).isSelected());

        items.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(text(R.string.confirm_delete_goods_cart), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        waitUntil("removed", () -> total(cart).equals(money + "20.0" + coin));
        assertEquals(text(R.string.go_pay, 1), textOf(buttons, R.id.tv_count));

        buttons.findViewById(R.id.tv_count).performClick();
        nextIntent(AddAddressActivity.class);
        click(cart, R.id.right);
        popup().findViewById(R.id.tv_confirm).performClick();
        waitUntil("emptied", () -> cart.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, buttons.getVisibility());
        buttons.findViewById(R.id.tv_count).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        click(cart, R.id.tv_go);
        nextIntent(GoodsActivity.class);
        assertTrue(cart.isFinishing());
    }
}
