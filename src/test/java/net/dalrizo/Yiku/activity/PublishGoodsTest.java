/*
 * Exercises publishing goods from the study tab. The form opens only once the profile cached in
 * preferences has a student card. The tests cover the order of checks on missing fields, photo and
 * video upload, a refused duplicate work, a failed upload and editing existing goods. certify sets
 * the card through the API and refreshes Mine, openPublish waits until the form has a city, and
 * fill picks images and types the other fields. Results are read back from the first entry of the
 * user's own goods list.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.solsalio.base.view.SPUtil;

import java.io.File;
import java.nio.file.Files;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.GoodsListInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishGoodsTest extends AppTestBase {

    /** Gives the user a student card on the server, then pulls Mine to refresh the profile the app keeps. */
    private static void certify(MainActivity main) {
        RetrofitFactory.getInstance().API().setCert("http://static-cdn.example/card.png").blockingFirst();
        pull(mineTab(main).findViewById(R.id.refreshLayout), 400);
        // The cached profile is JSON text in preferences. Until it names the card, the goods entry
        // shows no_cert_go_setting instead of opening the form, as eachMissingFieldHasItsMessage
        // checks.
        waitUntil("card", () -> ((String) SPUtil.get(main, "user_detail_info", "")).contains("card.png"));
    }

    private PublishGoodsActivity openPublish(MainActivity main) {
        click(main, R.id.id_tab_study);
        click(main, R.id.rl_goods);
        PublishGoodsActivity p = next(PublishGoodsActivity.class);
        // The city text gets a tag once the location is resolved, and the form is used only after
        // that.
        waitUntil("city", () -> p.findViewById(R.id.tv_local).getTag() != null);
        return p;
    }

    private static void type(PublishGoodsActivity p, int id, String text) {
        ((TextView) p.findViewById(id)).setText(text);
    }

    private void fill(PublishGoodsActivity p, String cover, int category, String... photos) throws Exception {
        // iv_first takes the cover; the first row of rv_image adds further photos or videos.
        click(p, R.id.iv_first);
        pick(cover);
        rowOf(p.findViewById(R.id.rv_image), 0).performClick();
        pick(photos);
        click(p, R.id.tv_choose_type);
        // category is a row index in the type popup; row 1 is saved as cid 2, and row 6 is the
        // category 7 of a later test.
        rowOf(popup().findViewById(R.id.rv_content), category).performClick();
        type(p, R.id.et_title, "旧书");
        type(p, R.id.et_input_count, "25");
        type(p, R.id.et_content, "九成新");
    }

    @Test
    public void publishGoodsWithPhotosAndAVideo() throws Exception {
        MainActivity main = login(newPhone());
        certify(main);
        PublishGoodsActivity p = openPublish(main);
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Besides the cover, one photo and the clip go in the image list; the server ends with one
        // entry in pics, and both pic and video URLs on the media host.
        fill(p, photo(0x123456), 1, photo(0x654321), clip.getPath());
        click(p, R.id.tv_confirm);
        awaitToast(R.string.publish_success);
        // A successful publish closes the form.
        assertTrue(p.isFinishing());
        GoodsListInfo g = RetrofitFactory.getInstance().API().getGoodsMy(1, 10, 1).blockingFirst().getData().get(0);
        assertEquals("旧书", g.getName());
        assertEquals(2, g.getCid());
        assertEquals("25", g.getCredprice());
        // The city comes from the location the form resolved when it opened.
        assertEquals("深圳市", g.getCityName());
        assertEquals(1, g.getPics().size());
        assertTrue(g.getPic().startsWith("http://media-static.example/"));
        assertTrue(g.getVideo().startsWith("http://media-static.example/"));
    }

    @Test
    public void aTapBeforeAnyProfileOpensNothing() {
        login(newPhone());
        settle();
        // A down server and an emptied profile cache start MainActivity with no profile; clearing
        // the started activities lets the null check below see only what the tap starts.
        server.down(true);
        SPUtil.put(app, "user_detail_info", "");
        MainActivity main = launch(MainActivity.class);
        settle();
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.id_tab_study);
        click(main, R.id.rl_goods);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachMissingFieldHasItsMessage() throws Exception {
        MainActivity main = login(newPhone());
        click(main, R.id.id_tab_study);
        click(main, R.id.rl_goods);
        // Without a student card the entry gives this toast rather than the form.
        awaitToast(R.string.no_cert_go_setting);
        certify(main);
        PublishGoodsActivity p = openPublish(main);
        // The checks run in a fixed order: images, title, type, cover, price, content. Each step
        // fills only the field the last message asked for.
        click(p, R.id.tv_confirm);
        awaitToast(R.string.please_choose_image);
        rowOf(p.findViewById(R.id.rv_image), 0).performClick();
        pick(photo(0x111111));
        click(p, R.id.tv_confirm);
        awaitToast(R.string.please_input_title);
        type(p, R.id.et_title, "台灯");
        click(p, R.id.tv_confirm);
        awaitToast(R.string.please_choose_type);
        click(p, R.id.tv_choose_type);
        rowOf(popup().findViewById(R.id.rv_content), 2).performClick();
        click(p, R.id.tv_confirm);
        awaitToast(R.string.please_choose_first);
        click(p, R.id.iv_first);
        pick(photo(0x222222));
        click(p, R.id.tv_confirm);
        awaitToast(R.string.please_input_price);
        type(p, R.id.et_input_count, "9");
        click(p, R.id.tv_confirm);
        awaitToast(R.string.please_input_content);
    }

    @Test
    public void aCategory7WorkGetsItsCertificateOnce() throws Exception {
        // The same cover file is used for both users' works.
        String cover = photo(0x7a7a7a);
        MainActivity main = login(newPhone());
        certify(main);
        PublishGoodsActivity p = openPublish(main);
        fill(p, cover, 6, photo(0x777777));
        click(p, R.id.tv_confirm);
        awaitToast(R.string.publish_success);

        main = login(newPhone());
        certify(main);
        p = openPublish(main);
        fill(p, cover, 6, photo(0x777777));
        click(p, R.id.tv_confirm);
        // The second user's identical work in that category is refused, with the server's message
        // shown as the toast.
        waitUntil("refusal", () -> "该作品已被登记".equals(toast()));
    }

    @Test
    public void aFailedUploadSaysSoAndAFixWithoutACityCodeStillPublishes() throws Exception {
        // The location gives a city name but no city code.
        locate("city=深圳市\n");
        MainActivity main = login(newPhone());
        certify(main);
        click(main, R.id.id_tab_study);
        click(main, R.id.rl_goods);
        PublishGoodsActivity p = next(PublishGoodsActivity.class);
        // Here the wait is on the city text, not the tag openPublish waits for.
        waitUntil("city", () -> textOf(p.getWindow().getDecorView(), R.id.tv_local).equals("深圳市"));
        // The extra photo is an empty file, so its upload fails.
        fill(p, photo(0x123456), 1, File.createTempFile("empty", ".png").getPath());
        // Reset so that the wait below sees only the failure's toast.
        ShadowToast.reset();
        click(p, R.id.tv_confirm);
        waitUntil("the failure shown", () -> "file is empty".equals(toast()));
        // The loading dialog is closed after the failure, so the form can be corrected.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Row 1 holds the empty picture; picking here leaves pics with one entry, as checked
        // below.
        rowOf(p.findViewById(R.id.rv_image), 1).performClick();
        pick(photo(0x654321));
        click(p, R.id.tv_confirm);
        awaitToast(R.string.publish_success);
        GoodsListInfo g = RetrofitFactory.getInstance().API().getGoodsMy(1, 10, 1).blockingFirst().getData().get(0);
        assertEquals("深圳市", g.getCityName());
        assertEquals(1, g.getPics().size());
    }

    @Test
    public void editedGoodsTakeANewPictureAndLoseTheVideoLeftOut() throws Exception {
        login(newPhone());
        publish("lamp", 3, 30, "a lamp");
        GoodsListInfo goods = RetrofitFactory.getInstance().API().getGoodsMy(1, 10, 1).blockingFirst().getData().get(0);
        // Passing the goods under info opens the form filled from the saved item.
        PublishGoodsActivity p = launch(PublishGoodsActivity.class, new Intent(app, PublishGoodsActivity.class).putExtra("info", goods));
        waitUntil("filled in", () -> textOf(p.getWindow().getDecorView(), R.id.tv_choose_type).equals("生活用品")
                && p.findViewById(R.id.tv_local).getTag() != null);
        // mToken is read by reflection because nothing on screen shows when the upload token has
        // arrived.
        java.lang.reflect.Field token = PublishGoodsActivity.class.getDeclaredField("mToken");
        token.setAccessible(true);
        waitUntil("the upload token", () -> { // a user takes longer than this to pick a picture
            try {
                return token.get(p) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        rowOf(p.findViewById(R.id.rv_image), 3).performClick(); // after the video and the two pictures
        // The first pick is a URL already on the media host and is kept as it is; the second is a
        // new local photo that gets uploaded.
        pick("http://media-static.example/a.jpg", photo(0x445566));
        click(p, R.id.tv_confirm);
        awaitToast(R.string.publish_success);
        GoodsListInfo g = RetrofitFactory.getInstance().API().getGoodsMy(1, 10, 1).blockingFirst().getData().get(0);
        // The video was not picked again, so the edited goods have none, and the pictures keep the
        // pick order.
        assertTrue(TextUtils.isEmpty(g.getVideo()));
        assertEquals(2, g.getPics().size());
        assertEquals("http://media-static.example/a.jpg", g.getPics().get(0));
        assertTrue(g.getPics().get(1).startsWith("http://media-static.example/"));
    }
}
