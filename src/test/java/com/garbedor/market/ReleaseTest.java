/*
 * Drives the listing release form end to end against the stub server. form() opens the form from
 * the grid, types a title, description and price, and when asked taps the address row and waits
 * until the ADDRESS text shows. takePhoto() and the album and pick helpers hand image results back
 * through the activity shadow, so each photo has to be delivered before the release click.
 * release() taps the button and reads the toast at once, which fits only the checks made before
 * anything is sent. The tests then read Store and AppServer.FILES to see what was posted.
 */
package com.garbedor.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbedor.activity.R;
import com.garbedor.activity.ReleaseActivity;
import com.garbedor.activity.TczhActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import stubserver.Store;

public class ReleaseTest extends MarketTestBase {

    private static final String ADDRESS = "上海市黄浦区人民大道200号";

    /** The release form with these fields typed, located if asked. */
    private static ReleaseActivity form(String title, String price, boolean locate) {
        // The button that opens the form is the grid's releastBtn; next() returns the
        // ReleaseActivity that click started.
        TczhActivity grid = grid();
        grid.findViewById(R.id.releastBtn).performClick();
        ReleaseActivity form = next(grid, ReleaseActivity.class);
        // The grid is taken through pause and stop so that only the form is in the foreground, as
        // happens once the form covers the grid.
        gridScreen.pause().stop();
        ((EditText) form.findViewById(R.id.releaseTitle)).setText(title);
        ((EditText) form.findViewById(R.id.releaseContent)).setText("用了两年，音色很好");
        ((EditText) form.findViewById(R.id.releasePrice)).setText(price);
        // Without this tap the address stays empty, which is what addressIsNeeded uses to get the
        // location toast.
        if (locate) {
            form.findViewById(R.id.addressLayout).performClick();
            waitFor("the address", () -> ADDRESS.equals(((TextView) form.findViewById(R.id.address)).getText().toString()));
        }
        return form;
    }

    private static void takePhoto(ReleaseActivity form, int slot) throws IOException {
        // The returned request is checked to be a camera capture; the slot and the sheet's first
        // button together select the camera.
        Intent camera = pick(form, slot, R.id.button_one);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The JPEG is written to the path in MediaScanner.scanned before the OK result arrives, so
        // the form finds a real file when it handles that result.
        writeJpeg(new File(MediaScanner.scanned));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * The toast is read right after the click with no wait, so this helper only suits refusals the
     * form makes before any request goes out.
     */
    private static void release(ReleaseActivity form, String toast) {
        form.findViewById(R.id.releaseBtn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listingWithCameraAndAlbumPhotosIsPostedAndShown() throws IOException {
        // After the first photo the slot gets a delete button and the second slot appears; after
        // the album photo the third slot appears.
        ReleaseActivity form = form("旧吉他", "350", true);
        takePhoto(form, R.id.imageOne);
        assertEquals(View.VISIBLE, form.findViewById(R.id.oneImageDelete).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageTwoLayout).getVisibility());
        Intent album = pick(form, R.id.imageTwo, R.id.button_two);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/guitar.jpg");
        writeJpeg(picked);
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageThreeLayout).getVisibility());

        // Posting is asynchronous, so this test waits for the success toast instead of calling
        // release().
        form.findViewById(R.id.releaseBtn).performClick();
        waitForToast("发布成功!");
        Map<String, Object> row = Store.first("listings", "title", "旧吉他");
        assertEquals("1", row.get("uid"));
        assertEquals("350", row.get("price"));
        assertEquals(ADDRESS, row.get("addr"));
        // pics holds the uploaded paths joined by '#': with two photos the split gives two
        // entries, and the second is the album file stored under the listing's id.
        String[] pics = ((String) row.get("pics")).split("#");
        assertEquals(2, pics.length);
        assertEquals("/upload/displace/" + row.get("id") + "/guitar.jpg", pics[1]);
        // The server copy must match the file the form wrote under the press directory, not the
        // album original.
        File pressed = new File(Environment.getExternalStorageDirectory(), "ShengDao/data/press/guitar.jpg");
        assertArrayEquals(Files.readAllBytes(pressed.toPath()), AppServer.FILES.get(pics[1]));
        // An empty title shows that the form resets after a successful post.
        assertEquals("", ((EditText) form.findViewById(R.id.releaseTitle)).getText().toString());

        // A fresh grid load must show the new listing as its only item, at index 0 of the static
        // itemList.
        TczhActivity grid = grid();
        waitFor("the new listing", () -> count(grid, R.id.gridView) == 1);
        assertEquals("旧吉他", TczhActivity.itemList.get(0).getTitle());
    }

    @Test
    public void titleIsNeeded() {
        // Each validation test leaves one required input empty; here it is the title, while price
        // and address are filled.
        release(form("", "350", true), "请输入发布的产品标题");
    }

    @Test
    public void addressIsNeeded() {
        release(form("旧吉他", "350", false), "请点击获取位置");
    }

    @Test
    public void priceIsNeeded() {
        release(form("旧吉他", "", true), "请输入发布价格");
    }

    @Test
    public void deletedAndReplacedPhotosAreNotSent() throws IOException {
        // Deleting both photos hides their delete buttons and leaves no image, so the release is
        // refused and the listings table stays empty.
        ReleaseActivity form = form("旧吉他", "350", true);
        takePhoto(form, R.id.imageOne);
        takePhoto(form, R.id.imageTwo);
        form.findViewById(R.id.oneImageDelete).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.oneImageDelete).getVisibility());
        form.findViewById(R.id.twoImageDelete).performClick();
        release(form, "至少上传一张图片!");
        assertEquals(0, Store.table("listings").size());

        // Slot one is filled twice, first by the camera and then from the album; only the later
        // album file is sent.
        takePhoto(form, R.id.imageOne);
        album(form, R.id.imageOne, new File(Environment.getExternalStorageDirectory(), "DCIM/my guitar & case.jpg"));
        form.findViewById(R.id.releaseBtn).performClick();
        waitForToast("发布成功!");
        Map<String, Object> row = Store.first("listings", "title", "旧吉他");
        // The file name with spaces and an ampersand is stored unchanged and is the only entry, so
        // the deleted and replaced photos were not sent.
        assertEquals("/upload/displace/" + row.get("id") + "/my guitar & case.jpg", row.get("pics"));
    }
}
