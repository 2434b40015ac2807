package com.garbedor.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.garbedor.AppTestBase;
import com.garbedor.activity.BottomSelectActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.TczhActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import stubserver.Store;

/** What the market tests share: a second user, listings on the server, rows of lists. */
public abstract class MarketTestBase extends AppTestBase {

    static final String SELLER = "77";

    /** A second user, the seller of other people's listings. */
    static void seller() {
        Store.insert("users", Store.map("id", SELLER, "tel", "13900000077", "password", "123456", "nicename", "小李",
                "sex", "0", "sign", "以物换物", "pic", "upload/head77.jpg"));
    }

    /** A listing of uid on the server (later ones are newer), with its photos kept there. */
    static String listing(String uid, String title, String price, String... photos) {
        StringBuilder pics = new StringBuilder();
        for (String p : photos) {
            AppServer.FILES.put(p, jpeg());
            pics.append(pics.length() == 0 ? "" : "#").append(p);
        }
        return (String) Store.insert("listings", Store.map("uid", uid, "title", title, "content", title + "，九成新",
                "price", price, "addr", "上海市静安区", "x", "121.45", "y", "31.22", "tid", "", "pics", pics.toString(),
                "ddate", "2016-05-01", "dtime", "10:00:" + (10 + Store.table("listings").size()), "cflag", "0")).get("id");
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
    }

    /** Taps a photo slot and picks button one (camera) or two (album) of the bottom sheet. */
    static Intent pick(Activity form, int slot, int button) {
        form.findViewById(slot).performClick();
        Intent sheetIntent = shadowOf(form).getNextStartedActivity();
        BottomSelectActivity sheet = start(BottomSelectActivity.class, sheetIntent).get();
        sheet.findViewById(button).performClick();
        shadowOf(form).receiveResult(sheetIntent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        return shadowOf(form).getNextStartedActivity();
    }

    /** Picks the photo `picked` for a slot from the album, which answers a content:// address. */
    static void album(Activity form, int slot, File picked) throws IOException {
        writeJpeg(picked);
        Uri uri = Uri.parse("content://gallery/images/1");
        shadowOf(form.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnCount() { return 2; }
            @Override public String getColumnName(int i) { return i == 0 ? "_data" : "_display_name"; }
            @Override public String getString(int i) { return i == 0 ? picked.getPath() : picked.getName(); }
        });
        shadowOf(form).receiveResult(pick(form, slot, R.id.button_two), Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The last grid opened, to stop it when the user moves on. */
    static ActivityController<TczhActivity> gridScreen;

    /** The market grid opened for the seeded user, once its first answer is shown. */
    static TczhActivity grid() {
        loggedIn();
        gridScreen = start(TczhActivity.class, null);
        TczhActivity grid = gridScreen.get();
        AdapterView<?> view = grid.findViewById(R.id.gridView);
        waitFor("the grid", () -> view.getAdapter() != null);
        return grid;
    }

    /** Row pos of a list as its adapter makes it (with its buttons' listeners). */
    static View row(Activity screen, int listId, int pos) {
        AdapterView<?> list = screen.findViewById(listId);
        return list.getAdapter().getView(pos, null, list);
    }

    static int count(Activity screen, int listId) {
        AdapterView<?> list = screen.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static void click(Activity screen, int listId, int pos) {
        AdapterView<?> list = screen.findViewById(listId);
        list.performItemClick(row(screen, listId, pos), pos, pos);
    }

    /** Whether the list consumed the long press (else the item's click follows it). */
    static boolean longClick(Activity screen, int listId, int pos) {
        AdapterView<?> list = screen.findViewById(listId);
        return list.getOnItemLongClickListener().onItemLongClick(list, row(screen, listId, pos), pos, pos);
    }

    /** Presses ok in the confirmation dialog that is showing. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.ok).performClick();
    }

    static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen `from` asked for, not started. */
    static Intent opened(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

}
