/*
 * Walks the settings screen opened from Mine: avatar and student card uploads, text fields edited
 * through a popup, and pickers for sex, birthday, location and school. It also covers the links,
 * the phone call, logout and exit. The first test hands SettingActivity's result back to
 * MainActivity so Mine shows the changed profile.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import edu.solsalio.base.view.SPUtil;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.view.MineItemLayout;

import org.junit.Test;

public class SettingTest extends AppTestBase {

    private static String row(Activity a, int id) {
        // The value shown on the right of a MineItemLayout row.
        return ((MineItemLayout) a.findViewById(id)).getRightContent();
    }

    private void edit(Activity a, int row, String value) {
        // The popup's entry field is et_money whatever the row edits.
        click(a, row);
        ((TextView) popup().findViewById(R.id.et_money)).setText(value);
        popup().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void settingsChangeTheProfileAndLogOut() throws Exception {
        MainActivity main = login(newPhone());
        View mine = mineTab(main);
        mine.findViewById(R.id.tv_setting).performClick();
        Intent open = nextIntent(SettingActivity.class);
        SettingActivity s = launch(SettingActivity.class, open);
        // A new user's balance reads 1000.0 followed by the trust_code unit.
        waitUntil("balance", () -> ("1000.0" + text(R.string.trust_code)).equals(row(s, R.id.mil_balance)));

        click(s, R.id.iv_head);
        popup().findViewById(R.id.take_photo).performClick();
        pick(photo(0x22aa44));
        awaitToast(R.string.operate_success);
        // The new avatar's URL is also given to the chat UI's general config.
        assertTrue(TUIKitConfigs.getConfigs().getGeneralConfig().getUserFaceUrl().startsWith("http://static-cdn.example/"));
        click(s, R.id.mil_cert);
        popup().findViewById(R.id.select_photo).performClick();
        pick(photo(0xaa2244));
        awaitToast(R.string.operate_success);
        settle();
        // Once a card is set, the cert row's own image opens a full-screen preview.
        s.findViewById(R.id.mil_cert).findViewById(R.id.iv_head).performClick();
        nextIntent(PictureExternalPreviewActivity.class);

        edit(s, R.id.mil_username, "阿青");
        awaitToast(R.string.operate_success);
        edit(s, R.id.mil_introduction, "爱读书");
        awaitToast(R.string.operate_success);
        click(s, R.id.mil_sex);
        submitPicker(2);
        awaitToast(R.string.edit_success);
        click(s, R.id.mil_birthday);
        // Month index 4 shows as 05 and day 6 as 06, so the month is zero-based and the day is
        // not.
        submitPicker(1999, 4, 6);
        awaitToast(R.string.edit_success);
        assertEquals("1999" + text(R.string.year) + "05" + text(R.string.month) + "06" + text(R.string.day), row(s, R.id.mil_birthday));
        click(s, R.id.mil_local);
        // The school list follows the location: after location (5, 0), school row 2 is 深圳大学; after
        // (0, 0), row 1 is 清华大学.
        submitPicker(5, 0);
        awaitToast(R.string.edit_success);
        click(s, R.id.mil_school);
        // The schools load before their picker dialog shows.
        waitUntil("schools", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        submitPicker(2);
        awaitToast(R.string.operate_success);
        assertEquals("深圳大学", row(s, R.id.mil_school));
        click(s, R.id.mil_local);
        submitPicker(0, 0);
        awaitToast(R.string.edit_success);
        click(s, R.id.mil_school);
        submitPicker(1);
        awaitToast(R.string.operate_success);
        assertEquals("清华大学", row(s, R.id.mil_school));

        click(s, R.id.mil_address);
        nextIntent(AddressListActivity.class);
        click(s, R.id.mil_update);
        awaitToast(R.string.new_version);
        click(s, R.id.mil_user);
        assertEquals(1, nextIntent(WebviewActivity.class).getIntExtra("type", 0));
        click(s, R.id.mil_privacy);
        assertTrue(nextIntent(WebviewActivity.class).getStringExtra("url").endsWith("/personPrivacy.html"));
        click(s, R.id.mil_phone);
        popup().findViewById(R.id.phone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes out directly with ACTION_CALL to the shown number.
        assertEquals("tel:000-00000000", call.getDataString());

        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The result is handed to MainActivity by hand, with the intent that opened settings, and
        // Mine then reloads the profile.
        shadowOf(main).receiveResult(open, shadowOf(s).getResultCode(), null);
        waitUntil("profile on Mine", () -> textOf(mine, R.id.tv_name).equals("阿青")
                && textOf(mine, R.id.tv_add_school).equals("清华大学"));
        // Sex picker row 2 shows as sex_woman.
        assertEquals(text(R.string.sex_woman), textOf(mine, R.id.tv_sex));
        assertEquals("爱读书", textOf(mine, R.id.tv_des));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_des).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_local).getVisibility());

        mine.findViewById(R.id.tv_setting).performClick();
        SettingActivity again = next(SettingActivity.class);
        click(again, R.id.tv_logout);
        assertEquals(text(R.string.confirm_logout), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        nextIntent(LoginActivity.class);
        // Logout empties the saved login and leaves the chat SDK with no user.
        assertEquals("", SPUtil.get(again, "login_info", "x"));
        assertNull(V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void schoolNeedsALocationAndExitLogsOut() {
        MainActivity main = login(newPhone());
        mineTab(main).findViewById(R.id.tv_setting).performClick();
        SettingActivity s = next(SettingActivity.class);
        click(s, R.id.mil_school);
        // A school can't be chosen before a location is set.
        awaitToast(R.string.please_set_local);
        click(s, R.id.mil_exit);
        assertEquals(text(R.string.confirm_exit), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        nextIntent(LoginActivity.class);
        // Exit empties the cached profile.
        assertEquals("", SPUtil.get(s, "user_detail_info", "x"));
    }
}
