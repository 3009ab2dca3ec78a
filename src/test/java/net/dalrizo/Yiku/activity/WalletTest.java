/*
 * Robolectric UI tests for the wallet screens, reached from the Mine tab's account button:
 * borrowing with an amount and a date, lending against the balance, and closing each entry. A
 * fresh login shows a balance of 1000.0, and lending 300 leaves 700.0. The private helpers open
 * the account screen, fill the amount field and close the single current row. After closing, the
 * helpers refresh the other tab until it lists that row.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestBase {

    /**
     * Counts adapter items rather than laid-out children, so rows that are not on screen still
     * count.
     */
    private static int count(View page) {
        return ((RecyclerView) page.findViewById(R.id.rv_content)).getAdapter().getItemCount();
    }

    private static View row(View page) {
        return rowOf(page.findViewById(R.id.rv_content), 0);
    }

    /**
     * The account screen opens from the iv_account button and is returned as the activity started
     * next.
     */
    private AccountRoomActivity account(View mine) {
        mine.findViewById(R.id.iv_account).performClick();
        return next(AccountRoomActivity.class);
    }

    /**
     * Clicks rl_borrow before filling et_money, so callers never touch the field themselves.
     */
    private static void amount(Activity a, String total) {
        click(a, R.id.rl_borrow);
        ((TextView) a.findViewById(R.id.et_money)).setText(total);
    }

    /** Closes the current tab's only row after its confirm popup; the past tab then shows it. */
    private void closeRow(FragmentActivity a, int title) {
        row(tabPage(a, 1)).findViewById(R.id.tv_pay_back).performClick();
        assertEquals(text(title), textOf(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        // Waits for the current list to empty before switching tabs, so the history refresh runs
        // after the close has reached the server.
        waitUntil("closed", () -> count(tabPage(a, 1)) == 0);
        ((TabLayout) a.findViewById(R.id.tab_title)).getTabAt(1).select();
        View past = tabPage(a, 0);
        // whileDown wraps a repeated pull, and one more pull follows before the history count is
        // awaited.
        whileDown(() -> pull(past.findViewById(R.id.refreshLayout), 400));
        pull(past.findViewById(R.id.refreshLayout), 400);
        waitUntil("history", () -> count(past) == 1);
    }

    @Test
    public void borrowRepayLendAndCloseFromMyAccount() {
        MainActivity main = login(newPhone());
        View mine = mineTab(main);
        AccountRoomActivity room = account(mine);
        // The balance is compared as text, in the form a double prints, such as 1000.0.
        waitUntil("balance", () -> textOf(room.getWindow().getDecorView(), R.id.tv_count).equals("1000.0"));

        // Row 1 of the account list opens the borrow screen and row 2 opens the lending screen.
        rowOf(room.findViewById(R.id.rv_content), 1).performClick();
        BorrowMoneyActivity borrow = next(BorrowMoneyActivity.class);
        amount(borrow, "200");
        click(borrow, R.id.tv_time);
        // The picker's month is zero-based, so (2030, 0, 2) gives 2030-01-02; the regex below
        // accepts any hour and minute, but zero seconds only.
        submitPicker(2030, 0, 2);
        click(borrow, R.id.tv_confirm);
        awaitToast(R.string.borrow_success);
        View current = tabPage(borrow, 1);
        waitUntil("borrowed", () -> count(current) == 1);
        // The money label joins the borrow_money string, a colon and the amount, for example
        // borrow_money + ":200".
        assertEquals(text(R.string.borrow_money) + ":200", textOf(row(current), R.id.tv_money));
        assertTrue(textOf(row(current), R.id.tv_give_time).matches(".*:2030-01-02 \\d\\d:\\d\\d:00"));
        closeRow(borrow, R.string.confirm_pay_back);

        rowOf(room.findViewById(R.id.rv_content), 2).performClick();
        LoanListActivity loan = next(LoanListActivity.class);
        amount(loan, "300");
        click(loan, R.id.tv_confirm);
        awaitToast(R.string.loan_success);
        waitUntil("lent", () -> count(tabPage(loan, 1)) == 1);
        // The account screen is opened again so the balance is read fresh: 1000.0 - 300 = 700.0.
        AccountRoomActivity after = account(mine);
        waitUntil("balance after lending", () -> textOf(after.getWindow().getDecorView(), R.id.tv_count).equals("700.0"));
        // A lent row labels its close button loan_close instead of the borrow wording.
        assertEquals(text(R.string.loan_close), textOf(row(tabPage(loan, 1)), R.id.tv_pay_back));
        closeRow(loan, R.string.confirm_loan_pay_back);
    }

    @Test
    public void borrowingNeedsAnAmountAndADateAndLendingNeedsTheBalance() {
        MainActivity main = login(newPhone());
        AccountRoomActivity room = account(mineTab(main));
        rowOf(room.findViewById(R.id.rv_content), 1).performClick();
        BorrowMoneyActivity borrow = next(BorrowMoneyActivity.class);
        // Confirming first with an empty amount, then with an amount but no date, must add
        // nothing; rl_pop stays visible and the list stays empty.
        amount(borrow, "");
        click(borrow, R.id.tv_confirm);
        amount(borrow, "200");
        click(borrow, R.id.tv_confirm);
        settle();
        assertEquals(View.VISIBLE, borrow.findViewById(R.id.rl_pop).getVisibility());
        assertEquals(0, count(tabPage(borrow, 1)));

        rowOf(room.findViewById(R.id.rv_content), 2).performClick();
        LoanListActivity loan = next(LoanListActivity.class);
        // 5000 is more than the 1000.0 balance, so the app refuses with the literal toast text.
        amount(loan, "5000");
        click(loan, R.id.tv_confirm);
        waitUntil("refusal", () -> "余额不足".equals(toast()));
        // Clears recorded toasts so this refusal cannot be read by later checks.
        ShadowToast.reset();
    }
}
