/*
 * Tests the profile list of MyEditActivity. open() starts the screen and waits for the adapter
 * that is filled from the user's server row, and value() reads a row's display value. Each row
 * edit starts EditInputActivity or BottomSelectActivity. giveBack() checks that this child screen
 * finished and relays its result, so the row values change at once, while the server row changes
 * only after the change button is pressed. The other tests cover a profile that never loads,
 * locked rows, empty inputs, and leaving with back or cancel.
 */
package com.garbedor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.BottomSelectActivity;
import com.garbedor.activity.EditInputActivity;
import com.garbedor.activity.MyEditActivity;
import com.garbedor.activity.R;
import com.garbedor.entity.MyInfo;
import com.garbedor.utils.TimeUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Profile: MyEditActivity loads the user's row, edits it row by row and saves it. */
public class ProfileTest extends AppTestBase {

    /**
     * Both are reassigned by open(), so value() reads the screen that was opened last.
     */
    MyEditActivity edit;
    ListView rows;

    @Before
    public void profile() {
        loggedIn();
        edit = open();
    }

    MyEditActivity open() {
        MyEditActivity e = start(MyEditActivity.class, null).get();
        rows = e.findViewById(R.id.itemList);
        // A non-null adapter means the profile load has finished.
        waitFor("the profile", () -> rows.getAdapter() != null);
        return e;
    }

    String value(int row) {
        return ((MyInfo) rows.getAdapter().getItem(row)).getValueMessage();
    }

    void giveBack(Activity screen, Intent request) {
        // The child screen has to have finished before its result code and intent are relayed to
        // the edit screen.
        assertTrue(screen.isFinishing());
        shadowOf(edit).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void editNameAgeAndSexThenSaveAndReopen() {
        // There are seven rows: row 0 is the nickname, row 1 another name, row 2 the age, row 3
        // the sex, and row 6 is checked for 平安保险.
        assertEquals(7, rows.getCount());
        assertEquals("老王", value(0));
        assertEquals("男", value(3));
        assertEquals("平安保险", value(6));

        shadowOf(rows).performItemClick(0);
        Intent request = shadowOf(edit).peekNextStartedActivity();
        EditInputActivity input = next(edit, EditInputActivity.class);
        assertEquals("老王", ((EditText) input.findViewById(R.id.content)).getText().toString());
        ((EditText) input.findViewById(R.id.content)).setText("小王");
        input.findViewById(R.id.changeBtn).performClick();
        giveBack(input, request);

        shadowOf(rows).performItemClick(2);
        request = shadowOf(edit).peekNextStartedActivity();
        input = next(edit, EditInputActivity.class);
        // For row 2 the input screen shows the age control instead of the text field.
        assertEquals(View.VISIBLE, input.findViewById(R.id.ageLayout).getVisibility());
        assertEquals(View.GONE, input.findViewById(R.id.contentLayout).getVisibility());
        input.findViewById(R.id.ageContent).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming the picker unchanged is expected to give TimeUtils.age of 2000-01-01, so the
        // expected text follows the current date.
        picker.findViewById(R.id.btn_confirm).performClick();
        String age = TimeUtils.age("2000-01-01");
        assertEquals(age, ((TextView) input.findViewById(R.id.ageContent)).getText().toString());
        input.findViewById(R.id.changeBtn).performClick();
        giveBack(input, request);

        shadowOf(rows).performItemClick(3);
        request = shadowOf(edit).peekNextStartedActivity();
        BottomSelectActivity sex = next(edit, BottomSelectActivity.class);
        assertEquals("女", ((TextView) sex.findViewById(R.id.two_text)).getText().toString());
        // The sheet's second button selects the female value, which the server stores as sex 0.
        sex.findViewById(R.id.button_two).performClick();
        giveBack(sex, request);
        assertEquals("小王", value(0));
        assertEquals(age, value(2));
        assertEquals("女", value(3));

        // Saving sends the edited values together with safeid 1 and updates
        // MainApplication.nikeName; reopening the screen reloads the values from the server.
        edit.findViewById(R.id.changeBtn).performClick();
        waitFor("the saved profile", () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> user = Store.first("users", "id", "1");
        assertEquals("小王", user.get("nicename"));
        assertEquals(age, user.get("age"));
        assertEquals("0", user.get("sex"));
        assertEquals("1", user.get("safeid"));
        assertEquals("小王", MainApplication.nikeName);

        edit = open();
        assertEquals("小王", value(0));
        assertEquals(age, value(2));
        assertEquals("女", value(3));
    }

    @Test
    public void changeWithoutLoadedProfileSendsNothing() {
        MainApplication.userId = "99"; // no such user: the profile does not load
        MyEditActivity e = start(MyEditActivity.class, null).get();
        // For an unknown user the load fails and the dialog closes; after that the change button
        // opens no dialog and leaves the global nickname as it was.
        waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
        e.findViewById(R.id.changeBtn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("老王", MainApplication.nikeName);
    }

    @Test
    public void lockedRowsOnlyToast() {
        // Row 4 cannot be edited: it only shows a toast and starts nothing.
        shadowOf(rows).performItemClick(4);
        assertEquals("此处不能修改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void emptyInputsAreRefused() {
        // An empty text input is refused in the input screen, which stays open.
        shadowOf(rows).performItemClick(1);
        EditInputActivity input = next(edit, EditInputActivity.class);
        ((EditText) input.findViewById(R.id.content)).setText("");
        input.findViewById(R.id.changeBtn).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        // With an empty stored age no age is set, so confirming without picking one is refused as
        // well.
        Store.first("users", "id", "1").put("age", "");
        edit = open();
        shadowOf(rows).performItemClick(2);
        input = next(edit, EditInputActivity.class);
        input.findViewById(R.id.changeBtn).performClick();
        assertEquals("请选择您的年龄", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
    }

    @Test
    public void backAndCancelKeepTheValues() {
        shadowOf(rows).performItemClick(1);
        Intent request = shadowOf(edit).peekNextStartedActivity();
        EditInputActivity input = next(edit, EditInputActivity.class);
        ((EditText) input.findViewById(R.id.content)).setText("别的名字");
        // Back from the input screen and cancel on the sex sheet both return without changing the
        // row values.
        input.findViewById(R.id.backBtn).performClick();
        giveBack(input, request);
        assertEquals("王明", value(1));

        shadowOf(rows).performItemClick(3);
        request = shadowOf(edit).peekNextStartedActivity();
        BottomSelectActivity sex = next(edit, BottomSelectActivity.class);
        sex.findViewById(R.id.cancel).performClick();
        giveBack(sex, request);
        assertEquals("男", value(3));
    }
}
