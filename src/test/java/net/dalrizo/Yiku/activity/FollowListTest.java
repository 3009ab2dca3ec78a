/*
 * Tests the following and fans pages: following a fan back, messaging them, unfollowing, loading
 * the following list in pages of ten, and searching it by name. user() creates an account through
 * the server API, using the SMS code read back from the test server. page() taps a tab and returns
 * the view of the FollowWithFragment whose "type" argument equals that tab's index. Tests set
 * ConstantUtils.SESSIONID to a user's token to act as that user through the API, and then log in
 * as the user under test.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import edu.solsalio.base.common.ConstantUtils;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.fragment.FollowWithFragment;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.LoginInfo;

import org.junit.Test;

public class FollowListTest extends AppTestBase {

    /** A user made through the server's API, as their own phone would: their login (uid, token). */
    static LoginInfo user(String phone) {
        RetrofitFactory.getInstance().API().sendSMS(phone, "86").blockingFirst();
        // The code is read from the test server, so logging in needs no real phone.
        return RetrofitFactory.getInstance().API().phoneLogin(phone, server.smsCode(phone)).blockingFirst();
    }

    /** The page of the given tab (0 following, 1 fans), after its tab is tapped. */
    static View page(FollowWithActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        // Settles after the tap so the tab's fragment exists before the fragment manager is
        // searched.
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A tab's index is matched against the fragment's "type" argument: 0 for following, 1
            // for fans.
            if (f instanceof FollowWithFragment && f.getArguments().getInt("type") == tab) {
                return f.getView();
            }
        }
        // Reached when no fragment for the tab was found.
        throw new AssertionError("no page " + tab);
    }

    @Test
    public void fansAreFollowedBackMessagedAndUnfollowed() {
        String phone = newPhone();
        LoginInfo me = user(phone);
        String fanPhone = newPhone();
        LoginInfo fan = user(fanPhone);
        ConstantUtils.SESSIONID = fan.getToken(); // the fan follows me from their phone; my login below replaces it
        RetrofitFactory.getInstance().API().focusMoment(me.getUid(), "focus").blockingFirst();
        MainActivity main = login(phone);
        click(main, R.id.id_tab_mine);
        main.findViewById(R.id.ll_fans).performClick();
        FollowWithActivity follow = next(FollowWithActivity.class);
        // Opening the fans entry from the Mine tab starts the pager on page 1, the fans page.
        assertEquals(1, ((ViewPager) follow.findViewById(R.id.viewpager)).getCurrentItem());

        RecyclerView fans = page(follow, 1).findViewById(R.id.rv_content);
        waitUntil("fans", () -> fans.getAdapter().getItemCount() == 1);
        // The fan never set a name, so the row shows the default "用户" followed by the phone number
        // from index 7 on.
        assertEquals("用户" + fanPhone.substring(7), textOf(rowOf(fans, 0), R.id.tv_name));
        assertEquals(text(R.string.back_follow), textOf(rowOf(fans, 0), R.id.tv_follow));
        // The button reads back_follow until it is tapped, and followed_with once the follow-back
        // succeeds.
        rowOf(fans, 0).findViewById(R.id.tv_follow).performClick();
        waitUntil("followed back", () -> text(R.string.followed_with).equals(textOf(rowOf(fans, 0), R.id.tv_follow)));
        rowOf(fans, 0).findViewById(R.id.tv_contact).performClick();
        // The contact button opens a chat whose id is the fan's uid as a string.
        assertEquals(fan.getUid() + "", ((ChatInfo) nextIntent(ChatingActivity.class).getSerializableExtra("chat_info")).getId());

        View page = page(follow, 0);
        RecyclerView following = page.findViewById(R.id.rv_content);
        // The following page may have loaded before the follow-back, so a pull-to-refresh is
        // needed to show the fan.
        pull(page.findViewById(R.id.refreshLayout), 300);
        waitUntil("following", () -> following.getAdapter().getItemCount() == 1);
        rowOf(following, 0).findViewById(R.id.tv_follow).performClick();
        // In this popup, the view with id select_photo confirms the unfollow.
        popup().findViewById(R.id.select_photo).performClick();
        // When the last followed user is removed, the page shows its empty view.
        waitUntil("unfollowed", () -> page.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void followingLoadsMoreAndSearchesByName() {
        // Eleven users is one more than a page of ten, so the second page holds exactly one user.
        LoginInfo[] users = new LoginInfo[11];
        String first = null;
        for (int i = 0; i < 11; i++) {
            String phone = newPhone();
            users[i] = user(phone);
            ConstantUtils.SESSIONID = users[i].getToken(); // all but the first describe themselves from their own phone
            if (i > 0) {
                RetrofitFactory.getInstance().API().setDesc("专收二手吉他").blockingFirst();
            }
            // Only the first user's default name is kept. It is set on the first pass and never
            // replaced.
            first = first == null ? "用户" + phone.substring(7) : first;
        }
        MainActivity main = login(newPhone());
        for (LoginInfo user : users) {
            // Users are followed in creation order. The first one followed ends up last, at row
            // 10, after the second page loads.
            RetrofitFactory.getInstance().API().focusMoment(user.getUid(), "focus").blockingFirst();
        }
        click(main, R.id.id_tab_message);
        ((View) main.findViewById(R.id.conversation_layout).getParent()).findViewById(R.id.tv_follow).performClick();
        FollowWithActivity follow = next(FollowWithActivity.class);
        View page = page(follow, 0);
        RecyclerView following = page.findViewById(R.id.rv_content);
        waitUntil("first page", () -> following.getAdapter().getItemCount() == 10);
        // Scrolls until the list reaches its bottom, so the load-more request fetches page two.
        whileDown(() -> following.scrollBy(0, 1000000));
        loadMore(page.findViewById(R.id.refreshLayout));
        waitUntil("more", () -> following.getAdapter().getItemCount() == 11);
        // Row 10 is the user followed first, which confirms the newest-first order across pages.
        assertEquals(first, textOf(rowOf(following, 10), R.id.tv_name));

        ((TextView) page.findViewById(R.id.et_search)).setText(first);
        page.findViewById(R.id.tv_search).performClick();
        String name = first;
        waitUntil("found", () -> following.getAdapter().getItemCount() == 1 && name.equals(textOf(rowOf(following, 0), R.id.tv_name)));
        // Only the first user set no description, so an empty describe field shows that the search
        // found that user.
        assertEquals("", textOf(rowOf(following, 0), R.id.tv_describe));
    }
}
