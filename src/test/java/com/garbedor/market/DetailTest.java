/*
 * Tests the market listing detail screen for a listing posted by the second user, SELLER. The
 * listing is opened from the grid, its fields, sex icon and photo rows are checked, and then it is
 * followed twice and bought. Following writes a follow_goods row for user 1. Buying closes the
 * detail screen and asks for NearByDetailActivity with the listing id and the seller id.
 */
package com.garbedor.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.activity.NearByDetailActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.TczhActivity;
import com.garbedor.activity.TczhDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class DetailTest extends MarketTestBase {

    private static String text(TczhDetailActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsPhotosFollowsGoodsAndBuys() {
        seller();
        String id = listing(SELLER, "旧自行车", "200", "/upload/displace/b1.jpg", "/upload/displace/b2.jpg");
        TczhActivity grid = grid();
        click(grid, R.id.gridView, 0);
        TczhDetailActivity d = next(grid, TczhDetailActivity.class);
        // The fields fill in after the server answers, so the test waits until the nickname is no
        // longer empty.
        waitFor("the listing", () -> text(d, R.id.nikeName).length() > 0);
        assertEquals("小李", text(d, R.id.nikeName));
        assertEquals("旧自行车，九成新", text(d, R.id.content));
        assertEquals("￥200", text(d, R.id.price));
        assertEquals("13900000077", text(d, R.id.phoneNumber));
        assertEquals("上海市静安区", text(d, R.id.address));
        // The seller was seeded with sex "0", which must show the female drawable.
        assertEquals(R.drawable.female, shadowOf(((ImageView) d.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId());
        // Two photos are joined with '#' into pics, which shows the two-image row and hides the
        // three-image row.
        assertEquals(View.VISIBLE, d.findViewById(R.id.twoImage).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.threeImage).getVisibility());

        d.findViewById(R.id.gzBtn).performClick();
        waitForToast("关注成功!");
        assertEquals("已关注", text(d, R.id.gzTextView));
        assertEquals(1, Store.find("follow_goods", f -> "1".equals(f.get("uid")) && id.equals(f.get("folid"))).size());
        // The second follow is refused on the screen itself: its toast is read at once, without
        // waiting.
        d.findViewById(R.id.gzBtn).performClick();
        assertEquals("您已经关注过!", ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.buyBtn).performClick();
        assertTrue(d.isFinishing());
        Intent buy = opened(d, NearByDetailActivity.class);
        assertEquals(id, buy.getStringExtra("id"));
        assertEquals(SELLER, buy.getStringExtra("uid"));
    }
}
