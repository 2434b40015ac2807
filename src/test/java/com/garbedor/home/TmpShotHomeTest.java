package com.garbedor.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import com.garbedor.AppTestBase;
import com.garbedor.activity.*;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotHomeTest extends AppTestBase {
    static void shot(Activity a, String name) throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/home-shots/" + name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test public void shots() throws Exception {
        new File("/tmp/home-shots").mkdirs();
        MainActivity main = MainTest.startMain();
        shot(main, "main");
        MySignActivity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
        waitFor("m", () -> ((android.widget.TextView) sign.findViewById(R.id.date_text)).getText().length() > 0);
        shot(sign, "sign");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor("n", () -> ((android.widget.ListView) news.findViewById(R.id.newsListView)).getAdapter() != null);
        shot(news, "news");
    }
}
