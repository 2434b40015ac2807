package com.garbedor.market;

import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.*;
import android.widget.AdapterView;

import org.junit.Test;

import stubserver.AppServer;

public class TmpDbgTest extends MarketTestBase {
    static Object f(Object o, String n) throws Exception { java.lang.reflect.Field x = o.getClass().getDeclaredField(n); x.setAccessible(true); return x.get(o); }
    @Test
    public void dbg() throws Exception {
        loggedIn();
        long t0 = System.currentTimeMillis();
        AppServer.route("/gam_displace_viewapp.action", req -> { System.out.println("HIT at " + (System.currentTimeMillis() - t0)); return stubserver.Store.map("displace", new java.util.ArrayList<>(), "record", new java.util.ArrayList<>()); });
        TczhActivity g = start(TczhActivity.class, null).get();
        System.out.println("STARTED at " + (System.currentTimeMillis() - t0));
        AdapterView<?> view = g.findViewById(R.id.gridView);
        try { waitFor("the grid", () -> view.getAdapter() != null); } finally {
            System.out.println("END at " + (System.currentTimeMillis() - t0));
            Object q = MainApplication.requestQueue;
            for (String n : new String[]{"mCurrentRequests","mWaitingRequests","mCacheQueue","mNetworkQueue"}) System.out.println("Q " + n + " = " + f(q, n));
            for (java.util.Map.Entry<Thread, StackTraceElement[]> en : Thread.getAllStackTraces().entrySet()) {
                System.out.println("THREAD " + en.getKey().getName() + " " + en.getKey().getState());
                for (StackTraceElement el : en.getValue()) System.out.println("    " + el);
            }
        }
    }
}
