/*
 * Covers the mail screens that are fed by push notices. Setup reads notices 901 and 902 from the
 * stub Store and sends each one as UTF-8 JSON through PushManager.sendMessage. It then idles the
 * main looper so the app handles both before MyMailActivity opens. status() reads a mail's status
 * from the app's local mail table, where null means the row is gone, so tests can compare local
 * state with the server's notices table. Every delete is confirmed through confirm().
 */
package com.garbedor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.AppTestBase;
import com.garbedor.activity.MyMailActivity;
import com.garbedor.activity.MyMailDetailActivity;
import com.garbedor.activity.R;
import com.garbedor.database.DBHelper;
import com.garbedor.entity.MyMailItem;
import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Mail: notices pushed to the app are listed, read and deleted. */
public class MailTest extends AppTestBase {

    /**
     * Both fields are set again when a test starts a new instance of the mail screen.
     */
    MyMailActivity mail;
    ListView unread;

    /** The push service hands each notice the server holds for the user to the app. */
    @Before
    public void pushTwoNotices() {
        loggedIn();
        for (String id : new String[] { "901", "902" }) {
            JSONObject notice = new JSONObject(Store.first("notices", "id", id));
            PushManager.getInstance().sendMessage(RuntimeEnvironment.getApplication(),
                    notice.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Idling runs the work the two sends posted, so the local table holds both mails before
        // the screen reads it.
        shadowOf(Looper.getMainLooper()).idle();
        mail = start(MyMailActivity.class, null).get();
        unread = mail.findViewById(R.id.noReadListView);
    }

    static String status(String mailId) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Returns the status of the first matching row, or null when no row exists. A new helper
        // and database are opened on each call and closed in finally.
        try (Cursor c = db.rawQuery("SELECT status FROM mail WHERE mail_id=?", new String[] { mailId })) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    MyMailDetailActivity open(ListView list, int row) {
        // The row is clicked through the list's shadow, and the detail screen that click started
        // is returned.
        shadowOf(list).performItemClick(row);
        return next(mail, MyMailDetailActivity.class);
    }

    static void confirm() {
        // Expects the latest dialog to be the delete prompt and presses OK, so a delete button
        // must have opened that dialog first.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要删除邮件吗？", ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void openedMailIsMarkedReadAndDeletedFromDetail() {
        // Opening mail 901 changes its local status from 0 to 1 and drops it from the unread list
        // at once, while the server notice changes later, so only that check waits.
        assertEquals(2, unread.getCount());
        assertEquals("0", status("901"));
        MyMailDetailActivity detail = open(unread, 0);
        assertEquals("理赔进度", SetFragmentTest.text(detail, R.id.pushTitle).toString());
        assertEquals("省道   2017-08-01 09:30:00", SetFragmentTest.text(detail, R.id.pushDate).toString());
        assertTrue(SetFragmentTest.text(detail, R.id.readTime).length() > 0);
        assertEquals("1", status("901"));
        assertEquals(1, unread.getCount());
        waitFor("the read notice", () -> "1".equals(Store.first("notices", "id", "901").get("status")));

        // The read tab lists the opened mail with the read flag. Deleting it from the detail
        // screen finishes that screen, empties the list and removes the local row, and the server
        // notice is removed asynchronously.
        mail.findViewById(R.id.hasRead).performClick();
        ListView read = mail.findViewById(R.id.hasReadListView);
        assertEquals(1, read.getCount());
        assertEquals("已读", ((MyMailItem) read.getAdapter().getItem(0)).getFlag());
        detail = open(read, 0);
        detail.findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertTrue(detail.isFinishing());
        assertEquals(0, read.getCount());
        assertNull(status("901"));
        waitFor("the server delete", () -> Store.first("notices", "id", "901") == null);
    }

    @Test
    public void deletingAnOpenedUnreadMailKeepsTheOthers() {
        MyMailDetailActivity detail = open(unread, 0);
        detail.findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // The static noReadList keeps only mail 902, whose local status stays 0.
        assertEquals(1, MyMailActivity.noReadList.size());
        assertEquals("902", MyMailActivity.noReadList.get(0).getMailId());
        assertEquals("0", status("902"));
        waitFor("the server delete", () -> Store.first("notices", "id", "901") == null);
    }

    @Test
    public void checkedMailsAreDeleted() {
        // The check is made on row 1, mail 902. When row 1's view is reused for row 0 it shows
        // unchecked, so the checked state belongs to the mail and not to the view.
        View row = unread.getAdapter().getView(1, null, unread);
        ((CheckBox) row.findViewById(R.id.selectBtn)).setChecked(true);
        // scrolled: the row's view now shows the other, unchecked mail
        assertFalse(((CheckBox) unread.getAdapter().getView(0, row, unread).findViewById(R.id.selectBtn)).isChecked());
        mail.findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // Only the checked mail 902 is removed, both locally and on the server; mail 901 stays in
        // both.
        assertEquals(1, unread.getCount());
        assertNull(status("902"));
        assertNotNull(status("901"));
        waitFor("the server delete", () -> Store.first("notices", "id", "902") == null);
        assertNotNull(Store.first("notices", "id", "901"));
    }

    @Test
    public void deleteWithNothingCheckedRemovesNothing() {
        // checked on an earlier visit that was left without deleting
        ((CheckBox) unread.getAdapter().getView(1, null, unread).findViewById(R.id.selectBtn)).setChecked(true);
        // A fresh screen instance must not carry over the earlier check. The delete still shows
        // the success toast, yet both mails remain with status 0.
        mail = start(MyMailActivity.class, null).get();
        unread = mail.findViewById(R.id.noReadListView);
        mail.findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, unread.getCount());
        assertEquals("0", status("901"));
        assertEquals("0", status("902"));
    }
}
