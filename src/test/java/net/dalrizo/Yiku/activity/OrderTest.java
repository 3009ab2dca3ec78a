/*
 * Drives the buyer and seller order screens end to end. Orders are made through the app's own API
 * with the buyer's session, and OrderListActivity is opened from the Mine tab rows for unpaid,
 * to-send, seller's to-ship and to-receive orders. The single test takes orders through a refused
 * payment, a cancel, a payment, shipping with a tracking number and confirmed receipt. It switches
 * login between seller and buyer, and that choice decides whose lists the rows show.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.ShopTestBase;
import net.dalrizo.Yiku.fragment.MineFragment;
import net.dalrizo.Yiku.http.APIFunction;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;

public class OrderTest extends ShopTestBase {

    /**
     * An unpaid order of the goods named, made with the logged-in user's session through the app's own
     * API calls: on the screens an order stays unpaid only when its payment fails after it was created.
     */
    private static void unpaidOrder(String name) {
        APIFunction api = RetrofitFactory.getInstance().API();
        Map<String, String> query = new HashMap<>();
        query.put("k", name);
        // Searches by the goods name under the key "k", takes the first hit's id and puts one of
        // it in the cart, so a name shared by several listings would order whichever comes first.
        api.addCart(api.bycid(query).blockingFirst().getData().get(0).getId(), 1).blockingFirst();
        Map<String, String> order = new HashMap<>();
        order.put("shippingusername", "赵六");
        // The cart's items, serialized by Gson, become the order's goods list.
        order.put("goodlist", new Gson().toJson(api.shoppingCart().blockingFirst().getData().getItems()));
        // A retcode of 0 is taken as the order being created; nothing here pays it.
        assertEquals(0, api.createOrder(order).blockingFirst().getRetcode());
    }

    /** OrderListActivity as the Mine tab's row opens it. */
    private OrderListActivity orders(MainActivity main, int rowId) {
        main.findViewById(R.id.id_tab_mine).performClick();
        pass(100);
        tab(main, MineFragment.class).findViewById(rowId).performClick();
        return next(OrderListActivity.class);
    }

    private static View row(OrderListActivity orders, int count) {
        // Waits until the list shows exactly count rows and returns the first, which the checks
        // below show to be the latest order: after the lamp, headphones and computer orders, the
        // first row is the 2000 computer.
        waitUntil(count + " orders", () -> rows(orders.getWindow().getDecorView(), R.id.rv_content).getChildCount() == count);
        return rows(orders.getWindow().getDecorView(), R.id.rv_content).getChildAt(0);
    }

    private void confirm(int toast) {
        popup().findViewById(R.id.tv_confirm).performClick();
        waitUntil(text(toast), () -> text(toast).equals(toast()));
    }

    @Test
    public void payCancelShipAndConfirmReceipt() {
        String word = token();
        String seller = newPhone();
        String buyer = newPhone();
        login(seller);
        publish(word + " 耳机", 1, 50, "<p>耳机</p>");
        publish(word + " 电脑", 1, 2000, "<p>电脑</p>");
        publish(word + " 台灯", 1, 20, "<p>台灯</p>");
        login(buyer);
        unpaidOrder(word + " 台灯");
        unpaidOrder(word + " 耳机");
        MainActivity main = login(buyer);

        OrderListActivity unpaid = orders(main, R.id.rl_wait_publish);
        row(unpaid, 2);
        whileDown(() -> pull(unpaid.findViewById(R.id.refreshLayout), 400));
        unpaidOrder(word + " 电脑");
        // The third order is made after the list loaded, so only this pull brings it in and the
        // count goes from 2 to 3.
        pull(unpaid.findViewById(R.id.refreshLayout), 400);
        View order = row(unpaid, 3);
        assertEquals(text(R.string.all_money) + "2000" + text(R.string.trust_code), textOf(order, R.id.tv_edit));
        settle();
        order.findViewById(R.id.tv_code_pay).performClick();
        // The buyer's balance of 1000.0 is shown against the 2000 price, and confirming is refused
        // with price_no_empty.
        assertEquals(text(R.string.pay_content, "1000.0", "2000"), textOf(popup(), R.id.tv_title));
        confirm(R.string.price_no_empty);
        // Cancelling the computer order leaves two rows, the newest being the 50 headphones.
        order.findViewById(R.id.tv_cancel).performClick();
        assertEquals(text(R.string.confirm_order_cancel), textOf(popup(), R.id.tv_title));
        confirm(R.string.cancel_order_success);
        order = row(unpaid, 2);
        assertEquals(text(R.string.all_money) + "50" + text(R.string.trust_code), textOf(order, R.id.tv_edit));
        order.findViewById(R.id.tv_code_pay).performClick();
        // Paying 50 succeeds and that order leaves the unpaid list, so only the lamp remains.
        confirm(R.string.buy_success);
        order = row(unpaid, 1);
        settle();
        order.findViewById(R.id.tv_code_pay).performClick();
        // The balance is now 1000 - 50 = 950, shown as 950.0 against the lamp's 20.
        assertEquals(text(R.string.pay_content, "950.0", "20"), textOf(popup(), R.id.tv_title));
        // Dismissed without confirming, so the lamp stays unpaid and never reaches the to-send
        // list.
        shadowOf(app).getLatestPopupWindow().dismiss();

        // The paid headphones are the one order waiting to be sent, with a single goods line.
        RecyclerView goods = row(orders(main, R.id.rl_wait_send), 1).findViewById(R.id.rv_goods);
        View line = rows(goods, R.id.rv_goods).getChildAt(0);
        assertEquals(word + " 耳机", textOf(line, R.id.tv_name));
        assertEquals("×1", textOf(line, R.id.tv_number));
        line.findViewById(R.id.rl_content).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitUntil("goods detail", () -> (word + " 耳机").equals(textOf(detail.getWindow().getDecorView(), R.id.tv_user_name)));

        // As seller, the to-ship row's cancel button carries the confirm_send label instead.
        OrderListActivity ship = orders(login(seller), R.id.rl_mine_send);
        order = row(ship, 1);
        assertEquals(text(R.string.confirm_send), textOf(order, R.id.tv_cancel));
        order.findViewById(R.id.tv_cancel).performClick();
        assertEquals(text(R.string.send_code_number), textOf(popup(), R.id.tv_title));
        // Confirming with no tracking number leaves the popup open.
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        ((TextView) popup().findViewById(R.id.et_money)).setText("SF123");
        confirm(R.string.operate_success);
        // Once shipped, the order leaves this list and the empty image shows.
        waitUntil("shipped", () -> ship.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);

        OrderListActivity take = orders(login(buyer), R.id.rl_wait_take);
        order = row(take, 1);
        // The buyer's to-receive row shows the tracking number the seller typed.
        assertEquals(text(R.string.send_code_number_1) + "SF123", textOf(order, R.id.tv_track_number));
        assertEquals(text(R.string.confirm_has), textOf(order, R.id.tv_cancel));
        order.findViewById(R.id.tv_cancel).performClick();
        confirm(R.string.operate_success);
        waitUntil("received", () -> take.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
    }
}
