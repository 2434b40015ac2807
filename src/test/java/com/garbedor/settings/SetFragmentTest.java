/*
 * Robolectric tests that mount SetFragment in a bare Activity, drive it through clicks, list item
 * clicks and a handler message, and check which Activity class each action asks to start. Each
 * test builds its own host, so no fragment or view state carries over from one test to the next.
 * Log-in state has to be in place before host() runs, because the header is read when the fragment
 * is created and is only read again when message 0 arrives. The screens opened from the list are
 * then checked for their titles, rows, menus and back buttons.
 */
package com.garbedor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.BingBankCardActivity;
import com.garbedor.activity.ChangeBaobeiActivity;
import com.garbedor.activity.MyEditActivity;
import com.garbedor.activity.MyFillListActivity;
import com.garbedor.activity.MyInsuranceActivity;
import com.garbedor.activity.MyIntegralActivity;
import com.garbedor.activity.MyMailActivity;
import com.garbedor.activity.MySetActivity;
import com.garbedor.activity.MySignActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.SetFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** The settings tab (SetFragment) and the plain screens it and MySetActivity lead to. */
public class SetFragmentTest extends AppTestBase {

    /**
     * Attaches a new SetFragment to the content view of a plain, fully set-up Activity; commitNow
     * runs the transaction at once, so the fragment's views can be found as soon as this returns.
     */
    static Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new SetFragment()).commitNow();
        return host;
    }

    /**
     * Writes a 20x20 JPEG to ShengDao/data/headImage/userHead.jpg on external storage, so the
     * header has a picture to show when message 0 is handled; mkdirs lets the first run create the
     * folders.
     */
    static void headImage() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "ShengDao/data/headImage");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "userHead.jpg"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Casts without checking, so the id must name a TextView in the activity's current layout, or
     * this throws.
     */
    static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    @Test
    public void headerRefreshesOnMessageZeroAndMenuOpensScreensInOrder() throws IOException {
        // Must come before host(), because the two asserts that follow read the header as the
        // fragment filled it at creation.
        loggedIn();
        Activity host = host();
        assertEquals("老王", text(host, R.id.nikeName).toString());
        assertEquals("13800000000", text(host, R.id.phoneNumber).toString());
        // MainActivity.onResume sends message 0 after the head image was saved and the name changed
        headImage();
        MainApplication.nikeName = "小王";
        // The handler is reached through the class, not through this host; idle() runs the queued
        // message on the main looper before the asserts read the views.
        SetFragment.handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小王", text(host, R.id.nikeName).toString());
        assertNotNull(((ImageView) host.findViewById(R.id.userHeader)).getDrawable());

        host.findViewById(R.id.userHeader).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent only.
        assertEquals(MySetActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.editBtn).performClick();
        assertEquals(MyEditActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ListView items = host.findViewById(R.id.itemList);
        // Expected targets in list order; positions 1 and 3 both open MyIntegralActivity, and the
        // count check below ties the list length to this array.
        Class<?>[] screens = { MySignActivity.class, MyIntegralActivity.class, MyMailActivity.class,
                MyIntegralActivity.class, ChangeBaobeiActivity.class, MyFillListActivity.class };
        assertEquals(screens.length, items.getCount());
        // A null convertView makes the adapter build row 0 fresh, so its title can be read without
        // the list being laid out.
        assertEquals("我的签到", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.itemTitle)).getText().toString());
        for (int i = 0; i < screens.length; i++) {
            // Items are clicked in order; a row that is added to the fragment or moved breaks this
            // loop until the array is updated.
            shadowOf(items).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pointsListShowsItsRows() {
        Activity host = host();
        // Item 1 opens MyIntegralActivity, as the first test's array shows.
        shadowOf((ListView) host.findViewById(R.id.itemList)).performItemClick(1);
        MyIntegralActivity points = next(host, MyIntegralActivity.class);
        assertEquals("我的积分", text(points, R.id.title).toString());
        ListView rows = points.findViewById(R.id.itemList);
        // Expects exactly ten rows, with the first worth +50, so a change to that screen's data
        // means changing these numbers.
        assertEquals(10, rows.getCount());
        assertEquals("+50", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.integral)).getText().toString());
        points.findViewById(R.id.backBtn).performClick();
        // isFinishing becomes true once finish() is called, which shows that the back button
        // closes the screen.
        assertTrue(points.isFinishing());
    }

    @Test
    public void otherScreensOpenWithLayoutsAndMenus() {
        Activity host = host();
        shadowOf((ListView) host.findViewById(R.id.itemList)).performItemClick(4);
        ChangeBaobeiActivity baobei = next(host, ChangeBaobeiActivity.class);
        // RoboMenu is an in-memory Menu, so onCreateOptionsMenu can be called directly and its
        // inflated items looked up by id.
        RoboMenu menu = new RoboMenu(baobei);
        assertTrue(baobei.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));

        MyInsuranceActivity insurance = start(MyInsuranceActivity.class, null).get();
        menu = new RoboMenu(insurance);
        assertTrue(insurance.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));

        loggedIn();
        MySetActivity set = start(MySetActivity.class, null).get();
        // On MySetActivity it is item 4 that opens the bank card screen.
        shadowOf((ListView) set.findViewById(R.id.itemList)).performItemClick(4);
        BingBankCardActivity card = next(set, BingBankCardActivity.class);
        assertEquals("绑定银行卡", text(card, R.id.title).toString());
        card.findViewById(R.id.backBtn).performClick();
        assertTrue(card.isFinishing());
        // Back only closes the card screen and starts nothing else.
        assertNull(shadowOf(card).getNextStartedActivity());
    }
}
