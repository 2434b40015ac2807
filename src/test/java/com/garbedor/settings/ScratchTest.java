package com.garbedor.settings;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.utils.NormalPostRequest;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ScratchTest extends AppTestBase {
    @Test
    public void debug() {
        loggedIn();
        int errors = 0;
        for (int i = 0; i < 40; i++) {
            final String[] out = new String[1];
            Map<String, String> m = new HashMap<>();
            m.put("id", "1"); m.put("sign", "s" + i);
            MainApplication.requestQueue.add(new NormalPostRequest("/update_userinfosign.action", r -> out[0] = "OK", e -> { out[0] = "ERR " + e + " " + e.getCause(); }, m));
            MainApplication.requestQueue.start();
            waitFor("x", () -> out[0] != null);
            if (!out[0].equals("OK")) { errors++; System.out.println("DEBUG " + i + " " + out[0]); }
        }
        System.out.println("DEBUG errors " + errors);
    }
}
