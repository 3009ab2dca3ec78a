/*
 * Drives the address book through its screens, from the mine tab through settings to the address
 * list. From there the input form adds, edits, makes default and deletes entries. After each form
 * returns its result, the test checks each row's name, full address and set-default button.
 * Helpers type into fields, turn the region picker's columns by index, and wait for the list to
 * reach a given row count before reading it. A second test checks the form's validation messages
 * one field at a time.
 */
package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import net.dalrizo.Yiku.MainActivity;
import net.dalrizo.Yiku.R;
import net.dalrizo.Yiku.ShopTestBase;
import net.dalrizo.Yiku.fragment.MineFragment;
import net.dalrizo.Yiku.info.AddressInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends ShopTestBase {

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Turns the picker's columns to the given rows and submits. */
    private static void pick(int... indexes) {
        // The picker is the first child of the dialog content. Its child 1 holds the NumberPicker
        // columns in order, and its child 0 holds the submit button at index 2. Passing fewer
        // indexes than columns leaves the later columns unchanged.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup picker = (ViewGroup) content.getChildAt(0);
        ViewGroup columns = (ViewGroup) picker.getChildAt(1);
        for (int i = 0; i < indexes.length; i++) {
            ((NumberPicker) columns.getChildAt(i)).setValue(indexes[i]);
        }
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
    }

    private static RecyclerView list(AddressListActivity addresses, int count) {
        // rows() measures and lays out again on each call, so the list is read afresh after the
        // wait instead of reusing a stale layout.
        waitUntil(count + " addresses", () -> rows(addresses.getWindow().getDecorView(), R.id.rv_content).getChildCount() == count);
        return rows(addresses.getWindow().getDecorView(), R.id.rv_content);
    }

    private static void shows(View row, String name, String address, int setDefault) {
        assertEquals(name, textOf(row, R.id.tv_name));
        assertEquals(address, textOf(row, R.id.tv_address));
        // setDefault is a visibility constant: GONE on the default entry's row, VISIBLE on the
        // others.
        assertEquals(setDefault, row.findViewById(R.id.tv_default).getVisibility());
    }

    @Test
    public void addFromPickerOrFixSetDefaultEditAndDelete() {
        MainActivity main = login(newPhone());
        main.findViewById(R.id.id_tab_mine).performClick();
        pass(100);
        tab(main, MineFragment.class).findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.mil_address);
        AddressListActivity addresses = next(AddressListActivity.class);
        list(addresses, 0);

        click(addresses, R.id.rl_address);
        InputAddressActivity input = next(InputAddressActivity.class);
        type(input, R.id.et_name, "李四");
        type(input, R.id.et_phone, "13700000000");
        click(input, R.id.tv_address);
        // Picks row 1 of the first column, row 0 of the second and row 2 of the third. The form
        // then shows the three region names joined together.
        pick(1, 0, 2);
        assertEquals("上海市上海市杨浦区", textOf(input.getWindow().getDecorView(), R.id.tv_address));
        type(input, R.id.et_input_address, "大学路2号");
        // This first entry is marked here and later shows tv_default GONE, while the unmarked
        // second entry shows it VISIBLE.
        click(input, R.id.rl_address);
        click(input, R.id.tv_add_protect);
        returnTo(addresses, input);
        shows(list(addresses, 1).getChildAt(0), "李四", "上海市上海市杨浦区大学路2号", View.GONE);

        click(addresses, R.id.rl_address);
        input = next(InputAddressActivity.class);
        type(input, R.id.et_name, "王五");
        type(input, R.id.et_phone, "13600000000");
        // iv_local fills the region without the picker. The row check below expects that region
        // followed by the typed street.
        click(input, R.id.iv_local);
        type(input, R.id.et_input_address, "科技园3号");
        click(input, R.id.tv_add_protect);
        returnTo(addresses, input);
        shows(list(addresses, 2).getChildAt(1), "王五", "广东省深圳市南山区科技园3号", View.VISIBLE);

        // Pressing the button on row 1 makes that row the default. Row 1's button then hides and
        // row 0's shows, so only one row lacks it at a time.
        list(addresses, 2).getChildAt(1).findViewById(R.id.tv_default).performClick();
        waitUntil("new default", () -> list(addresses, 2).getChildAt(1).findViewById(R.id.tv_default).getVisibility() == View.GONE);
        assertEquals(text(R.string.operate_success), toast());
        assertEquals(View.VISIBLE, list(addresses, 2).getChildAt(0).findViewById(R.id.tv_default).getVisibility());

        list(addresses, 2).getChildAt(1).findViewById(R.id.iv_edit).performClick();
        input = next(InputAddressActivity.class);
        View form = input.getWindow().getDecorView();
        assertEquals("王五", textOf(form, R.id.et_name));
        assertEquals("广东省深圳市南山区", textOf(form, R.id.tv_address));
        // The edit form opens with iv_check selected because this entry is now the default.
        assertTrue(input.findViewById(R.id.iv_check).isSelected());
        type(input, R.id.et_phone, "13600000001");
        click(input, R.id.tv_add_protect);
        returnTo(addresses, input);
        assertEquals(text(R.string.operate_success), toast());
        // The list refreshes after the form returns, so the test waits for the new phone instead
        // of reading it at once.
        waitUntil("edited", () -> "13600000001".equals(textOf(list(addresses, 2).getChildAt(1), R.id.tv_phone)));

        list(addresses, 2).getChildAt(0).findViewById(R.id.iv_edit).performClick();
        input = next(InputAddressActivity.class);
        click(input, R.id.tv_address);
        pick(0, 0, 0);
        String picked = textOf(input.getWindow().getDecorView(), R.id.tv_address);
        click(input, R.id.tv_add_protect);
        returnTo(addresses, input);
        // The form's result carries the saved address as JSON under "info". Its province, city and
        // district joined together must equal the text the picker showed.
        AddressInfo back = new Gson().fromJson(shadowOf(input).getResultIntent().getStringExtra("info"), AddressInfo.class);
        assertEquals(picked, back.getProvincename() + back.getCityname() + back.getDistinctname());
        // startsWith, because the row appends the street to the region.
        waitUntil("region edited", () -> textOf(list(addresses, 2).getChildAt(0), R.id.tv_address).startsWith(picked));

        // Tapping the row itself, not iv_edit, opens the form with the delete button showing.
        list(addresses, 2).getChildAt(0).performClick();
        input = next(InputAddressActivity.class);
        assertEquals(View.VISIBLE, input.findViewById(R.id.tv_delete).getVisibility());
        click(input, R.id.tv_delete);
        returnTo(addresses, input);
        // The remaining entry is the default one, now at index 0, so its button stays hidden.
        shows(list(addresses, 1).getChildAt(0), "王五", "广东省深圳市南山区科技园3号", View.GONE);
    }

    @Test
    public void eachEmptyFieldHasItsOwnMessage() {
        // Each click on tv_add_protect, with one more field filled than before, brings the next
        // message: name, then phone, then region, then street.
        InputAddressActivity input = launch(InputAddressActivity.class);
        click(input, R.id.tv_add_protect);
        assertEquals(text(R.string.please_input_name), toast());
        type(input, R.id.et_name, "李四");
        click(input, R.id.tv_add_protect);
        assertEquals(text(R.string.please_input_phone), toast());
        type(input, R.id.et_phone, "13700000000");
        click(input, R.id.tv_add_protect);
        assertEquals(text(R.string.please_choose_address), toast());
        click(input, R.id.iv_local);
        click(input, R.id.tv_add_protect);
        assertEquals(text(R.string.please_address), toast());
    }
}
