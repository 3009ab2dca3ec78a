/*
 * Tests the seller's list of their own goods across its on-sale and off-sale tabs: paging,
 * editing, cutting the price, taking goods off sale, and republishing them. row and count read the
 * rv_content list inside a tab page. Eleven goods are published, one more than a page of ten, so
 * loading more adds exactly one row. After each change, the test waits for the success toast and
 * pulls to refresh so the list reflects the server.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;


import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;

public class MyGoodsTest extends AppTestBase {

    private static View row(View page, int position) {
        return rowOf(page.findViewById(R.id.rv_content), position);
    }

    private static int count(View page) {
        return ((RecyclerView) page.findViewById(R.id.rv_content)).getAdapter().getItemCount();
    }

    @Test
    public void myGoodsAreEditedCutTakenOffAndRepublished() {
        MainActivity main = login(newPhone());
        for (int i = 0; i < 11; i++) {
            // All eleven goods go in category 3, which the edit screen later shows as "生活用品".
            publish("物品" + i, 3, 30, "好用");
        }
        View mine = mineTab(main);
        // The Mine tab's badge counts the eleven published goods.
        waitUntil("badge", () -> textOf(mine, R.id.tv_count2).equals("11"));
        mine.findViewById(R.id.rl_publish).performClick();
        PublishListActivity list = next(PublishListActivity.class);
        // As used here, tab page 1 lists goods on sale and tab page 0 lists goods taken off sale.
        View onSale = tabPage(list, 1);
        View offSale = tabPage(list, 0);
        waitUntil("on sale", () -> count(onSale) == 10);
        // Loads more until the list reaches its bottom, then once more to fetch the eleventh item.
        whileDown(() -> loadMore(onSale.findViewById(R.id.refreshLayout)));
        loadMore(onSale.findViewById(R.id.refreshLayout));
        waitUntil("more", () -> count(onSale) == 11);
        // The list is newest first, so the last published item is at the top.
        assertEquals("物品10", textOf(row(onSale, 0), R.id.tv_name));

        row(onSale, 0).findViewById(R.id.tv_edit).performClick();
        PublishGoodsActivity edit = next(PublishGoodsActivity.class);
        // The edit form is ready once the category text is filled in and the location view carries
        // a tag.
        waitUntil("filled in", () -> textOf(edit.getWindow().getDecorView(), R.id.tv_choose_type).equals("生活用品")
                && edit.findViewById(R.id.tv_local).getTag() != null);
        assertEquals("物品10", textOf(edit.getWindow().getDecorView(), R.id.et_title));
        ((TextView) edit.findViewById(R.id.et_title)).setText("台灯");
        click(edit, R.id.tv_confirm);
        awaitToast(R.string.publish_success);
        // Pulls to refresh so the edited title replaces the old one in the list.
        pull(onSale.findViewById(R.id.refreshLayout), 400);
        waitUntil("edited", () -> textOf(row(onSale, 0), R.id.tv_name).equals("台灯"));

        // The down button opens a popup where a new price is entered.
        row(onSale, 0).findViewById(R.id.tv_down).performClick();
        ((TextView) popup().findViewById(R.id.et_price)).setText("20");
        popup().findViewById(R.id.tv_confirm).performClick();
        awaitToast(R.string.edit_success);
        waitUntil("new price", () -> textOf(row(onSale, 0), R.id.tv_price).equals("20" + text(R.string.trust_code)));

        row(onSale, 0).findViewById(R.id.tv_take_off).performClick();
        assertEquals(text(R.string.confirm_delete_goods), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        awaitToast(R.string.delete_success);
        // Taking the item off sale leaves ten goods on sale.
        waitUntil("taken off", () -> count(onSale) == 10);

        ((TabLayout) list.findViewById(R.id.tab_title)).getTabAt(1).select();
        // The off-sale page is refreshed after its tab is selected, so it shows the item just
        // taken off.
        pull(offSale.findViewById(R.id.refreshLayout), 400);
        waitUntil("off sale", () -> count(offSale) == 1);
        row(offSale, 0).findViewById(R.id.tv_republish).performClick();
        assertEquals(text(R.string.confirm_re_publish), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        awaitToast(R.string.operate_success);
        // Republishing moves the item back on sale, which empties this page and shows its empty
        // view.
        waitUntil("republished", () -> count(offSale) == 0);
        assertEquals(View.VISIBLE, offSale.findViewById(R.id.iv_empty).getVisibility());

        ((TabLayout) list.findViewById(R.id.tab_title)).getTabAt(0).select();
        pull(onSale.findViewById(R.id.refreshLayout), 400);
        // After a refresh the on-sale list again shows a full first page, with the republished
        // item at the top.
        waitUntil("back on sale", () -> count(onSale) == 10 && textOf(row(onSale, 0), R.id.tv_name).equals("台灯"));
        row(onSale, 0).performClick();
        // The id from the API's own goods list must match the id passed to the detail screen.
        long id = RetrofitFactory.getInstance().API().getGoodsMy(1, 10, 1).blockingFirst().getData().get(0).getId();
        assertEquals(id, nextIntent(GoodsDetailActivity.class).getLongExtra("id", 0));
    }
}
