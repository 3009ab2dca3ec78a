/*
 * Robolectric tests for the moments feeds and for publishing. The feeds are WriteDetailFragment
 * pages inside WriteFragment, and each page is picked by its "type" argument. Data is seeded
 * through blocking RetrofitFactory API calls made as the last user to log in; a different user
 * then logs in and reads it through the UI. The tests cover following, comments, replies, paged
 * comments and likes. Publishing goes through NotesOneselfActivity: a student card must be set
 * first, and media files are handed straight to the gallery's static result listener.
 */
package net.dalrizo.Yiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import edu.solsalio.base.view.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.activity.NotesOneselfActivity;
import net.dalrizo.Yiku.activity.OtherDetailActivity;
import net.dalrizo.Yiku.http.RetrofitFactory;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MomentsTest extends AppTestBase {

    /** Posts a moment as the user logged in last, through the server's API. */
    public static void post(String content, String pics, String video) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Absent pics or video are left out of the request; pics is a JSON array string.
        if (pics != null) params.put("pics", pics);
        if (video != null) params.put("video", video);
        // Fails at once if the server rejects the post (a retcode other than 0).
        assertEquals(0, RetrofitFactory.getInstance().API().momentAdd(params).blockingFirst().getRetcode());
    }

    /** Opens the moments tab and its page tab (0 following, 1 recommended, 2 news); returns that page's list. */
    public static RecyclerView feed(MainActivity main, int tab) {
        click(main, R.id.id_tab_vip);
        TabLayout tabs = main.findViewById(R.id.tab_title);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        settle();
        // Maps the page index to the fragment's type: 0→1, 1→2, 2→0, so the news page has type 0.
        int type = new int[]{1, 2, 0}[tab];
        // Searches every WriteFragment's child fragments; if none has that type, the helper fails
        // with an AssertionError.
        for (Fragment w : main.getSupportFragmentManager().getFragments()) {
            if (!(w instanceof WriteFragment)) {
                continue;
            }
            for (Fragment f : w.getChildFragmentManager().getFragments()) {
                if (f instanceof WriteDetailFragment && f.getArguments().getInt("type") == type) {
                    return f.getView().findViewById(R.id.rv_content);
                }
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static View emptyOf(RecyclerView list) {
        // The empty image sits two parents above the list.
        return ((View) list.getParent().getParent()).findViewById(R.id.iv_empty);
    }

    @Test
    public void feedsLoadRefreshAndLoadMore() {
        String author = newPhone();
        login(author);
        // Eleven posts: clip, photo, then text 0 to text 8. Newest first, the rows are text 8 to
        // text 0 (rows 0–8), the photo (row 9) and the clip (row 10).
        post("clip", null, "http://cdn.example/clip.mp4");
        post("photo", "[\"http://cdn.example/a.png\"]", null);
        for (int i = 0; i < 9; i++) {
            post("text " + i, null, null);
        }
        MainActivity main = login(newPhone());

        RecyclerView following = feed(main, 0);
        // A new reader follows nobody, so the following page shows its empty image.
        waitUntil("empty following", () -> emptyOf(following).getVisibility() == View.VISIBLE);
        RecyclerView recommended = feed(main, 1);
        waitUntil("recommended", () -> recommended.getAdapter().getItemCount() == 10);

        RecyclerView news = feed(main, 2);
        waitUntil("news", () -> news.getAdapter().getItemCount() == 10);
        assertEquals("text 8", textOf(rowOf(news, 0), R.id.tv_content));
        assertEquals("用户" + author.substring(7), textOf(rowOf(news, 0), R.id.tv_name));
        // Scrolls by a huge amount until the list is at its end, then loads the next page.
        whileDown(() -> news.scrollBy(0, 1000000));
        loadMore((View) news.getParent());
        waitUntil("more news", () -> news.getAdapter().getItemCount() > 10);

        // the photo opens the preview; the clip shows in the player, full screen until a key is pressed
        ((RecyclerView) rowOf(news, 9).findViewById(R.id.rv_image)).getChildAt(0).performClick();
        nextIntent(PictureExternalPreviewActivity.class);
        StandardGSYVideoPlayer player = rowOf(news, 10).findViewById(R.id.videoplay);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.getFullscreenButton().performClick();
        settle();
        assertTrue(player.isIfCurrentIsFullscreen());
        // Back is sent as a key press and only leaves full screen; the test keeps running on the
        // main activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!player.isIfCurrentIsFullscreen());

        post("mine", null, null);
        news.scrollToPosition(0);
        settle();
        pull((View) news.getParent(), 300);
        // A refresh resets the list to its first 10 items, with the newest post, "mine", on top.
        waitUntil("refreshed", () -> news.getAdapter().getItemCount() == 10 && "mine".equals(textOf(rowOf(news, 0), R.id.tv_content)));
    }

    @Test
    public void followAndCommentOnAPost() {
        String author = newPhone();
        login(author);
        post("hello", null, null);
        String reader = newPhone();
        MainActivity main = login(reader);
        RecyclerView news = feed(main, 2);
        waitUntil("post", () -> news.getAdapter().getItemCount() > 0 && "hello".equals(textOf(rowOf(news, 0), R.id.tv_content)));

        rowOf(news, 0).findViewById(R.id.tv_follow_with).performClick();
        waitUntil("followed", () -> text(R.string.operate_success).equals(toast()));
        assertEquals(text(R.string.followed), textOf(rowOf(news, 0), R.id.tv_follow_with));
        RecyclerView following = feed(main, 0);
        pull((View) following.getParent(), 300);
        waitUntil("following feed", () -> following.getAdapter().getItemCount() == 1);

        feed(main, 2);
        // Tapping the followed button again asks first; select_photo confirms the unfollow.
        rowOf(news, 0).findViewById(R.id.tv_follow_with).performClick();
        popup().findViewById(R.id.select_photo).performClick();
        assertEquals(text(R.string.follow_with), textOf(rowOf(news, 0), R.id.tv_follow_with));
        feed(main, 0);
        pull((View) following.getParent(), 300);
        waitUntil("unfollowed", () -> emptyOf(following).getVisibility() == View.VISIBLE);

        // a comment, a reply to it, then the comment deleted after a long press
        feed(main, 2);
        rowOf(news, 0).findViewById(R.id.ll_message).performClick();
        settle();
        ((TextView) popup().findViewById(R.id.et_recommend)).setText("nice");
        popup().findViewById(R.id.tv_send).performClick();
        RecyclerView[] comments = new RecyclerView[1];
        // The nested comment list is looked up again on each poll and kept in the array, because
        // the row can be rebound.
        waitUntil("comment", () -> (comments[0] = rowOf(news, 0).findViewById(R.id.rv_comment)).getAdapter().getItemCount() == 1);
        String nick = "用户" + reader.substring(7);
        assertEquals(nick + ":", textOf(rowOf(comments[0], 0), R.id.tv_commit_name));
        assertEquals("nice", textOf(rowOf(comments[0], 0), R.id.tv_comment));
        assertEquals("1", textOf(rowOf(news, 0), R.id.tv_message));

        rowOf(comments[0], 0).performClick();
        ((TextView) popup().findViewById(R.id.et_recommend)).setText("thanks");
        popup().findViewById(R.id.tv_send).performClick();
        waitUntil("reply", () -> (comments[0] = rowOf(news, 0).findViewById(R.id.rv_comment)).getAdapter().getItemCount() == 2);
        // A reply row names its author in tv_replay_name.
        assertEquals(nick + ":", textOf(rowOf(comments[0], 1), R.id.tv_replay_name));
        assertEquals("thanks", textOf(rowOf(comments[0], 1), R.id.tv_comment));
        assertEquals("2", textOf(rowOf(news, 0), R.id.tv_message));

        // The long press offers deletion; after it only the reply is left and the count drops to
        // 1.
        longPress(rowOf(comments[0], 0));
        popup().findViewById(R.id.select_photo).performClick();
        waitUntil("deleted", () -> (comments[0] = rowOf(news, 0).findViewById(R.id.rv_comment)).getAdapter().getItemCount() == 1);
        assertEquals("thanks", textOf(rowOf(comments[0], 0), R.id.tv_comment));
        assertEquals("1", textOf(rowOf(news, 0), R.id.tv_message));
    }

    @Test
    public void emptyCommentIsIgnoredAndMoreCommentsLoadPastSix() {
        login(newPhone());
        post("also busy", null, null);
        post("busy", null, null);
        Map<String, String> params = new HashMap<>();
        // The type-9 listing is used only to read the two posts' ids; each post gets 7 comments,
        // c1 to c7.
        params.put("type", "9");
        for (int post = 0; post < 2; post++) {
            long id = RetrofitFactory.getInstance().API().getFriendsCircle(params).blockingFirst().getData().get(post).getId();
            for (int i = 1; i <= 7; i++) {
                Map<String, String> comment = new HashMap<>();
                comment.put("topic_type", "0");
                comment.put("topic_id", "" + id);
                comment.put("content", "c" + i);
                RetrofitFactory.getInstance().API().addComment(comment).blockingFirst();
            }
        }
        String reader = newPhone();
        MainActivity main = login(reader);
        RecyclerView news = feed(main, 2);
        waitUntil("post", () -> news.getAdapter().getItemCount() > 0 && "busy".equals(textOf(rowOf(news, 0), R.id.tv_content)));
        // The count shows all 7 comments, but the panel shows 6 plus a footer row at index 6
        // reading lay_more_comments.
        assertEquals("7", textOf(rowOf(news, 0), R.id.tv_message));
        rowOf(news, 0).findViewById(R.id.ll_message).performClick();
        RecyclerView comments = rowOf(news, 0).findViewById(R.id.rv_comment);
        waitUntil("six and more", () -> comments.getAdapter().getItemCount() == 7);
        assertEquals(text(R.string.lay_more_comments), ((TextView) ((ViewGroup) rowOf(comments, 6)).getChildAt(0)).getText().toString());

        // Sending with an empty field must do nothing; the toast check below shows no message
        // appeared.
        popup().findViewById(R.id.tv_send).performClick();
        // the other post's second page first: this post's footer still asks for its own second page
        rowOf(news, 1).findViewById(R.id.ll_message).performClick();
        popup().findViewById(R.id.tv_send).performClick();
        RecyclerView others = rowOf(news, 1).findViewById(R.id.rv_comment);
        waitUntil("other six", () -> others.getAdapter().getItemCount() == 7);
        ((ViewGroup) rowOf(others, 6)).getChildAt(0).performClick();
        waitUntil("other seventh", () -> others.getAdapter().getItemCount() == 8);
        ((ViewGroup) rowOf(comments, 6)).getChildAt(0).performClick();
        // Loading more on this post adds c7 at index 6, giving 7 comments plus the footer, 8
        // items.
        waitUntil("seventh", () -> comments.getAdapter().getItemCount() == 8);
        assertEquals("c7", textOf(rowOf(comments, 6), R.id.tv_comment));
        assertEquals(null, toast());
        rowOf(news, 0).findViewById(R.id.iv_collect).performClick();
        TextView likers = rowOf(news, 0).findViewById(R.id.tv_thumbs);
        waitUntil("likers", () -> likers.getText().toString().contains("用户" + reader.substring(7)));
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    private static void longPress(View view) {
        // Advances the clock past the long-press timeout with 100 ms to spare, then idles the main
        // looper so posted callbacks run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pass(ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the first character of word in the view's text. */
    private static void tapText(TextView view, String word) {
        int offset = view.getText().toString().indexOf(word);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the midpoint between the start of the word's first character and the start of the
        // next, and y the middle of that line, both offset by the view's padding.
        float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so a tap lands on the name
    public void likeShowsTheLikerWhoseNameOpensTheirProfile() {
        login(newPhone());
        post("liked", null, null);
        String reader = newPhone();
        String nick = "用户" + reader.substring(7);
        MainActivity main = login(reader);
        RecyclerView news = feed(main, 2);
        waitUntil("post", () -> news.getAdapter().getItemCount() > 0 && "liked".equals(textOf(rowOf(news, 0), R.id.tv_content)));
        rowOf(news, 0).findViewById(R.id.ll_message).performClick();
        // Opening the comment panel shows a popup, which is dismissed before the like.
        shadowOf(app).getLatestPopupWindow().dismiss();

        rowOf(news, 0).findViewById(R.id.iv_collect).performClick();
        assertEquals("1", textOf(rowOf(news, 0), R.id.tv_collect));
        TextView likers = rowOf(news, 0).findViewById(R.id.tv_thumbs);
        waitUntil("likers", () -> likers.getText().toString().contains(nick));
        tapText(likers, nick);
        // Tapping the liker's name opens their profile, which must show the same nickname.
        OtherDetailActivity profile = next(OtherDetailActivity.class);
        waitUntil("profile", () -> nick.equals(textOf(profile.getWindow().getDecorView(), R.id.tv_name)));

        // a comment rebinds the row: the count stays; then the like is taken back
        rowOf(news, 0).findViewById(R.id.ll_message).performClick();
        rowOf(news, 0).findViewById(R.id.ll_message).performClick();
        ((TextView) popup().findViewById(R.id.et_recommend)).setText("hi");
        popup().findViewById(R.id.tv_send).performClick();
        waitUntil("comment", () -> ((RecyclerView) rowOf(news, 0).findViewById(R.id.rv_comment)).getAdapter().getItemCount() == 1);
        // Rebinding the row after the comment keeps the like count at 1.
        assertEquals("1", textOf(rowOf(news, 0), R.id.tv_collect));

        // a new post takes the row in the refreshed feed: opened, it shows no likers
        post("fresh", null, null);
        pull((View) news.getParent(), 300);
        waitUntil("fresh", () -> "fresh".equals(textOf(rowOf(news, 0), R.id.tv_content)));
        rowOf(news, 0).findViewById(R.id.ll_message).performClick();
        shadowOf(app).getLatestPopupWindow().dismiss();
        // The new top row shows no likers; tapping like on the older row takes the like back, so
        // it shows 0 and its likers line is hidden.
        assertEquals("", textOf(rowOf(news, 0), R.id.tv_thumbs));
        rowOf(news, 1).findViewById(R.id.iv_collect).performClick();
        assertEquals("0", textOf(rowOf(news, 1), R.id.tv_collect));
        waitUntil("no likers", () -> rowOf(news, 1).findViewById(R.id.tv_thumbs).getVisibility() == View.GONE);
    }

    /** The student card set on the server; the Mine tab's pull to refresh caches the profile that has it. */
    private static void certify(MainActivity main) {
        // Sets the card on the server, then pulls the Mine tab to refresh so the cached profile
        // includes card.png.
        RetrofitFactory.getInstance().API().setCert("http://cdn.example/card.png").blockingFirst();
        click(main, R.id.id_tab_mine);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                pull(f.getView(), 300);
            }
        }
        waitUntil("profile", () -> ((String) SPUtil.get(main, "user_detail_info", "")).contains("card.png"));
    }

    /** Publish tab, then "write": the note screen the app opens. */
    private NotesOneselfActivity openNote(MainActivity main) {
        click(main, R.id.id_tab_study);
        main.findViewById(R.id.rl_write).performClick();
        NotesOneselfActivity note = next(NotesOneselfActivity.class);
        // Waits until the note screen has resolved the located city.
        waitUntil("city", () -> textOf(note.getWindow().getDecorView(), R.id.tv_local).equals("深圳市"));
        return note;
    }

    /** Taps the add cell and hands these files to the gallery's result listener, as the gallery would. */
    private void pick(NotesOneselfActivity note, String mime, String... names) throws IOException {
        RecyclerView grid = note.findViewById(R.id.rv_image);
        // The add cell is the last item in the image grid.
        rowOf(grid, grid.getAdapter().getItemCount() - 1).performClick();
        nextIntent(PictureSelectorActivity.class);
        List<LocalMedia> result = new ArrayList<>();
        for (String name : names) {
            File file = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Every file gets an 8×8 PNG, whatever its name; names ending in .mp4 are typed
                // video/mp4, all others get the given mime.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            media.setMimeType(name.endsWith(".mp4") ? "video/mp4" : mime);
            result.add(media);
        }
        PictureSelectionConfig.listener.onResult(result);
        settle();
    }

    @Test
    public void publishesAMomentWithPhotosForFriends() throws IOException {
        MainActivity main = login(newPhone());
        certify(main);
        NotesOneselfActivity note = openNote(main);
        pick(note, "image/png", "a.png", "b.png");
        // Two photos plus the add cell give 3 items.
        assertEquals(3, ((RecyclerView) note.findViewById(R.id.rv_image)).getAdapter().getItemCount());
        click(note, R.id.tv_more);
        // Row 1 of the audience popup selects friend_watch.
        rowOf(popup().findViewById(R.id.rv_content), 1).performClick();
        assertTrue(textOf(note.getWindow().getDecorView(), R.id.tv_more).contains(text(R.string.friend_watch)));
        ((TextView) note.findViewById(R.id.et_content)).setText("my day");
        click(note, R.id.tv_confirm);
        waitUntil("published", note::isFinishing);
        assertEquals(text(R.string.publish_success), toast());

        RecyclerView news = feed(main, 2);
        pull((View) news.getParent(), 300);
        waitUntil("in the feed", () -> "my day".equals(textOf(rowOf(news, 0), R.id.tv_content)));
        assertEquals("深圳市", textOf(rowOf(news, 0), R.id.tv_local));
        RecyclerView pics = rowOf(news, 0).findViewById(R.id.rv_image);
        assertEquals(2, pics.getAdapter().getItemCount());
        // only friends (mutual follows) see it
        MainActivity other = login(newPhone());
        post("theirs", null, null);
        RecyclerView others = feed(other, 2);
        waitUntil("other feed", () -> others.getAdapter().getItemCount() > 0 && "theirs".equals(textOf(rowOf(others, 0), R.id.tv_content)));
        // Another user sees their own post on top, and "my day" must not follow it, because the
        // two users do not follow each other.
        assertTrue(others.getAdapter().getItemCount() == 1 || !"my day".equals(textOf(rowOf(others, 1), R.id.tv_content)));
    }

    @Test
    public void publishingNeedsACardAndMediaAndTakesAVideo() throws IOException {
        MainActivity main = login(newPhone());
        click(main, R.id.id_tab_study);
        main.findViewById(R.id.rl_write).performClick();
        // Without a card, tapping write only shows no_cert_go_setting.
        assertEquals(text(R.string.no_cert_go_setting), toast());

        certify(main);
        NotesOneselfActivity note = openNote(main);
        ((TextView) note.findViewById(R.id.et_content)).setText("words only");
        click(note, R.id.tv_confirm);
        // Text alone is refused with please_choose_image.
        assertEquals(text(R.string.please_choose_image), toast());
        pick(note, "video/mp4", "clip.mp4");
        click(note, R.id.tv_confirm);
        waitUntil("published", note::isFinishing);

        RecyclerView news = feed(main, 2);
        pull((View) news.getParent(), 300);
        waitUntil("in the feed", () -> "words only".equals(textOf(rowOf(news, 0), R.id.tv_content)));
        // A video post shows the player and hides the image grid.
        assertEquals(View.VISIBLE, rowOf(news, 0).findViewById(R.id.videoplay).getVisibility());
        assertEquals(View.GONE, rowOf(news, 0).findViewById(R.id.rv_image).getVisibility());
    }

    @Test
    public void aFailedUploadSaysSoAndTheNextConfirmPublishesWhatIsPickedNowWithoutACityCode() throws IOException {
        // The location gives only a city name.
        locate("city=深圳市\n");
        MainActivity main = login(newPhone());
        certify(main);
        NotesOneselfActivity note = openNote(main);
        pick(note, "image/png", "clip.mp4", "gone.png");
        // gone.png is deleted after it is picked, so its upload fails with "file is empty" and the
        // progress dialog closes.
        new File(app.getCacheDir(), "gone.png").delete();
        ShadowToast.reset();
        click(note, R.id.tv_confirm);
        waitUntil("the failure shown", () -> "file is empty".equals(toast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        settle(); // the video's upload ends too

        // A new pick replaces the earlier one, so the published post has the 2 new photos and no
        // video.
        pick(note, "image/png", "a.png", "b.png");
        ((TextView) note.findViewById(R.id.et_content)).setText("again");
        click(note, R.id.tv_confirm);
        waitUntil("published", note::isFinishing);
        RecyclerView news = feed(main, 2);
        pull((View) news.getParent(), 300);
        waitUntil("in the feed", () -> "again".equals(textOf(rowOf(news, 0), R.id.tv_content)));
        assertEquals(View.GONE, rowOf(news, 0).findViewById(R.id.videoplay).getVisibility());
        assertEquals(2, ((RecyclerView) rowOf(news, 0).findViewById(R.id.rv_image)).getAdapter().getItemCount());
    }
}
