package com.garbedor.market;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garbedor.activity.*;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest extends MarketTestBase {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/market/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        seller();
        String id = listing(SELLER, "旧自行车", "200", "/upload/displace/b1.jpg");
        listing(SELLER, "电饭煲", "80", "/upload/displace/b2.jpg");
        stubserver.Store.insert("trades", stubserver.Store.map("did", "1", "uid", SELLER, "ctime", "2016-05-02 09:30"));
        loggedIn();
        TczhActivity g = start(TczhActivity.class, null).get();
        waitFor("g", () -> ((android.widget.GridView) g.findViewById(R.id.gridView)).getAdapter() != null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        shot(g, "grid");
        TczhDetailActivity d = start(TczhDetailActivity.class, new android.content.Intent().putExtra("id", id).putExtra("uid", SELLER)).get();
        waitFor("d", () -> ((android.widget.TextView) d.findViewById(R.id.nikeName)).length() > 0);
        shot(d, "detail");
        shot(start(ReleaseActivity.class, null).get(), "release");
        shot(start(TczhMyActivity.class, null).get(), "my");
        shot(start(MyFollowActivity.class, null).get(), "follow");
        shot(start(SearchKeyActivity.class, null).get(), "keys");
        shot(start(TczhMainActivity.class, null).get(), "main");
    }
}
