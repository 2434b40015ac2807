/*
 * Checks MySetActivity's head image, signature editing and menu. chooseSource() taps the head row,
 * keeps the request sent to BottomSelectActivity, presses one of the sheet's buttons and relays
 * the sheet's result back to the settings screen. It returns the activity the settings screen
 * starts next, or null. The camera test then feeds capture and crop results in order, and a crop
 * request appears only once a photo file exists. Server effects are read from Store and
 * AppServer.FILES.
 */
package com.garbedor.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.BottomSelectActivity;
import com.garbedor.activity.ChangePaswActivity;
import com.garbedor.activity.GxqmActivity;
import com.garbedor.activity.MyEditActivity;
import com.garbedor.activity.MySetActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.UnBindAccountActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import stubserver.Store;

/** MySetActivity: head image, signature and its menu. */
public class MySetTest extends AppTestBase {

    ActivityController<MySetActivity> controller;
    MySetActivity set;

    @Before
    public void open() {
        loggedIn();
        controller = start(MySetActivity.class, null);
        set = controller.get();
    }

    /** Taps a button of the source sheet and hands its result back; returns the request that follows. */
    Intent chooseSource(int button) {
        set.findViewById(R.id.userHeaderLayout).performClick();
        // peek leaves the request queued so that next() can still obtain the sheet; the sheet's
        // result is then relayed by hand.
        Intent request = shadowOf(set).peekNextStartedActivity();
        BottomSelectActivity sheet = next(set, BottomSelectActivity.class);
        assertEquals("拍照", ((TextView) sheet.findViewById(R.id.one_text)).getText().toString());
        sheet.findViewById(button).performClick();
        shadowOf(set).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        return shadowOf(set).getNextStartedActivity();
    }

    @Test
    public void cameraPhotoIsCroppedSavedAndUploaded() throws IOException {
        assertEquals("老王", SetFragmentTest.text(set, R.id.nikeName).toString());
        assertEquals("安全驾驶", SetFragmentTest.text(set, R.id.gxqm).toString());
        Intent camera = chooseSource(R.id.button_one);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture starts nothing, so no crop request follows it.
        shadowOf(set).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(set).getNextStartedActivity());
        // The crop data is the URI of this fixed file, so a 300x200 JPEG is written there before
        // the OK result is delivered.
        File photo = new File(Environment.getExternalStorageDirectory(), "living_circle_headImage.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(set).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop asks for an output 150 pixels wide, which matches the 150x150 bitmap returned
        // next.
        assertEquals(150, crop.getIntExtra("outputX", 0));

        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The cropped bitmap comes in the data extra. The screen saves it under the headImage
        // directory and uploads it, and the uploaded bytes must equal the saved file.
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        File saved = new File(Environment.getExternalStorageDirectory(), "ShengDao/data/headImage/userHead.jpg");
        assertTrue(saved.length() > 0);
        waitFor("the upload", () -> "头像上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        String pic = (String) Store.first("users", "id", "1").get("pic");
        // The stored relative pic path, prefixed with the server base, becomes
        // MainApplication.userHeadImageUrl.
        assertEquals("http://www.app-server.example/" + pic, MainApplication.userHeadImageUrl);
        assertArrayEquals(Files.readAllBytes(saved.toPath()), AppServer.FILES.get("/" + pic));
    }

    @Test
    public void albumPictureGoesToCropAndCancelChoosesNothing() {
        // An album result goes straight to the crop step with the picked URI as its data.
        Intent pick = chooseSource(R.id.button_two);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, shadowOf(set).getNextStartedActivity().getData());

        // The cancel button gives no source, so nothing is started after it.
        assertNull(chooseSource(R.id.cancel));
    }

    @Test
    public void signatureIsCountedSavedAndShown() {
        set.findViewById(R.id.gxqmLayout).performClick();
        GxqmActivity gxqm = next(set, GxqmActivity.class);
        EditText content = gxqm.findViewById(R.id.content);
        // The signature screen starts from the stored sign value.
        assertEquals("安全驾驶", content.getText().toString());
        content.setText("开车不喝酒喝酒不开车");
        // Ten characters show as 10 against a limit of 20.
        assertEquals("10/20字", SetFragmentTest.text(gxqm, R.id.contentSize).toString());
        gxqm.findViewById(R.id.okBtn).performClick();
        // The screen finishes only after the server answers, so the test waits for that instead of
        // checking at once.
        waitFor("the saved signature", () -> gxqm.isFinishing());
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("开车不喝酒喝酒不开车", Store.first("users", "id", "1").get("sign"));
        // Pausing and resuming the settings screen shows the new signature.
        controller.pause().resume();
        assertEquals("开车不喝酒喝酒不开车", SetFragmentTest.text(set, R.id.gxqm).toString());
    }

    @Test
    public void emptySignatureIsRefused() {
        set.findViewById(R.id.gxqmLayout).performClick();
        GxqmActivity gxqm = next(set, GxqmActivity.class);
        ((EditText) gxqm.findViewById(R.id.content)).setText("");
        // An empty signature is refused at once with a toast, and the screen stays open.
        gxqm.findViewById(R.id.okBtn).performClick();
        assertEquals("签名不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(gxqm.isFinishing());
    }

    @Test
    public void menuOpensScreensInOrder() {
        ListView menu = set.findViewById(R.id.itemList);
        // The menu has six rows. The first three start the edit, password and unbind screens in
        // that order, row 5 only shows a toast, and row 3 asks before logging out.
        assertEquals(6, menu.getCount());
        Class<?>[] screens = { MyEditActivity.class, ChangePaswActivity.class, UnBindAccountActivity.class };
        for (int i = 0; i < screens.length; i++) {
            shadowOf(menu).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(menu).performItemClick(5);
        assertEquals("清除缓存", ShadowToast.getTextOfLatestToast());
        shadowOf(menu).performItemClick(3);
        AlertDialog logout = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) logout.findViewById(R.id.alertMessage)).getText().toString());
        // Cancel closes the logout dialog without finishing the settings screen.
        logout.findViewById(R.id.cancel).performClick();
        assertFalse(logout.isShowing());
        assertFalse(set.isFinishing());
    }
}
