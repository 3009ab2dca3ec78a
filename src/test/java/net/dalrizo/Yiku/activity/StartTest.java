/*
 * Follows a start from launch to the main tabs. SplashActivity shows the privacy popup; refusing
 * it leads to a hint that either returns to it or closes the app, and agreeing leads to
 * LoginActivity. Login has the server send an SMS code, and InputCodeActivity checks what is
 * typed. Its result is handed back to LoginActivity, which then opens MainActivity. The last tests
 * check the tabs, the youth popup, the cached user detail, double back to quit, and a relaunch on
 * the saved login.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import edu.solsalio.base.view.SPUtil;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.info.UserDetailInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

/** The start: privacy popup, login by SMS code, the main tabs, and a later start with the saved login. */
public class StartTest extends AppTestBase {

    private SplashActivity launchSplash() {
        // The launcher action and category make this a start from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        return launch(SplashActivity.class, intent);
    }

    private View waitForPopup(int idInside) {
        waitUntil("popup", () -> {
            PopupWindow window = shadowOf(app).getLatestPopupWindow();
            // Popups follow one another, so the content view must also hold idInside to tell which
            // one is up.
            return window != null && window.isShowing() && window.getContentView().findViewById(idInside) != null;
        });
        return popup();
    }

    @Test
    public void firstStartShowsPrivacyPopupWhoseLinksHintAndAgreeWork() {
        launchSplash();
        View privacy = waitForPopup(R.id.tv_privacy_more);
        TextView more = privacy.findViewById(R.id.tv_privacy_more);
        // The privacy text holds two tappable spans: the first opens the web page of type 2, the
        // second of type 1.
        ClickableSpan[] links = ((Spanned) more.getText()).getSpans(0, more.length(), ClickableSpan.class);
        links[0].onClick(more);
        Intent personal = nextIntent(WebviewActivity.class);
        assertEquals(2, personal.getIntExtra("type", 0));
        WebviewActivity page = launch(WebviewActivity.class, personal);
        // Type 2 is the privacy page, titled web_title_privacy.
        assertEquals(text(R.string.web_title_privacy), textOf(page.getWindow().getDecorView(), R.id.title));
        links[1].onClick(more);
        assertEquals(1, nextIntent(WebviewActivity.class).getIntExtra("type", 0));

        privacy.findViewById(R.id.tv_unagree).performClick();
        View hint = waitForPopup(R.id.tv_confirm);
        assertEquals(text(R.string.you_need_agree_privacy_hint), textOf(hint, R.id.tv_hint));
        // Confirming the hint brings the privacy popup back.
        hint.findViewById(R.id.tv_confirm).performClick();
        privacy = waitForPopup(R.id.tv_privacy_more);
        privacy.findViewById(R.id.tv_agree).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void disagreeingAndRefusingAgainClosesTheApp() {
        SplashActivity splash = launchSplash();
        waitForPopup(R.id.tv_privacy_more).findViewById(R.id.tv_unagree).performClick();
        // Refusing on the hint as well finishes the splash, closing the app.
        waitForPopup(R.id.tv_cancel).findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void logInBySmsCodeWithCountryCodeAgreementWrongCodeAndResend() {
        LoginActivity login = launch(LoginActivity.class);
        String phone = newPhone();
        EditText input = login.findViewById(R.id.et_input);
        for (char digit : phone.toCharArray()) {
            input.getText().append(digit);
        }
        // Digits typed one at a time are grouped 3, 4 and the rest with spaces, e.g. 13800001234
        // shows as 138 0000 1234.
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
                input.getText().toString());
        click(login, R.id.tv_phone_first);
        clickRow(popup().findViewById(R.id.rv_content), 1);
        String mcc = textOf(login.getWindow().getDecorView(), R.id.tv_phone_first);
        // Row 1 of the country list is a code other than the default +86.
        assertTrue(mcc.startsWith("+") && !mcc.equals("+86"));

        click(login, R.id.tv_login);
        assertEquals(text(R.string.please_choose_agree), toast());
        // Without the agreement ticked, no code is sent, so the server has none for this phone.
        assertNull(server.smsCode(phone));

        click(login, R.id.iv_check);
        click(login, R.id.tv_login);
        Intent codeIntent = nextIntent(InputCodeActivity.class);
        String code = server.smsCode(phone);
        assertNotNull(code);
        InputCodeActivity enter = launch(InputCodeActivity.class, codeIntent);
        TextView codeBox = enter.findViewById(R.id.et_code);
        // A code certain to differ from the real one: 111111 if the real code is 000000, else
        // 000000.
        codeBox.setText(code.equals("000000") ? "111111" : "000000");
        waitUntil("wrong-code message", () -> toast() != null && !toast().equals(text(R.string.please_choose_agree)));
        // A wrong code leaves the code screen open.
        assertFalse(enter.isFinishing());
        whileDown(() -> codeBox.setText(code));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After 61 seconds the count-down before a resend has run out, so the button reads
        // re_send.
        pass(61000);
        TextView resend = enter.findViewById(R.id.tv_resend);
        assertEquals(text(R.string.re_send), resend.getText().toString());
        resend.performClick();
        // The count-down text ends in S again, and the resend has issued a new code.
        waitUntil("count-down", () -> resend.getText().toString().endsWith("S"));
        String fresh = server.smsCode(phone);

        codeBox.setText(fresh);
        // The right code finishes the code screen; its result goes to LoginActivity, which opens
        // MainActivity.
        waitUntil("login", enter::isFinishing);
        shadowOf(login).receiveResult(codeIntent, shadowOf(enter).getResultCode(), null);
        next(MainActivity.class);
    }

    @Test
    public void mainTabsYouthPopupUserDetailAndDoubleBack() {
        // Marks the youth popup as not yet seen, so it shows after login.
        SPUtil.put(app, "first_younger", false);
        MainActivity main = login(newPhone());
        View young = waitForPopup(R.id.tv_know);
        young.findViewById(R.id.tv_know).performClick();
        waitUntil("user detail cached", () -> !((String) SPUtil.get(main, "user_detail_info", "")).isEmpty());
        UserDetailInfo detail = new Gson().fromJson((String) SPUtil.get(main, "user_detail_info", ""), UserDetailInfo.class);
        assertNotNull(detail.getNickName());

        ViewPager pager = main.findViewById(R.id.id_viewpager);
        int[] tabs = {R.id.id_tab_home, R.id.id_tab_vip, R.id.id_tab_study, R.id.id_tab_message, R.id.id_tab_mine};
        // Tabs are clicked from last to first, so each click moves the pager and its index must
        // match.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(main, tabs[i]);
            assertEquals(i, pager.getCurrentItem());
        }
        ImageView home = main.findViewById(R.id.id_tab_home_img);
        ImageView mine = main.findViewById(R.id.id_tab_mine_img);
        // Home was clicked last, so its icon is the checked one and Mine's is unchecked.
        assertEquals(R.mipmap.icon_local, shadowOf(home.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_mine_uncheck, shadowOf(mine.getDrawable()).getCreatedFromResId());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back only shows exit_application; a second back right after finishes the
        // activity.
        assertEquals(text(R.string.exit_application), toast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        MainActivity again = launch(MainActivity.class);
        settle();
        pass(1500);
        PopupWindow last = shadowOf(app).getLatestPopupWindow();
        // The youth popup was acknowledged, so a new launch does not show it again.
        assertFalse(last.isShowing() && last.getContentView().findViewById(R.id.tv_know) != null);
        assertNotNull(again);
    }

    @Test
    public void laterStartWithSavedLoginGoesStraightToMain() {
        MainActivity main = login(newPhone());
        String saved = (String) SPUtil.get(main, "login_info", "");
        ShadowToast.reset();
        launchSplash();
        next(MainActivity.class);
        settle();
        // The silent re-login raises no toast; the message carries any toast that did show.
        assertNull("silent re-login refused: " + toast(), toast());
        // The saved login is left as it was.
        assertEquals(saved, SPUtil.get(app, "login_info", ""));
    }
}
