// Part of the server stand-in (see AppServer): profile, head image, signature and mail notices.
// The profile is the user's row of "users" (AccountApi writes it on register); the notices the
// push service hands to the app are the rows of "notices".
package stubserver;

import java.util.Base64;
import java.util.Map;

public class SettingsApi {

    static void register() {
        AppServer.route("/userinfofindbyid.action", req -> {
            Map<String, Object> user = Store.first("users", "id", req.p("id"));
            if (user == null) {
                return Store.map("userinfo", Store.map());
            }
            return Store.map("userinfo", Store.map("nicename", s(user, "nicename"), "truename", s(user, "truename"),
                    "age", s(user, "age"), "sex", s(user, "sex"), "tel", s(user, "tel"), "carnum", s(user, "carnum"),
                    "safename", s(user, "safename"), "bxid", s(user, "safeid")));
        });
        AppServer.route("/userinfoupdate.action", req -> {
            Map<String, Object> user = Store.first("users", "id", req.p("id"));
            if (user == null) {
                return Store.map("userinfosave", Store.map("msg", "fail"));
            }
            for (String key : new String[] { "nicename", "truename", "sex", "tel", "age", "carnum" }) {
                user.put(key, req.p(key));
            }
            Map<String, Object> insurer = Store.first("insurers", "id", req.p("bxid"));
            user.put("safeid", req.p("bxid"));
            user.put("safename", insurer == null ? "" : insurer.get("safename"));
            return Store.map("userinfosave", Store.map("msg", "success"));
        });
        // The picture is kept as a file the server serves; its full address is the answer's uri.
        AppServer.route("/userinfouppic.action", req -> {
            Map<String, Object> user = Store.first("users", "id", req.p("id"));
            byte[] pic = Base64.getDecoder().decode(req.p("pic"));
            if (user == null || pic.length == 0) {
                return Store.map("uppic", Store.map("msg", "fail"));
            }
            String path = "upload/head" + user.get("id") + "_" + Store.newId() + ".jpg";
            AppServer.FILES.put("/" + path, pic);
            user.put("pic", path);
            return Store.map("uppic", Store.map("msg", "success", "uri", "http://www.app-server.example/" + path));
        });
        AppServer.route("/update_userinfosign.action", req -> {
            Map<String, Object> user = Store.first("users", "id", req.p("id"));
            if (user == null) {
                return Store.map("userinfo_sign", Store.map("msg", "fail"));
            }
            user.put("sign", req.p("sign"));
            return Store.map("userinfo_sign", Store.map("msg", "success"));
        });
        AppServer.route("/msg_notice_doRead.action", req -> {
            Map<String, Object> notice = notice(req);
            if (notice == null) {
                return Store.map("msg", "fail");
            }
            notice.put("status", "1");
            return Store.map("msg", "success");
        });
        AppServer.route("/msg_notice_doDelete.action", req -> {
            Map<String, Object> notice = notice(req);
            return Store.map("msg", notice != null && Store.delete("notices", row -> row == notice) ? "success" : "fail");
        });
    }

    /** The notice `id` sent to user `uid`. */
    private static Map<String, Object> notice(AppServer.Req req) {
        Map<String, Object> notice = Store.first("notices", "id", req.p("id"));
        return notice != null && req.p("uid").equals(notice.get("uid")) ? notice : null;
    }

    private static String s(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }
}
