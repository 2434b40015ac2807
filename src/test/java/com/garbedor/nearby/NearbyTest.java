/*
 * Exercises the nearby screens against the stub Store. The fixture logs user 1 in and adds two
 * other users and four listings. loaded() waits until the list adapter holds a given number of
 * rows. filter() drives the filter screen and relays its result code 109 back to the list by hand,
 * because under Robolectric one activity's result is not delivered to another on its own. The main
 * test follows a greeting from the list to the detail screen, switches MainApplication.userId to
 * the user who received it and accepts it; the other tests cover a cancelled filter, a greeting
 * that was withdrawn and a listing that does not exist.
 */
package com.garbedor.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.AreaSayHelloActivity;
import com.garbedor.activity.AreaSearchActivity;
import com.garbedor.activity.AreaSearchOrderActivity;
import com.garbedor.activity.NearByDetailActivity;
import com.garbedor.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class NearbyTest extends AppTestBase {

    /** Two other users with listings around the stand-in's fix (31.2304, 121.4737), and one of mine. */
    @Before
    public void people() {
        // The tests treat user 1 as the viewer, so listing 14, which user 1 owns, must not appear
        // in user 1's list.
        loggedIn();
        Store.insert("users", Store.map("id", "2", "tel", "13900000002", "nicename", "小红", "sex", "0",
                "sign", "爱旅行", "pic", "upload/head2.jpg"));
        Store.insert("users", Store.map("id", "3", "tel", "13900000003", "nicename", "小李", "sex", "1",
                "sign", "", "pic", ""));
        // Listing 13 has empty coordinates and no pictures, while listing 11 has two pictures,
        // which the detail screen shows as two images.
        listing("11", "2", "自行车转让", "121.4787", "31.2304", "/upload/a.jpg#/upload/b.jpg");
        listing("12", "3", "二手书", "31.2529", "121.4737", "/upload/c.jpg"); // as ReleaseActivity sends x, y
        listing("13", "2", "旧沙发", "", "", "");
        listing("14", "1", "我的台灯", "121.4737", "31.2304", "");
    }

    /**
     * Every listing shares the price, address, date and time and has content built from its title,
     * so rows differ only by owner, coordinates and pics.
     */
    static void listing(String id, String uid, String title, String x, String y, String pics) {
        Store.insert("listings", Store.map("id", id, "uid", uid, "title", title, "content", title + "，九成新",
                "price", "100", "addr", "人民广场", "x", x, "y", y, "tid", "", "pics", pics,
                "ddate", "2016-03-01", "dtime", "10:00:00", "cflag", "0"));
    }

    /**
     * Polls until the adapter exists and holds exactly the given number of rows, then returns the
     * list.
     */
    static ListView loaded(Activity a, int rows) {
        ListView list = a.findViewById(R.id.areaListView);
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the filter and picks row pick; hands the result back as the host would. */
    static void filter(AreaSearchActivity area, int pick) {
        area.findViewById(R.id.searchBtn).performClick();
        AreaSearchOrderActivity order = next(area, AreaSearchOrderActivity.class);
        ListView keys = order.findViewById(R.id.searchOrderListView);
        // The click passes a null view, and the row index is also used as the id.
        keys.performItemClick(null, pick, pick);
        // The filter has to finish with code 109. Its result intent is then delivered to the list,
        // with the filter's own start intent passed as the request.
        assertEquals(109, shadowOf(order).getResultCode());
        shadowOf(area).receiveResult(order.getIntent(), 109, shadowOf(order).getResultIntent());
    }

    @Test
    public void nearbyFilterDetailHelloAndAccept() {
        ActivityController<AreaSearchActivity> screen = start(AreaSearchActivity.class, new Intent());
        AreaSearchActivity area = screen.get();
        // Rows come in the order of listings 11, 12 and 13: user 2 at 475m with the female icon,
        // user 3 at 2Km, and the listing with no coordinates shown at 100m.
        ListView list = loaded(area, 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("小红 475m 自行车转让", text(first, R.id.nikeName) + " " + text(first, R.id.distance) + " " + text(first, R.id.title));
        assertEquals(R.drawable.female, shadowOf(((ImageView) first.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId());
        assertEquals("小李 2Km", text(list.getAdapter().getView(1, null, list), R.id.nikeName) + " "
                + text(list.getAdapter().getView(1, null, list), R.id.distance));
        assertEquals("100m", text(list.getAdapter().getView(2, null, list), R.id.distance));

        // Pick 0 keeps only user 2's two listings, and pick 2 brings all three back; both changes
        // are checked through the row count.
        filter(area, 0); // women only
        loaded(area, 2);
        filter(area, 2); // everyone again
        list = loaded(area, 3);

        list.performItemClick(null, 0, 0);
        NearByDetailActivity detail = next(area, NearByDetailActivity.class);
        // The list screen is stopped so the detail screen is the one in front while its data
        // loads.
        screen.pause().stop();
        waitFor("the person", () -> "小红".equals(text(detail.getWindow().getDecorView(), R.id.nikeName)));
        assertEquals("13900000002", text(detail.getWindow().getDecorView(), R.id.phoneNumber));
        assertEquals("自行车转让，九成新", text(detail.getWindow().getDecorView(), R.id.content));
        // With two paths in pics, the second image is shown and the third is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.twoImage).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.threeImage).getVisibility());
        detail.findViewById(R.id.helloBtn).performClick();
        waitFor("the hello", () -> "打招呼成功!".equals(ShadowToast.getTextOfLatestToast()));

        // 小红 sees the greeting among her greeters and accepts it
        MainApplication.userId = "2";
        // As user 2, the list shows only user 1's and user 3's listings, in that order, and leaves
        // out listings 11 and 13.
        AreaSearchActivity hers = start(AreaSearchActivity.class, new Intent()).get();
        ListView others = loaded(hers, 2); // her own listings are left out
        assertEquals("老王 小李", text(others.getAdapter().getView(0, null, others), R.id.nikeName) + " "
                + text(others.getAdapter().getView(1, null, others), R.id.nikeName));
        // Pick 3 opens the greeter list instead of filtering again; it holds the single greeting
        // just sent, with user 1's name and signature.
        filter(hers, 3);
        AreaSayHelloActivity greeters = next(hers, AreaSayHelloActivity.class);
        ListView people = loaded(greeters, 1);
        View row = people.getAdapter().getView(0, null, people);
        assertEquals("老王 安全驾驶", text(row, R.id.nikeName) + " " + text(row, R.id.title));
        row.findViewById(R.id.acceptBtn).performClick();
        waitFor("the accept", () -> "接受成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful accept removes the row from the adapter.
        assertEquals(0, people.getAdapter().getCount());
    }

    @Test
    public void closingFilterWithoutPickKeepsList() {
        AreaSearchActivity area = start(AreaSearchActivity.class, new Intent()).get();
        loaded(area, 3);
        area.findViewById(R.id.searchBtn).performClick();
        AreaSearchOrderActivity order = next(area, AreaSearchOrderActivity.class);
        order.findViewById(R.id.background).performClick();
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(order).getResultCode());
        shadowOf(area).receiveResult(order.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(3, ((ListView) area.findViewById(R.id.areaListView)).getAdapter().getCount());
        assertNull(shadowOf(area).getNextStartedActivity());
    }

    @Test
    public void acceptOfWithdrawnGreetingFails() {
        Store.insert("hellos", Store.map("uid", "2", "nuid", "1", "accepted", "0"));
        AreaSayHelloActivity greeters = start(AreaSayHelloActivity.class, new Intent()).get();
        ListView people = loaded(greeters, 1);
        // The greeting is removed from the store after the list has loaded, so the accept finds
        // nothing on the server; the failure toast appears and the row stays.
        Store.delete("hellos", h -> true);
        people.getAdapter().getView(0, null, people).findViewById(R.id.acceptBtn).performClick();
        waitFor("the refusal", () -> "接受失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, people.getAdapter().getCount());
    }

    @Test
    public void helloToGoneListingFails() {
        // Listing 404 and user 99 do not exist, so the greeting fails and the detail screen keeps
        // an empty name with the first image hidden.
        Intent intent = new Intent().putExtra("id", "404").putExtra("uid", "99");
        NearByDetailActivity detail = start(NearByDetailActivity.class, intent).get();
        detail.findViewById(R.id.helloBtn).performClick();
        waitFor("the refusal", () -> "打招呼失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) detail.findViewById(R.id.nikeName)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.oneImage).getVisibility());
    }
}
