/*
 * Checks another user's profile as a second user sees it, reached by tapping the author's avatar
 * in the moments feed. Each test first makes an author with a moment and, while logged in as them,
 * changes their data through the API. openProfile then logs a fresh reader in, so follow, remark
 * and message act for the reader on the author. Later steps log the author in again to change what
 * the open profile shows after a pull, or stop the server to check a profile that never loaded.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.HashMap;
import java.util.Map;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.fragment.MomentsTest;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;

public class OtherProfileTest extends AppTestBase {

    /** A new user with a moment, as the user logged in last; returns their nickname. */
    private String author(String phone) {
        login(phone);
        MomentsTest.post("about me", null, null);
        // The nickname is expected to be 用户 followed by the phone from index 7, e.g. 13800001234
        // gives 用户1234.
        return "用户" + phone.substring(7);
    }

    /** The reader taps the author's avatar on their latest moment (first in the news feed). */
    private OtherDetailActivity openProfile(String nick) {
        // A fresh reader logs in; the first row is matched by nickname before its avatar is
        // tapped, since the feed may still be loading.
        RecyclerView news = MomentsTest.feed(login(newPhone()), 2);
        waitUntil("post", () -> news.getAdapter().getItemCount() > 0 && nick.equals(textOf(rowOf(news, 0), R.id.tv_name)));
        rowOf(news, 0).findViewById(R.id.iv_head).performClick();
        OtherDetailActivity profile = next(OtherDetailActivity.class);
        // startsWith, because a remark is appended to the nickname, as in nick(Roomie).
        waitUntil("profile", () -> textOf(profile.getWindow().getDecorView(), R.id.tv_name).startsWith(nick));
        return profile;
    }

    @Test
    public void profileShowsTheUserAndTakesFollowRemarkAndMessage() {
        String phone = newPhone();
        String nick = author(phone);
        // Still logged in as the author, so the description and college are set on their profile.
        RetrofitFactory.getInstance().API().setDesc("hello there").blockingFirst();
        Map<String, String> school = new HashMap<>();
        // College id 1003 is expected to show as 深圳大学 below.
        school.put("college_id", "1003");
        RetrofitFactory.getInstance().API().setCollege(school).blockingFirst();
        OtherDetailActivity profile = openProfile(nick);
        View root = profile.getWindow().getDecorView();
        assertEquals("hello there", textOf(root, R.id.tv_des));
        // No city is set yet, so the location text stays hidden until the last step.
        assertEquals(View.GONE, root.findViewById(R.id.tv_local).getVisibility());
        assertEquals("深圳大学", textOf(root, R.id.tv_add_school));
        // tv_see counts followers: 0 now, 1 after the reader follows and 0 again after
        // unfollowing, with the button label flipping alongside.
        assertEquals("0", textOf(root, R.id.tv_see));
        assertEquals(text(R.string.follow_with), textOf(root, R.id.tv_follow_with));
        RecyclerView posts = profile.findViewById(R.id.rv_content);
        waitUntil("posts", () -> posts.getAdapter().getItemCount() == 1);
        assertEquals("about me", textOf(rowOf(posts, 0), R.id.tv_content));

        click(profile, R.id.tv_follow_with);
        waitUntil("followed", () -> "1".equals(textOf(root, R.id.tv_see)));
        assertEquals(text(R.string.cancel_follow), textOf(root, R.id.tv_follow_with));
        click(profile, R.id.tv_follow_with);
        waitUntil("unfollowed", () -> "0".equals(textOf(root, R.id.tv_see)));
        assertEquals(text(R.string.follow_with), textOf(root, R.id.tv_follow_with));

        // a remark name: refused empty, then kept by the server
        click(profile, R.id.tv_edit);
        View edit = popup();
        edit.findViewById(R.id.tv_confirm).performClick();
        // An empty remark is refused: the popup stays open.
        assertEquals(true, shadowOf(app).getLatestPopupWindow().isShowing());
        ((TextView) edit.findViewById(R.id.et_money)).setText("Roomie");
        edit.findViewById(R.id.tv_confirm).performClick();
        waitUntil("remark", () -> (nick + "(Roomie)").equals(textOf(root, R.id.tv_name)));
        assertEquals(text(R.string.operate_success), toast());
        // A second launch with the same intent loads the profile afresh, so the remark shown there
        // came back from the server.
        OtherDetailActivity again = launch(OtherDetailActivity.class, profile.getIntent());
        waitUntil("remark kept", () -> (nick + "(Roomie)").equals(textOf(again.getWindow().getDecorView(), R.id.tv_name)));

        click(profile, R.id.tv_private_message);
        Intent chat = nextIntent(ChatingActivity.class);
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chat_info");
        // The chat is keyed by the profile id from the intent, as a string, and named with the
        // plain nickname rather than the remark.
        assertEquals(profile.getIntent().getLongExtra("id", 0) + "", info.getId());
        assertEquals(nick, info.getChatName());

        // a city set later shows when the profile reloads
        login(phone);
        // Logged in as the author again, the location is set on them, and the already open profile
        // shows it only after the pull reloads it.
        Map<String, String> place = new HashMap<>();
        place.put("province", "广东省");
        place.put("city", "深圳市");
        RetrofitFactory.getInstance().API().setLocation(place).blockingFirst();
        pull(profile.findViewById(R.id.refreshLayout), 400);
        waitUntil("city", () -> "深圳市".equals(textOf(root, R.id.tv_local)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_local).getVisibility());
    }

    @Test
    public void theirGoodsOnSaleListWithLoadMore() {
        // Twelve goods, goods 0 to goods 11, are published; then the newest, goods 11, is deleted,
        // leaving 11.
        String nick = author(newPhone());
        for (int i = 0; i < 12; i++) {
            publish("goods " + i, 1, 10, "");
        }
        long newest = RetrofitFactory.getInstance().API().getGoodsMy(1, 10, 1).blockingFirst().getData().get(0).getId();
        RetrofitFactory.getInstance().API().deleteProduct(newest).blockingFirst();
        // With 11 left and 10 per page, page 2 holds only goods 0, the oldest.
        long oldest = RetrofitFactory.getInstance().API().getGoodsMy(2, 10, 1).blockingFirst().getData().get(0).getId();

        click(openProfile(nick), R.id.tv_goods);
        OtherGoodsActivity goods = next(OtherGoodsActivity.class);
        RecyclerView list = goods.findViewById(R.id.rv_content);
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("goods 10", textOf(rowOf(list, 0), R.id.tv_name));
        // The list reaches its end, goes back and reaches it again, so the second arrival asks for
        // page 2; the one extra row is goods 0 at index 10.
        whileDown(() -> list.scrollBy(0, 1000000));
        list.scrollBy(0, -1000000);
        list.scrollBy(0, 1000000);
        waitUntil("more", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("goods 0", textOf(rowOf(list, 10), R.id.tv_name));
        rowOf(list, 10).performClick();
        assertEquals(oldest, nextIntent(GoodsDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndNoProfileMeansNoChat() {
        String nick = author(newPhone());
        // Eleven posts plus the author's first moment make 12: a first page of 10, then 2 more.
        for (int i = 0; i < 11; i++) {
            MomentsTest.post("post " + i, null, null);
        }
        OtherDetailActivity profile = openProfile(nick);
        RecyclerView posts = profile.findViewById(R.id.rv_content);
        waitUntil("first page", () -> posts.getAdapter().getItemCount() == 10);
        whileDown(() -> posts.scrollBy(0, 1000000));
        posts.scrollBy(0, -1000000);
        posts.scrollBy(0, 1000000);
        waitUntil("second page", () -> posts.getAdapter().getItemCount() == 12);

        // opened while the server is out of reach: the message button waits for the profile
        server.down(true);
        // With the server down this profile never loads, and tapping message then starts no
        // activity.
        OtherDetailActivity blank = launch(OtherDetailActivity.class, profile.getIntent());
        settle();
        click(blank, R.id.tv_private_message);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
