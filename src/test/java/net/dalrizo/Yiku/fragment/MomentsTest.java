package net.dalrizo.Yiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;

public class MomentsTest extends AppTestBase {

    /** Posts a moment as the user logged in last, through the server's API. */
    private static void post(String content, String pics, String video) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        if (pics != null) params.put("pics", pics);
        if (video != null) params.put("video", video);
        assertEquals(0, RetrofitFactory.getInstance().API().momentAdd(params).blockingFirst().getRetcode());
    }

    /** Opens the moments tab and its page tab (0 following, 1 recommended, 2 news); returns that page's list. */
    private static RecyclerView feed(MainActivity main, int tab) {
        click(main, R.id.id_tab_vip);
        TabLayout tabs = main.findViewById(R.id.tab_title);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        settle();
        int type = new int[]{1, 2, 0}[tab];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WriteDetailFragment && f.getArguments().getInt("type") == type) {
                return f.getView().findViewById(R.id.rv_content);
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static View emptyOf(RecyclerView list) {
        return ((View) list.getParent().getParent()).findViewById(R.id.iv_empty);
    }

    @Test
    public void feedsLoadRefreshAndLoadMore() {
        String author = newPhone();
        login(author);
        post("clip", null, "http://cdn.example/clip.mp4");
        post("photo", "[\"http://cdn.example/a.png\"]", null);
        for (int i = 0; i < 9; i++) {
            post("text " + i, null, null);
        }
        MainActivity main = login(newPhone());

        RecyclerView following = feed(main, 0);
        waitUntil("empty following", () -> emptyOf(following).getVisibility() == View.VISIBLE);
        RecyclerView recommended = feed(main, 1);
        waitUntil("recommended", () -> recommended.getAdapter().getItemCount() == 10);

        RecyclerView news = feed(main, 2);
        waitUntil("news", () -> news.getAdapter().getItemCount() == 10);
        assertEquals("text 8", textOf(row(news, 0), R.id.tv_content));
        assertEquals("用户" + author.substring(7), textOf(row(news, 0), R.id.tv_name));
        news.scrollBy(0, 1000000);
        waitUntil("more news", () -> news.getAdapter().getItemCount() > 10);

        // the photo opens the preview; the clip shows in the player, full screen until a key is pressed
        ((RecyclerView) row(news, 9).findViewById(R.id.rv_image)).getChildAt(0).performClick();
        nextIntent(PictureExternalPreviewActivity.class);
        StandardGSYVideoPlayer player = row(news, 10).findViewById(R.id.videoplay);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.getFullscreenButton().performClick();
        settle();
        assertTrue(player.isIfCurrentIsFullscreen());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!player.isIfCurrentIsFullscreen());

        post("mine", null, null);
        news.scrollToPosition(0);
        settle();
        drag((View) news.getParent(), 300);
        waitUntil("refreshed", () -> news.getAdapter().getItemCount() == 10 && "mine".equals(textOf(row(news, 0), R.id.tv_content)));
    }
}
