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
        java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        java.lang.reflect.Field el = com.android.volley.Request.class.getDeclaredField("mErrorListener"); el.setAccessible(true);
        int fails = 0;
        for (int i = 0; i < 15; i++) {
            MySetActivity set = start(MySetActivity.class, null).get();
            set.findViewById(R.id.gxqmLayout).performClick();
            GxqmActivity gxqm = next(set, GxqmActivity.class);
            EditText content = gxqm.findViewById(R.id.content);
            content.setText("sign" + i);
            final String[] err = new String[1];
            gxqm.findViewById(R.id.okBtn).performClick();
            for (Object r : (java.util.Set<?>) f.get(MainApplication.requestQueue)) el.set(r, (com.android.volley.Response.ErrorListener) e -> { err[0] = e + " " + e.getCause(); });
            long end = System.currentTimeMillis() + 8000;
            while (!gxqm.isFinishing() && err[0] == null && System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(android.os.Looper.getMainLooper()).idle(); }
            if (!gxqm.isFinishing()) { fails++; System.out.println("DEBUG " + i + " err=" + err[0] + " sign=" + Store.first("users", "id", "1").get("sign") + " cur=" + f.get(MainApplication.requestQueue)); }
        }
        System.out.println("DEBUG fails " + fails);
    }
}
