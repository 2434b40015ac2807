/*
 * Checks the main screen's tab host. startMain logs in and builds the activity, and shown idles
 * the looper and returns the one visible fragment's class. back sends a full back key press. Tests
 * cover the avatar download, tab switching with the pressed icon, the two-press exit dialog and
 * its broadcast, and cancelling it. Others cover recreation returning to home, the exit receiver,
 * the chat tab, and the chat and contact fragments on a plain host.
 */
package com.garbedor.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.ChatFragment;
import com.garbedor.activity.ContactFragment;
import com.garbedor.activity.FillFragment;
import com.garbedor.activity.HomeFragment;
import com.garbedor.activity.LocalFileFragment;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.SetFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

public class MainTest extends AppTestBase {

    /** The main screen as log-in leaves it for the seeded user. */
    static MainActivity startMain() {
        loggedIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Class<?> shown(MainActivity main) {
        // Idling the main looper first runs any pending fragment transaction left by a tab click.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // More than one visible fragment fails the test; no visible fragment returns null.
                assertNull("two tabs shown", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private static void back(MainActivity main) {
        // Both halves of a key press are dispatched, since the activity may act on either the down
        // or the up event.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    @Test
    public void tabsSwitchAvatarIsSavedAndBackTwiceExits() throws Exception {
        // The expected avatar is read from the stub server's files folder, located by the
        // stubs.dir system property.
        byte[] head = Files.readAllBytes(Paths.get(System.getProperty("stubs.dir"), "server/files/upload/head1.jpg"));
        MainActivity main = startMain();
        File saved = new File(Environment.getExternalStorageDirectory(), "ShengDao/data/headImage/userHead.jpg");
        // Matching lengths mean the download has finished writing before the bytes are compared.
        waitFor("the avatar", () -> saved.length() == head.length);
        assertArrayEquals(head, Files.readAllBytes(saved.toPath()));
        assertEquals(HomeFragment.class, shown(main));
        main.findViewById(R.id.fillLayout).performClick();
        assertEquals(FillFragment.class, shown(main));
        // The selected tab's icon switches to its pressed drawable, checked through the resource
        // id it was created from.
        assertEquals(R.drawable.jiayou_press,
                shadowOf(((ImageView) main.findViewById(R.id.fillImage)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.locationLayout).performClick();
        assertEquals(LocalFileFragment.class, shown(main));
        main.findViewById(R.id.setLayout).performClick();
        assertEquals(SetFragment.class, shown(main));
        main.findViewById(R.id.homeLayout).performClick();
        assertEquals(HomeFragment.class, shown(main));

        // The first back press shows nothing; only the second shows the exit dialog.
        back(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        back(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_message),
                ((TextView) dialog.getWindow().findViewById(R.id.alertMessage)).getText().toString());
        // Confirming finishes main and sends the EXIT_APP_ACTION broadcast, checked among the
        // application's sent broadcasts.
        dialog.getWindow().findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MainApplication.EXIT_APP_ACTION.equals(i.getAction())));
    }

    @Test
    public void cancelKeepsMainAndBackCountsAgain() {
        MainActivity main = startMain();
        back(main);
        back(main);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // After cancel the count starts over. The next press shows nothing new, and the one after
        // reshows the same dialog object.
        first.getWindow().findViewById(R.id.cancel).performClick();
        assertFalse(first.isShowing());
        back(main);
        assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
        back(main);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void recreatedMainShowsOneTab() {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.setLayout).performClick();
        // recreate destroys and rebuilds the activity. The new one shows only the home tab, not
        // the settings tab chosen before, and tabs still switch.
        MainActivity main = controller.recreate().get();
        assertEquals(HomeFragment.class, shown(main));
        main.findViewById(R.id.setLayout).performClick();
        assertEquals(SetFragment.class, shown(main));
    }

    @Test
    public void exitBroadcastFinishesMain() {
        MainActivity main = startMain();
        // what MainApplication.exit() sends, handed by the host to the receiver main registered
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers whose filter has the exit action are invoked, with main as the
            // context.
            if (w.getIntentFilter().hasAction(MainApplication.EXIT_APP_ACTION)) {
                w.getBroadcastReceiver().onReceive(main, new Intent(MainApplication.EXIT_APP_ACTION));
            }
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatTabAndHandlerOpenTheChatScreen() {
        MainActivity main = startMain();
        // The chat tab leaves the home fragment showing and starts the chat activity instead.
        main.findViewById(R.id.chatLayout).performClick();
        assertEquals(HomeFragment.class, shown(main));
        next(main, com.easemob.chatuidemo.ui.MainActivity.class);
        // MainActivity.handler is static, and message 1 starts the chat activity again once the
        // looper runs.
        MainActivity.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        next(main, com.easemob.chatuidemo.ui.MainActivity.class);
    }

    @Test
    public void chatAndContactFragmentsShowTheirLayouts() {
        // A bare Activity hosts both fragments, added with commitNow so their views exist straight
        // away.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment chat = new ChatFragment();
        Fragment contact = new ContactFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, chat)
                .add(android.R.id.content, contact).commitNow();
        assertEquals("聊天", ((TextView) chat.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("联系人", ((TextView) contact.getView().findViewById(R.id.title)).getText().toString());
    }
}
