/*
 * Covers the shopping cart and checkout. One fresh user publishes goods named with a unique token,
 * and a second fresh user finds them by searching from a home-tab category and adds them to the
 * cart. The tests check cart totals as quantities change, then selection, deletion and emptying.
 * They also follow checkout through entering or choosing an address, payment confirmation and the
 * order list. A third test covers a purchase refused for too little balance. Totals are compared
 * as display strings: resource text around the amount.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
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
        // Waits for all 9 category tiles before clicking one by index.
        waitUntil("categories", () -> rows(home, R.id.rv_type).getChildCount() == 9);
        rows(home, R.id.rv_type).getChildAt(tile).performClick();
        GoodsActivity goods = next(GoodsActivity.class);
        RecyclerView list = goods.findViewById(R.id.rv_goods);
        // Waits until the first page has loaded or shows its empty marker before searching.
        waitUntil("first page", () -> list.getAdapter().getItemCount() > 0
                || goods.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        ((TextView) goods.findViewById(R.id.et_search)).setText(word);
        click(goods, R.id.tv_search);
        // Requiring both the count and a first row that starts with the word tells the search
        // result apart from the page loaded before.
        waitUntil("search", () -> list.getAdapter().getItemCount() == count
                && textOf(rows(goods.getWindow().getDecorView(), R.id.rv_goods).getChildAt(0), R.id.tv_name).startsWith(word));
        return list;
    }

    private static void addToCart(RecyclerView list, int row) {
        // Resets the toast count so that exactly one new toast marks this add.
        ShadowToast.reset();
        list.getChildAt(row).findViewById(R.id.iv_cart).performClick();
        waitUntil("added", () -> ShadowToast.shownToastCount() == 1);
    }

    private static String total(ShoppingCartActivity cart) {
        return textOf(cart.getWindow().getDecorView(), R.id.tv_all_price);
    }

    @Test
    public void cartCountsChangesRemovesEmptiesAndChecksOut() {
        // The token keeps the search from matching goods published by other tests on the same
        // server.
        String word = token();
        login(newPhone());
        publish(word + " 台灯", 3, 20, "<p>台灯</p>");
        publish(word + " 水杯", 3, 5, "<p>水杯</p>");
        // A second fresh phone makes the buyer a different user from the one who published.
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
        // Two cups at 5 and one lamp at 20 give 30.0. go_pay counts rows, so it shows 2, not 3
        // items.
        waitUntil("cart", () -> total(cart).equals(money + "30.0" + coin));
        assertEquals(text(R.string.go_pay, 2), textOf(buttons, R.id.tv_count));
        View row = rows(cart.getWindow().getDecorView(), R.id.rv_content).getChildAt(0);
        assertEquals(word + " 水杯", textOf(row, R.id.tv_name));
        assertEquals("2", textOf(row, R.id.tv_count));

        // Plus makes 3 cups and 35.0; each minus then brings the total to 30.0 and then 25.0.
        row.findViewById(R.id.tv_plus).performClick();
        waitUntil("3 cups", () -> total(cart).equals(money + "35.0" + coin));
        row.findViewById(R.id.tv_minute).performClick();
        waitUntil("2 cups", () -> total(cart).equals(money + "30.0" + coin));
        row.findViewById(R.id.tv_minute).performClick();
        waitUntil("1 cup", () -> total(cart).equals(money + "25.0" + coin));
        // At count 1 a further minus changes nothing, so after settling the total stays 25.0 and
        // the count stays 1.
        row.findViewById(R.id.tv_minute).performClick();
        settle();
        assertEquals(money + "25.0" + coin, total(cart));
        assertEquals("1", textOf(row, R.id.tv_count));

        RecyclerView items = rows(cart.getWindow().getDecorView(), R.id.rv_content);
        // Checks one row, then rebinds it, to show that the selected state survives rebinding.
        rowOf(items, 0).findViewById(R.id.iv_check).performClick();
        items.getAdapter().notifyItemChanged(0); // as a scroll would rebind the row
        settle();
        assertTrue(rowOf(items, 0).findViewById(R.id.iv_check).isSelected());
        // ll_check selects every row at once, as both rows then show.
        click(cart, R.id.ll_check);
        assertTrue(items.getChildAt(0).findViewById(R.id.iv_check).isSelected());
        assertTrue(items.getChildAt(1).findViewById(R.id.iv_check).isSelected());

        // Deleting row 0, the single cup at 5, leaves only the lamp: 20.0 and a count of 1.
        items.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(text(R.string.confirm_delete_goods_cart), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        waitUntil("removed", () -> total(cart).equals(money + "20.0" + coin));
        assertEquals(text(R.string.go_pay, 1), textOf(buttons, R.id.tv_count));

        buttons.findViewById(R.id.tv_count).performClick();
        nextIntent(AddAddressActivity.class);
        // The right button, once confirmed, clears the whole cart.
        click(cart, R.id.right);
        popup().findViewById(R.id.tv_confirm).performClick();
        waitUntil("emptied", () -> cart.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, buttons.getVisibility());
        // With the button bar gone, a click on it starts nothing.
        buttons.findViewById(R.id.tv_count).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // tv_go opens the goods list and finishes the cart.
        click(cart, R.id.tv_go);
        nextIntent(GoodsActivity.class);
        assertTrue(cart.isFinishing());
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void checkoutAddsOrChoosesAnAddressPaysAndOpensOrders() {
        String word = token();
        login(newPhone());
        publish(word + " 书架", 3, 300, "<p>书架</p>");
        MainActivity main = login(newPhone());
        // One shelf added twice at 300 gives 600.0 in the waiting total and 600 in the row.
        RecyclerView list = goods(main, 3, word, 1);
        addToCart(list, 0);
        addToCart(list, 0);
        main.findViewById(R.id.id_tab_mine).performClick();
        pass(100);
        tab(main, MineFragment.class).findViewById(R.id.rl_shopping_cart).performClick();
        ShoppingCartActivity cart = next(ShoppingCartActivity.class);
        waitUntil("cart", () -> cart.findViewById(R.id.ll_button).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.ll_button).findViewById(R.id.tv_count).performClick();
        AddAddressActivity first = next(AddAddressActivity.class);
        View view = first.getWindow().getDecorView();
        waitUntil("total", () -> textOf(view, R.id.tv_wait_price)
                .equals(text(R.string.waiting_pay) + "600.0" + text(R.string.trust_code)));
        settle();
        // No address yet, so tv_add shows; the balance is enough, so the shortage notice stays
        // hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_enough_count).getVisibility());
        assertEquals(word + " 书架", textOf(rows(view, R.id.rv_goods).getChildAt(0), R.id.tv_title));
        assertEquals("600" + text(R.string.trust_code), textOf(rows(view, R.id.rv_goods).getChildAt(0), R.id.tv_all_price));
        // Submitting and confirming without an address is refused with a toast.
        click(first, R.id.tv_submit);
        popup().findViewById(R.id.tv_confirm).performClick();
        assertEquals(text(R.string.please_add_address), toast());
        click(first, R.id.tv_add);
        InputAddressActivity input = next(InputAddressActivity.class);
        type(input, R.id.et_name, "张三");
        type(input, R.id.et_phone, "13800000000");
        click(input, R.id.iv_local);
        type(input, R.id.et_input_address, "科技园1号");
        click(input, R.id.rl_address);
        click(input, R.id.tv_add_protect);
        // The form's result goes back to this checkout, which then shows the new address.
        returnTo(first, input);
        assertEquals("广东省深圳市南山区科技园1号", textOf(view, R.id.tv_address));
        // Closes this checkout; the next one loads the saved address by itself.
        first.finish();

        cart.findViewById(R.id.ll_button).findViewById(R.id.tv_count).performClick();
        AddAddressActivity checkout = next(AddAddressActivity.class);
        View page = checkout.getWindow().getDecorView();
        // The user line joins the name and the phone with two spaces.
        waitUntil("default address", () -> textOf(page, R.id.tv_user).equals("张三  13800000000"));
        assertEquals(View.GONE, page.findViewById(R.id.tv_add).getVisibility());
        click(checkout, R.id.rl_address);
        AddressListActivity addresses = next(AddressListActivity.class);
        waitUntil("address rows", () -> rows(addresses.getWindow().getDecorView(), R.id.rv_content).getChildCount() == 1);
        rows(addresses.getWindow().getDecorView(), R.id.rv_content).getChildAt(0).performClick();
        returnTo(checkout, addresses);
        assertEquals("广东省深圳市南山区科技园1号", textOf(page, R.id.tv_address));

        click(checkout, R.id.tv_submit);
        // The confirmation text takes 1000.0 and 600.0, the order total; the same 1000.0 appears
        // in the low-balance notice of the last test.
        assertEquals(text(R.string.pay_content, "1000.0", "600.0"), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        OrderListActivity orders = next(OrderListActivity.class);
        assertEquals(text(R.string.buy_success), toast());
        // After payment the order list opens with type 1, showing the paid order.
        assertEquals(1, orders.getIntent().getIntExtra("type", 0));
        waitUntil("paid order", () -> rows(orders.getWindow().getDecorView(), R.id.rv_content).getChildCount() == 1);
        assertEquals(text(R.string.all_money) + "600" + text(R.string.trust_code),
                textOf(rows(orders.getWindow().getDecorView(), R.id.rv_content).getChildAt(0), R.id.tv_edit));
        // Presses back as a down/up key pair. The results then flow back from orders to checkout
        // and from checkout to the cart, which reloads empty because the order took its goods.
        orders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        orders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnTo(checkout, orders);
        returnTo(cart, checkout);
        waitUntil("cart emptied by the order", () -> cart.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tooLittleBalanceShowsTheNoticeAndRefusesToPay() {
        String word = token();
        login(newPhone());
        publish(word + " 钢琴", 3, 1500, "<p>钢琴</p>");
        goods(login(newPhone()), 3, word, 1).getChildAt(0).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        // tv_limit_buy opens checkout straight from the detail page, without the cart.
        click(detail, R.id.tv_limit_buy);
        AddAddressActivity checkout = next(AddAddressActivity.class);
        // At a price of 1500 against 1000.0, the shortage notice appears.
        waitUntil("notice", () -> checkout.findViewById(R.id.tv_enough_count).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.has_code_not_enough, "1000.0"), textOf(checkout.getWindow().getDecorView(), R.id.tv_enough_count));
        click(checkout, R.id.tv_submit);
        popup().findViewById(R.id.tv_confirm).performClick();
        // Payment is refused with a toast, and after settling no activity has been started.
        assertEquals(text(R.string.price_no_empty), toast());
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
