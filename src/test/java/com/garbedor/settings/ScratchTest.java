package com.garbedor.settings;

import static org.robolectric.Shadows.shadowOf;
import android.widget.EditText;
import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

public class ScratchTest extends AppTestBase {
    @Test
    public void debug() throws Exception {
        loggedIn();
        MySetActivity set = start(MySetActivity.class, null).get();
        set.findViewById(R.id.gxqmLayout).performClick();
        GxqmActivity gxqm = next(set, GxqmActivity.class);
        EditText content = gxqm.findViewById(R.id.content);
        content.setText("开车不喝酒喝酒不开车");
        java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        System.out.println("DEBUG before " + f.get(MainApplication.requestQueue));
        gxqm.findViewById(R.id.okBtn).performClick();
        System.out.println("DEBUG after " + f.get(MainApplication.requestQueue) + " toast " + ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("DEBUG " + i + " " + f.get(MainApplication.requestQueue) + " " + Store.first("users", "id", "1").get("sign") + " " + ShadowToast.getTextOfLatestToast() + " " + gxqm.isFinishing());
        }
    }
}
