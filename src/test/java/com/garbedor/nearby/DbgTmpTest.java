package com.garbedor.nearby;

import android.content.Intent;
import android.widget.ListView;
import com.garbedor.AppTestBase;
import com.garbedor.activity.AreaSayHelloActivity;
import com.garbedor.activity.R;
import org.junit.Test;
import stubserver.Store;

public class DbgTmpTest extends AppTestBase {
    @Test
    public void dbg() throws Exception {
        loggedIn();
        Store.insert("users", Store.map("id", "2", "tel", "13900000002", "nicename", "小红", "sex", "0", "sign", "爱旅行", "pic", "upload/head2.jpg"));
        Store.insert("hellos", Store.map("uid", "2", "nuid", "1", "accepted", "0"));
        long t0 = System.currentTimeMillis();
        Thread th = new Thread(() -> { try { System.out.println("DBG bg " + java.net.InetAddress.getByName("www.app-server.example")); java.net.HttpURLConnection c2 = (java.net.HttpURLConnection) new java.net.URL("http://www.app-server.example/gam_displace_sayHelloPeople.action?uid=1").openConnection(); System.out.println("DBG bg http " + c2.getResponseCode()); } catch (Throwable e) { System.out.println("DBG bg " + e); } });
        stubserver.AppServer.route("/gam_displace_sayHelloPeople.action", req -> { System.out.println("DBG server got " + req.params + " at " + (System.currentTimeMillis() - t0)); return Store.map("people", new java.util.ArrayList<>()); });
        if (false) { th.start(); th.join(20000); } System.out.println("DBG bg joined " + (System.currentTimeMillis() - t0));
        if (false) { java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://www.app-server.example/gam_displace_sayHelloPeople.action?uid=1").openConnection();
        System.out.println("DBG direct " + c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), "UTF-8")); }
        AreaSayHelloActivity a = start(AreaSayHelloActivity.class, new Intent()).get();
        ListView l = a.findViewById(R.id.areaListView);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); if (l.getAdapter() != null) { System.out.println("DBG got at " + (System.currentTimeMillis() - t0)); break; } }
        System.out.println("DBG adapter " + l.getAdapter() + " " + AreaSayHelloActivity.areaHelloList);
    }
}
