/*
 * Tests the user's own market hub and the lists it opens: own listings, followers, follows and
 * finished trades. Listings are seeded for user 1 and SELLER, and each action changes the Store:
 * completing a trade, deleting a listing or trade, following back, and unfollowing goods and
 * people. Each change asks for confirmation in a dialog, which confirm() answers. The hub is kept
 * open, and each list is opened from it by row position.
 */
package com.garbedor.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.activity.FollowMeActivity;
import com.garbedor.activity.MyFollowActivity;
import com.garbedor.activity.MyReleaseActivity;
import com.garbedor.activity.MyTradeSuccessActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.TczhMainActivity;
import com.garbedor.activity.TczhMyActivity;

import org.junit.Test;

import stubserver.Store;

public class MyMarketTest extends MarketTestBase {

    /**
     * Logs in, opens the hub and checks the seeded user's nickname and the hub's four entries.
     */
    private static TczhMyActivity hub() {
        loggedIn();
        TczhMyActivity hub = start(TczhMyActivity.class, null).get();
        assertEquals("老王", ((TextView) hub.findViewById(R.id.nikeName)).getText().toString());
        assertEquals(4, count(hub, R.id.tczhMyList));
        return hub;
    }

    @Test
    public void myListingsAreTradedDeletedAndTradesListed() {
        String book = listing("1", "旧书", "5", "/upload/displace/b1.jpg");
        // A trade on the book exists before the screens open.
        Store.insert("trades", Store.map("did", book, "uid", "1", "ctime", "2016-05-02 09:30"));
        listing("1", "旧吉他", "350", "/upload/displace/g1.jpg");
        listing("1", "台灯", "30", "/upload/displace/l1.jpg");
        TczhMyActivity hub = hub();
        click(hub, R.id.tczhMyList, 0);
        MyReleaseActivity mine = next(hub, MyReleaseActivity.class);
        waitFor("my listings", () -> count(mine, R.id.myReleaseList) == 3);
        // Newest first puts the lamp at 0, the guitar at 1 and the book at 2, so this completes
        // the guitar.
        row(mine, R.id.myReleaseList, 1).findViewById(R.id.successBtn).performClick();
        confirm();
        waitForToast("确定成功!");
        View done = row(mine, R.id.myReleaseList, 1);
        assertEquals("交易已完成", ((Button) done.findViewById(R.id.successBtn)).getText().toString());
        ListView list = mine.findViewById(R.id.myReleaseList);
        // A row built on the finished row's view must show the open state again, with its edit
        // button visible.
        View open = list.getAdapter().getView(0, done, list); // the finished row's view, reused
        assertEquals("交易成功", ((Button) open.findViewById(R.id.successBtn)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.editBtn).getVisibility());
        // Deletes the lamp, which leaves two listings.
        row(mine, R.id.myReleaseList, 0).findViewById(R.id.deleteBtn).performClick();
        confirm();
        waitForToast("删除成功!");
        assertEquals(2, count(mine, R.id.myReleaseList));
        assertEquals(2, Store.table("listings").size());

        click(hub, R.id.tczhMyList, 3);
        MyTradeSuccessActivity trades = next(hub, MyTradeSuccessActivity.class);
        // The book's seeded trade and the guitar's new one make two trades.
        waitFor("my trades", () -> count(trades, R.id.myTradeListView) == 2);
        assertEquals("旧吉他", ((TextView) row(trades, R.id.myTradeListView, 1).findViewById(R.id.title)).getText().toString());
        longClick(trades, R.id.myTradeListView, 0);
        confirm();
        // Both deletes must finish even when the second starts before the first has an answer.
        longClick(trades, R.id.myTradeListView, 1); // before the first delete is answered
        confirm();
        waitFor("the trades deleted", () -> count(trades, R.id.myTradeListView) == 0);
        assertEquals(0, Store.table("trades").size());
    }

    @Test
    public void followersAreFollowedBackAndFollowsDropped() {
        seller();
        String bike = listing(SELLER, "旧自行车", "200", "/upload/displace/b1.jpg");
        // SELLER follows user 1, which makes SELLER one follower in the list.
        Store.insert("follow_people", Store.map("uid", SELLER, "folid", "1"));
        Store.insert("follow_goods", Store.map("uid", "1", "folid", bike));
        TczhMyActivity hub = hub();
        click(hub, R.id.tczhMyList, 1);
        FollowMeActivity followers = next(hub, FollowMeActivity.class);
        waitFor("my followers", () -> count(followers, R.id.followMeList) == 1);
        row(followers, R.id.followMeList, 0).findViewById(R.id.gzImage).performClick();
        waitForToast("关注成功!");
        // Once followed back, the icon no longer takes clicks.
        assertFalse(row(followers, R.id.followMeList, 0).findViewById(R.id.gzImage).isClickable());

        click(hub, R.id.tczhMyList, 2);
        MyFollowActivity follows = next(hub, MyFollowActivity.class);
        waitFor("the goods I follow", () -> count(follows, R.id.goodsListView) == 1);
        // true means the long press was consumed, so no item click follows.
        assertTrue(longClick(follows, R.id.goodsListView, 0));
        confirm();
        waitForToast("取消关注成功!");
        assertEquals(0, count(follows, R.id.goodsListView));
        // Switches the follows screen from goods to people.
        follows.findViewById(R.id.followPerson).performClick();
        waitFor("the people I follow", () -> count(follows, R.id.personListView) == 1);
        assertEquals("小李", ((TextView) row(follows, R.id.personListView, 0).findViewById(R.id.nikeName)).getText().toString());
        longClick(follows, R.id.personListView, 0);
        confirm();
        waitFor("the unfollow", () -> count(follows, R.id.personListView) == 0);
        assertEquals(0, Store.find("follow_people", f -> "1".equals(f.get("uid"))).size());
        assertEquals(0, Store.table("follow_goods").size());
    }

    @Test
    public void marketMainOpensWithItsTabs() {
        // Opens the market main screen without logging in and checks only that both tab layouts
        // exist.
        TczhMainActivity main = start(TczhMainActivity.class, null).get();
        assertNotNull(main.findViewById(R.id.releaseLayout));
        assertNotNull(main.findViewById(R.id.chatLayout));
    }
}
