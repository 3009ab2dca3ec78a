/*
 * Robolectric tests for the Mine tab. They cover its header, where the default nickname is "用户"
 * plus the phone number from index 7. They also cover the paged post list, avatar and nickname
 * edits, and the rows that open other screens. Edits are checked in three places: the header,
 * TUIKit's general config and the profile JSON cached under "user_detail_info" in SPUtil. Further
 * tests cover a recreated main activity, the account opening with no cached profile, and an empty
 * nickname being refused.
 */
package net.dalrizo.Yiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import edu.solsalio.base.view.SPUtil;

import java.util.HashMap;
import java.util.Map;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.AccountRoomActivity;
import net.dalrizo.Yiku.activity.FollowWithActivity;
import net.dalrizo.Yiku.activity.OrderListActivity;
import net.dalrizo.Yiku.activity.PublishListActivity;
import net.dalrizo.Yiku.activity.SettingActivity;
import net.dalrizo.Yiku.activity.ShoppingCartActivity;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MineTest extends AppTestBase {

    /**
     * Posts through the API and blocks, so the post is on the server before the tab loads.
     */
    private static void post(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        RetrofitFactory.getInstance().API().momentAdd(map).blockingFirst();
    }

    @Test
    public void minePageShowsMeAndChangesAvatarNameAndPosts() throws Exception {
        String phone = newPhone();
        MainActivity main = login(phone);
        // Eleven posts: the first page shows 10, and loading more brings the count to 11.
        for (int i = 0; i < 11; i++) {
            post("p" + i);
        }
        View root = mineTab(main);
        waitUntil("header", () -> textOf(root, R.id.tv_name).equals("用户" + phone.substring(7)));
        RecyclerView posts = root.findViewById(R.id.rv_content);
        waitUntil("posts", () -> posts.getAdapter().getItemCount() == 10);
        assertEquals("0", textOf(root, R.id.tv_follow));
        assertEquals("0", textOf(root, R.id.tv_see));
        assertEquals(View.GONE, root.findViewById(R.id.tv_count3).getVisibility());
        whileDown(() -> loadMore(root.findViewById(R.id.refreshLayout)));
        loadMore(root.findViewById(R.id.refreshLayout));
        waitUntil("more posts", () -> posts.getAdapter().getItemCount() == 11);

        root.findViewById(R.id.iv_head).performClick();
        popup().findViewById(R.id.select_photo).performClick();
        // A generated photo is uploaded as the avatar; its CDN URL must then reach both the cached
        // profile and TUIKit.
        pick(photo(0x3366cc));
        awaitToast(R.string.operate_success);
        waitUntil("profile", () -> ((String) SPUtil.get(main, "user_detail_info", "")).contains("http://static.cdn.example/"));
        assertTrue(TUIKitConfigs.getConfigs().getGeneralConfig().getUserFaceUrl().startsWith("http://static.cdn.example/"));

        root.findViewById(R.id.iv_edit_head).performClick();
        ((TextView) popup().findViewById(R.id.et_money)).setText("小明");
        popup().findViewById(R.id.tv_confirm).performClick();
        waitUntil("nick", () -> "小明".equals(TUIKitConfigs.getConfigs().getGeneralConfig().getUserNickname())
                && ((String) SPUtil.get(main, "user_detail_info", "")).contains("小明"));
        assertEquals("小明", textOf(root, R.id.tv_name));

        // Deletes the newest post; the popup's select_photo button confirms it, taking the count
        // from 11 to 10.
        rowOf(posts, 0).findViewById(R.id.tv_delete).performClick();
        popup().findViewById(R.id.select_photo).performClick();
        waitUntil("deleted", () -> posts.getAdapter().getItemCount() == 10);
        // A refresh shows the server kept both the new name and the deletion.
        pull(root.findViewById(R.id.refreshLayout), 400);
        waitUntil("server name", () -> textOf(root, R.id.tv_name).equals("小明") && posts.getAdapter().getItemCount() == 10);

        // Each entry is a view id, optionally followed by the expected "type" extra; entry i pairs
        // with opens[i], and both arrays have 10 entries.
        int[][] rows = {{R.id.rl_shopping_cart}, {R.id.rl_publish}, {R.id.rl_wait_publish, 0}, {R.id.rl_wait_send, 1},
                {R.id.rl_wait_take, 2}, {R.id.rl_mine_send, 3}, {R.id.ll_follow, 0}, {R.id.ll_fans, 1}, {R.id.tv_setting},
                {R.id.iv_account}};
        Class<?>[] opens = {ShoppingCartActivity.class, PublishListActivity.class, OrderListActivity.class,
                OrderListActivity.class, OrderListActivity.class, OrderListActivity.class, FollowWithActivity.class,
                FollowWithActivity.class, SettingActivity.class, AccountRoomActivity.class};
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i][0]).performClick();
            // The raw Class cast lets one generic helper take each element of the wildcard array.
            android.content.Intent intent = nextIntent((Class) opens[i]);
            // Single-element entries expect no type extra, so the check is skipped.
            if (rows[i].length > 1) {
                assertEquals(rows[i][1], intent.getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void aRecreatedMainScreenShowsMineInItsOwnWindow() {
        login(newPhone());
        // A second MainActivity built after login; recreate() replaces its instance, as a
        // configuration change does.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        mineTab(screen.get());
        screen.recreate(); // a rotation
        // The Mine view must belong to the new instance and not to the one that was destroyed.
        assertSame(screen.get(), mineTab(screen.get()).getContext());
    }

    @Test
    public void theAccountOpensBeforeTheProfileArrives() {
        MainActivity main = login(newPhone());
        settle();
        // With the server down and the cached profile emptied, the account screen still opens,
        // without a url extra.
        server.down(true);
        SPUtil.put(main, "user_detail_info", "");
        mineTab(main).findViewById(R.id.iv_account).performClick();
        assertNull(nextIntent(AccountRoomActivity.class).getStringExtra("url"));
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        String phone = newPhone();
        MainActivity main = login(phone);
        View root = mineTab(main);
        waitUntil("header", () -> textOf(root, R.id.tv_name).equals("用户" + phone.substring(7)));
        root.findViewById(R.id.iv_edit_head).performClick();
        // Confirming an empty nickname keeps the popup open and leaves the header unchanged.
        popup().findViewById(R.id.tv_confirm).performClick();
        settle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("用户" + phone.substring(7), textOf(root, R.id.tv_name));
    }
}
