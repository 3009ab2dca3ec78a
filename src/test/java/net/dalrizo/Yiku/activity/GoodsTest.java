/*
 * Tests browsing goods: category and school lists, keyword search, paging, pull-to-refresh, adding
 * to the cart, likes, the detail banner, chatting with the seller, and buying now. Each test
 * publishes goods under a fresh token word, so a search on that word matches only its own goods.
 * openCategory taps a tile on the home tab. search waits for the first load, runs a search and
 * then hands off to shows. shows waits until the list holds the expected number of rows and either
 * names the first row or shows the empty view.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qiniu.android.storage.UploadManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.ShopTestBase;
import net.dalrizo.Yiku.fragment.LocalFragment;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GoodsTest extends ShopTestBase {

    /** GoodsActivity for the category tile of the home tab at the given position. */
    private GoodsActivity openCategory(MainActivity main, int tile) {
        View home = tab(main, LocalFragment.class);
        // The home tab shows 9 category tiles. The tile index picks the category.
        waitUntil("categories", () -> rows(home, R.id.rv_type).getChildCount() == 9);
        rows(home, R.id.rv_type).getChildAt(tile).performClick();
        return next(GoodsActivity.class);
    }

    /** Waits for the list to hold count rows, the first named first, or to show its empty view. */
    private static RecyclerView shows(GoodsActivity goods, int count, String first) {
        // When count is 0, the empty view must be visible and first is not used, so it may be
        // null.
        RecyclerView list = goods.findViewById(R.id.rv_goods);
        waitUntil(count + " goods", () -> list.getAdapter().getItemCount() == count && (count == 0
                ? goods.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE : first.equals(name(list, 0))));
        return list;
    }

    private static RecyclerView search(GoodsActivity goods, String word, int count, String first) {
        RecyclerView list = goods.findViewById(R.id.rv_goods);
        // Waits for the initial load to finish, with rows or with the empty view, before the
        // search word is typed.
        waitUntil("first page", () -> list.getAdapter().getItemCount() > 0
                || goods.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
        ((TextView) goods.findViewById(R.id.et_search)).setText(word);
        click(goods, R.id.tv_search);
        return shows(goods, count, first);
    }

    private static String name(RecyclerView list, int row) {
        pass(20);
        // Reads the laid-out child at that index, not the adapter's data.
        return textOf(list.getChildAt(row), R.id.tv_name);
    }

    @Test
    public void categorySearchPagingCartAndDetail() throws Exception {
        String word = token();
        login(newPhone());
        boolean[] uploaded = {false};
        // Uploads a photo named after the token, so the headphones' content can point at it with
        // an img tag.
        new UploadManager().put(photo(0x3366cc), word + ".png", RetrofitFactory.getInstance().API().getuploadtoken()
                .blockingFirst().getData(), (key, info, res) -> uploaded[0] = info.isOK(), null);
        waitUntil("uploaded", () -> uploaded[0]);
        // Publishes eleven textbooks in category 2 priced 10 to 20. The old book uses another
        // token so it never matches. The headphones go in category 1 with the uploaded image.
        for (int i = 0; i < 11; i++) {
            publish(word + " 教材" + i, 2, 10 + i, "<p>教材</p>");
        }
        publish(token() + " 旧书", 2, 5, "<p>旧书</p>");
        publish(word + " 耳机", 1, 99, "<p>耳机</p><img src=\"http://media-static.example/" + word + ".png\">");
        GoodsActivity goods = openCategory(login(newPhone()), 2);
        // The search matches the eleven textbooks. The first page holds ten, newest first, so
        // "教材10" leads.
        RecyclerView list = search(goods, word, 10, word + " 教材10");
        // The newest textbook was published with price 10 + 10 = 20.
        assertEquals("20" + text(R.string.trust_code), textOf(list.getChildAt(0), R.id.tv_credprice));

        // Scrolling to the bottom, up again and back down triggers loading of the second page.
        whileDown(() -> list.scrollBy(0, 100000));
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 100000);
        // The third page comes back empty, so hasnext turns false. The empty view stays hidden
        // because rows are still present.
        waitUntil("empty page 3", () -> !(boolean) ReflectionHelpers.getField(goods, "hasnext"));
        assertEquals(View.GONE, goods.findViewById(R.id.iv_empty).getVisibility());
        list.scrollBy(0, -100000);
        View refresh = goods.findViewById(R.id.refreshLayout);
        // A touch drag from y 50 down to y 600 on the refresh layout pulls to refresh, which
        // reloads only page 1 with ten rows.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 600, 0));
        waitUntil("page 1 again", () -> list.getAdapter().getItemCount() == 10);
        pass(100);

        // Adds the textbook at row 1 to the cart. A toast reports success.
        list.getChildAt(1).findViewById(R.id.iv_cart).performClick();
        waitUntil("added", () -> text(R.string.add_success).equals(toast()));
        // Tapping the first category tile inside the goods list switches to category 1 and clears
        // the search box.
        rows(goods.getWindow().getDecorView(), R.id.rv_type).getChildAt(0).performClick();
        // The headphones are expected at the top of category 1.
        waitUntil("category 1", () -> list.getAdapter().getItemCount() > 0 && (word + " 耳机").equals(name(list, 0)));
        assertEquals("", textOf(goods.getWindow().getDecorView(), R.id.et_search));
        list.getChildAt(0).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitUntil("detail", () -> (word + " 耳机").equals(textOf(detail.getWindow().getDecorView(), R.id.tv_user_name)));
        Spanned content = (Spanned) ((TextView) detail.findViewById(R.id.tv_name)).getText();
        // The detail content is rendered as a Spanned, and the img tag becomes an ImageSpan.
        Drawable image = content.getSpans(0, content.length(), ImageSpan.class)[0].getDrawable();
        // Waits for the span's drawable bounds to take the fetched image's width.
        waitUntil("image fetched", () -> image.getBounds().width() == 16);
    }

    @Test
    public void schoolFilterEmptyBoxAndEmptyPage() {
        String word = token();
        login(newPhone());
        // Sets the seller's school before publishing, so the basketball belongs to school 1003.
        setSchool(1003);
        publish(word + " 篮球", 1, 30, "<p>篮球</p>");
        // Launched directly with the "id" and "name" extras, and the name is shown as the title.
        GoodsActivity school = launch(GoodsActivity.class,
                new Intent(app, GoodsActivity.class).putExtra("id", 1003).putExtra("name", "深圳大学"));
        assertEquals("深圳大学", textOf(school.getWindow().getDecorView(), R.id.tv_school_name));
        shows(school, 1, word + " 篮球");
        // A fresh token matches nothing, so the list empties and shows the empty view.
        RecyclerView list = search(school, token(), 0, null);
        // Searching with an empty word still leaves the list empty, and settling confirms that no
        // late load refills it.
        search(school, "", 0, null);
        settle();
        assertEquals(0, list.getAdapter().getItemCount());

        GoodsActivity other = launch(GoodsActivity.class,
                new Intent(app, GoodsActivity.class).putExtra("id", 1001).putExtra("name", "中山大学"));
        // School 1001 has none of these goods, so its list opens empty.
        shows(other, 0, null);
    }

    @Test
    public void detailOfGoodsWithNoPictureOrVideoHasNoBannerPages() {
        String word = token();
        login(newPhone());
        // Adds goods through the API with a cover picture but an empty pics array.
        java.util.Map<String, String> map = new java.util.HashMap<>();
        map.put("name", word + " 旧书");
        map.put("cid", "1");
        map.put("pic", "http://media-static.example/book.jpg");
        map.put("pics", "[]");
        map.put("credprice", "8");
        map.put("content", "<p>旧书</p>");
        // A retcode of 0 means the server accepted the goods.
        assertEquals(0, RetrofitFactory.getInstance().API().addviaurl(map).blockingFirst().getRetcode());
        GoodsActivity goods = openCategory(login(newPhone()), 1);
        search(goods, word, 1, word + " 旧书").getChildAt(0).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitUntil("detail", () -> (word + " 旧书").equals(textOf(detail.getWindow().getDecorView(), R.id.tv_user_name)));
        pass(100);
        // Goods with no pictures or video give the banner no pages.
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.viewpager)).getChildCount());
    }

    @Test
    public void detailBannerLikeCartChatAndBuyNow() {
        String word = token();
        login(newPhone());
        // The content carries HTML. The detail should show its text with the tags removed.
        publish(word + " 相机", 1, 300, "<p>九成新<b>" + word + "</b></p>");
        GoodsActivity goods = openCategory(login(newPhone()), 1);
        search(goods, word, 1, word + " 相机").getChildAt(0).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitUntil("detail", () -> (word + " 相机").equals(textOf(root, R.id.tv_user_name)));
        assertEquals("300" + text(R.string.trust_code), textOf(root, R.id.tv_price));
        assertEquals("深圳市", textOf(root, R.id.tv_local));
        assertEquals("九成新" + word, textOf(root, R.id.tv_name).trim());
        ViewPager banner = detail.findViewById(R.id.viewpager);
        pass(100);
        // In this banner, page 0 shows a video control and page 1 an image.
        assertEquals(View.VISIBLE, banner.getChildAt(0).findViewById(R.id.videoplay).getVisibility());
        assertEquals(View.VISIBLE, banner.getChildAt(1).findViewById(R.id.iv_image).getVisibility());
        View dots = detail.findViewById(R.id.view_circle);
        // The dot indicator counts three banner pages.
        assertEquals(3, (int) ReflectionHelpers.getField(dots, "circleNumber"));
        banner.setCurrentItem(2);
        // Selecting page 2 moves the indicator's chosen dot to index 2.
        assertEquals(2, (int) ReflectionHelpers.getField(dots, "chooseIndex"));

        // Each tap toggles the like and shows the same success toast.
        click(detail, R.id.iv_collect);
        waitUntil("liked", () -> text(R.string.operate_success).equals(toast()));
        assertTrue(detail.findViewById(R.id.iv_collect).isSelected());
        // The toast is reset so that the unlike wait cannot match the toast left by the like.
        ShadowToast.reset();
        click(detail, R.id.iv_collect);
        waitUntil("unliked", () -> text(R.string.operate_success).equals(toast()));
        assertFalse(detail.findViewById(R.id.iv_collect).isSelected());

        click(detail, R.id.tv_add_cart);
        waitUntil("added", () -> text(R.string.add_success).equals(toast()));
        click(detail, R.id.iv_buy_cart);
        ShoppingCartActivity cart = next(ShoppingCartActivity.class);
        // The cart holds the one item just added.
        waitUntil("cart", () -> ((RecyclerView) cart.findViewById(R.id.rv_content)).getAdapter().getItemCount() == 1);

        click(detail, R.id.iv_messages);
        Intent chat = nextIntent(ChatingActivity.class);
        // The chat opened from a goods detail is named after the goods.
        assertEquals(word + " 相机", ((ChatInfo) chat.getSerializableExtra("chat_info")).getChatName());
        ChatLayout chatting = launch(ChatingActivity.class, chat).findViewById(R.id.chat_layout);
        // Launching that chat sends the goods card, so exactly one message appears.
        waitUntil("goods card sent", () -> chatting.getMessageLayout().getAdapter().getItemCount() == 1);

        // Buy now opens checkout for this one item.
        click(detail, R.id.tv_limit_buy);
        AddAddressActivity checkout = next(AddAddressActivity.class);
        // Checkout shows the price as "300.0" between the waiting_pay and trust_code texts.
        waitUntil("checkout", () -> textOf(checkout.getWindow().getDecorView(), R.id.tv_wait_price)
                .equals(text(R.string.waiting_pay) + "300.0" + text(R.string.trust_code)));
        assertEquals(1, ((RecyclerView) checkout.findViewById(R.id.rv_goods)).getAdapter().getItemCount());
    }
}
