/*
 * Tests the market grid: listing order, following a seller from a row, keyword search, and the
 * order chooser. It also checks the screens that the grid's rows and buttons ask for. order() runs
 * the SearchKeyActivity chooser as a separate activity and hands its result back to the grid, as
 * the platform would. Listings from MarketTestBase get increasing times, so the newest listing
 * comes first before any other order is chosen.
 */
package com.garbedor.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbedor.activity.AreaSearchActivity;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.ReleaseActivity;
import com.garbedor.activity.SearchKeyActivity;
import com.garbedor.activity.TczhActivity;
import com.garbedor.activity.TczhDetailActivity;
import com.garbedor.activity.TczhMyActivity;
import com.garbedor.entity.TczhItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class GridTest extends MarketTestBase {

    /**
     * Reads the item from the adapter rather than from a row view, so no view needs to be built.
     */
    private static String title(TczhActivity grid, int pos) {
        return ((TczhItem) ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getItem(pos)).getTitle();
    }

    /** Picks the ordering at `position` of the list the order button opens. */
    private static void order(TczhActivity grid, int position) {
        grid.findViewById(R.id.orderBtn).performClick();
        // The chooser is only asked for, not running yet, so it is started here from that same
        // intent.
        Intent order = shadowOf(grid).getNextStartedActivity();
        SearchKeyActivity keys = start(SearchKeyActivity.class, order).get();
        assertEquals(6, count(keys, R.id.searchList));
        click(keys, R.id.searchList, position);
        // Delivers the chooser's result code and intent to the grid, as if the chooser had
        // returned.
        shadowOf(grid).receiveResult(order, shadowOf(keys).getResultCode(), shadowOf(keys).getResultIntent());
    }

    @Test
    public void gridFollowsSearchesOrdersAndOpens() {
        seller();
        String bike = listing(SELLER, "旧自行车", "200", "/upload/displace/bike.jpg");
        listing(SELLER, "电饭煲", "80", "/upload/displace/pot.jpg");
        // A trade row in the Store; the grid is then expected to show its trade strip.
        Store.insert("trades", Store.map("did", "1", "uid", SELLER, "ctime", "2016-05-02 09:30"));
        // This follow is by user 9. Row 1 must still offer 加关注 to user 1.
        Store.insert("follow_goods", Store.map("uid", "9", "folid", bike));
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tczhBtn).performClick();
        TczhActivity grid = next(main, TczhActivity.class);
        waitFor("the grid", () -> count(grid, R.id.gridView) == 2);
        // Times are 10:00:10 for the bike and 10:00:11 for the pot, so the pot is newer and comes
        // first.
        assertEquals("电饭煲", title(grid, 0));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.tradeLinear).getVisibility());

        Button follow = row(grid, R.id.gridView, 1).findViewById(R.id.gzBtn);
        assertEquals("加关注", follow.getText().toString());
        follow.performClick();
        waitForToast("关注成功!");
        assertEquals("已关注", ((Button) row(grid, R.id.gridView, 1).findViewById(R.id.gzBtn)).getText().toString());
        // Following from a grid row follows the seller, stored in follow_people.
        assertEquals(1, Store.find("follow_people", f -> "1".equals(f.get("uid")) && SELLER.equals(f.get("folid"))).size());

        ((EditText) grid.findViewById(R.id.searchKey)).setText("自行车");
        grid.findViewById(R.id.searchBtn).performClick();
        waitFor("the search", () -> count(grid, R.id.gridView) == 1);
        assertEquals("旧自行车", title(grid, 0));

        // Position 4 is the overall order. Its answer lists both listings again, with the bike
        // first.
        order(grid, 4);
        waitFor("the overall order", () -> count(grid, R.id.gridView) == 2 && "旧自行车".equals(title(grid, 0)));

        click(grid, R.id.gridView, 0);
        Intent detail = opened(grid, TczhDetailActivity.class);
        assertEquals(bike, detail.getStringExtra("id"));
        assertEquals(SELLER, detail.getStringExtra("uid"));

        grid.findViewById(R.id.releastBtn).performClick();
        opened(grid, ReleaseActivity.class);
        grid.findViewById(R.id.myBtn).performClick();
        opened(grid, TczhMyActivity.class);
        grid.findViewById(R.id.areaSearch).performClick();
        opened(grid, AreaSearchActivity.class);
        grid.findViewById(R.id.chatBtn).performClick();
        // The chat button asks main, not the grid, to open the chat screen, and it does so later,
        // so the test waits for it.
        waitFor("the chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        opened(main, com.easemob.chatuidemo.ui.MainActivity.class);
    }

    @Test
    public void distanceOrderWorksAfterComingBack() {
        seller();
        listing(SELLER, "旧自行车", "200");
        String far = listing(SELLER, "电饭煲", "80"); // the newest, first by time
        // Moves the pot far from the bike's default position at 121.45,31.22, so distance order
        // puts the bike first.
        Store.first("listings", "id", far).putAll(Store.map("x", "116.40", "y", "39.90"));
        TczhActivity grid = grid();
        waitFor("the grid", () -> count(grid, R.id.gridView) == 2 && "电饭煲".equals(title(grid, 0)));
        click(grid, R.id.gridView, 0);
        opened(grid, TczhDetailActivity.class);
        // Takes the grid through leaving and returning, as after the detail screen closes, before
        // ordering.
        gridScreen.pause().stop().restart().start().resume(); // the detail is closed again

        order(grid, 0);
        waitFor("the distance order", () -> "旧自行车".equals(title(grid, 0)));
    }

    @Test
    public void aRowWithoutPhotoShowsNoneInAReusedView() {
        seller();
        listing(SELLER, "旧自行车", "200");
        listing(SELLER, "电饭煲", "80", "/upload/displace/pot.jpg");
        TczhActivity grid = grid();
        waitFor("the grid", () -> count(grid, R.id.gridView) == 2);
        View pot = row(grid, R.id.gridView, 0);
        ImageView image = pot.findViewById(R.id.image);
        waitFor("the photo", () -> image.getDrawable() != null);
        GridView view = grid.findViewById(R.id.gridView);
        // Rebinds the pot's view for the bike row, which has no photo. The photo left from the pot
        // must be cleared.
        view.getAdapter().getView(1, pot, view);
        assertNull(image.getDrawable());
    }

    @Test
    public void searchNeedsAKey() {
        TczhActivity grid = grid();
        // An empty key is refused at once, with no request.
        grid.findViewById(R.id.searchBtn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
    }
}
