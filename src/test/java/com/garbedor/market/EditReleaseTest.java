/*
 * Tests editing a listing owned by the logged-in user 1. The listing is reached through grid, hub,
 * my listings and its edit button, then changed and sent. After sending, the stored row, the
 * re-uploaded photo and the refreshed grid are checked. Two further cases cover deleting photos
 * before picking a new one from the album, and opening an id the server does not have.
 */
package com.garbedor.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbedor.activity.EditReleaseActivity;
import com.garbedor.activity.MyReleaseActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.TczhActivity;
import com.garbedor.activity.TczhMyActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import stubserver.Store;

public class EditReleaseTest extends MarketTestBase {

    @Test
    public void myListingIsLoadedEditedAndShown() {
        // Owned by "1", so it shows in the logged-in user's own listings.
        String id = listing("1", "旧吉他", "350", "/upload/displace/g1.jpg");
        TczhActivity grid = grid();
        grid.findViewById(R.id.myBtn).performClick();
        TczhMyActivity hub = next(grid, TczhMyActivity.class);
        click(hub, R.id.tczhMyList, 0);
        MyReleaseActivity mine = next(hub, MyReleaseActivity.class);
        waitFor("my listings", () -> count(mine, R.id.myReleaseList) == 1);
        row(mine, R.id.myReleaseList, 0).findViewById(R.id.editBtn).performClick();
        assertTrue(mine.isFinishing());
        EditReleaseActivity edit = next(mine, EditReleaseActivity.class);
        // The photo's delete marker turns visible only once the existing photo is shown in the
        // form.
        waitFor("the photo", () -> edit.findViewById(R.id.oneImageDelete).getVisibility() == View.VISIBLE);
        EditText title = edit.findViewById(R.id.releaseTitle);
        assertEquals("旧吉他", title.getText().toString());
        assertEquals("上海市静安区", ((TextView) edit.findViewById(R.id.address)).getText().toString());

        title.setText("旧吉他带琴包");
        ((EditText) edit.findViewById(R.id.releasePrice)).setText("320");
        edit.findViewById(R.id.releaseBtn).performClick();
        waitForToast("发布成功!");
        Map<String, Object> row = Store.first("listings", "id", id);
        assertEquals("320", row.get("price"));
        // On sending, the kept photo is stored again under a folder named after the listing id,
        // e.g. /upload/displace/5/g1.jpg for id 5.
        String photo = "/upload/displace/" + id + "/g1.jpg";
        assertEquals(photo, row.get("pics"));
        // jpeg() always encodes the same 16x12 bitmap, so the stored file must match its length.
        assertEquals(jpeg().length, AppServer.FILES.get(photo).length);

        grid();
        // Reopens the grid and reads its static itemList, which must show the new title first.
        assertEquals("旧吉他带琴包", TczhActivity.itemList.get(0).getTitle());
    }

    @Test
    public void deletedPhotosLeaveTheirSlotsAndAPickedOneIsSent() throws IOException {
        String id = listing("1", "旧吉他", "350", "/upload/displace/g1.jpg", "/upload/displace/g2.jpg");
        loggedIn();
        EditReleaseActivity edit = start(EditReleaseActivity.class, new Intent().putExtra("id", id)).get();
        waitFor("the photos", () -> edit.findViewById(R.id.twoImageDelete).getVisibility() == View.VISIBLE);
        // Both stored photos are removed, then the album photo fills slot two. Only that one photo
        // is sent, so pics has no '#'.
        edit.findViewById(R.id.oneImageDelete).performClick();
        edit.findViewById(R.id.twoImageDelete).performClick();
        album(edit, R.id.imageTwo, new File(Environment.getExternalStorageDirectory(), "DCIM/my guitar & case.jpg"));
        edit.findViewById(R.id.releaseBtn).performClick();
        waitForToast("发布成功!");
        // The picked file's name, with its spaces and '&', is kept as is in the stored path.
        assertEquals("/upload/displace/" + id + "/my guitar & case.jpg", Store.first("listings", "id", id).get("pics"));
    }

    @Test
    public void aListingNoLongerThereSaysSo() {
        loggedIn();
        // Id 999 is not in the Store, so the load fails. The loading dialog must be closed after
        // the failure toast.
        start(EditReleaseActivity.class, new Intent().putExtra("id", "999"));
        waitForToast("数据加载失败，请重试!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
