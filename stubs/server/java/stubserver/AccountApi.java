// Part of the server stand-in (see AppServer): users, SMS codes, log-in and passwords.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountApi {

    private static final Random RANDOM = new Random();

    static void register() {
        AppServer.route("/userinfologin.action", req -> {
            Map<String, Object> user = Store.first("users", "tel", req.p("loginname"));
            if (user == null) {
                return answer("checklogin", fail("该账号不存在"));
            }
            if (!req.p("password").equals(user.get("password"))) {
                return answer("checklogin", fail("密码错误"));
            }
            user.put("teltype", req.p("teltype"));
            user.put("clientid", req.p("clientid"));
            return answer("checklogin", Store.map("msg", "success", "id", user.get("id"), "tel", user.get("tel"),
                    "nicename", user.get("nicename"), "truename", user.get("truename"), "sex", user.get("sex"),
                    "sign", user.get("sign"), "pic", user.get("pic"), "carnum", user.get("carnum")));
        });
        // The code sent to a phone is the one the next call for that phone must bring.
        AppServer.route("/userinsertsms.action", req -> {
            if (req.p("tel").isEmpty()) {
                return answer("yz", fail("手机号为空"));
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            Store.delete("sms", row -> req.p("tel").equals(row.get("tel")));
            Store.insert("sms", Store.map("tel", req.p("tel"), "sms", code));
            return answer("yz", Store.map("msg", "success", "sms", code));
        });
        AppServer.route("/bxsafeselectall.action", req -> {
            List<Object> safe = new ArrayList<>();
            for (Map<String, Object> row : Store.table("insurers")) {
                safe.add(Store.map("id", row.get("id"), "safename", row.get("safename")));
            }
            return Store.map("safe", safe);
        });
        AppServer.route("/userinfosave.action", req -> {
            Map<String, Object> sms = Store.first("sms", "tel", req.p("tel"));
            if (sms == null || !req.p("sms").equals(sms.get("sms"))) {
                return answer("zc", fail("验证码错误"));
            }
            if (Store.first("users", "tel", req.p("tel")) != null) {
                return answer("zc", fail("该手机号已注册"));
            }
            Map<String, Object> insurer = Store.first("insurers", "id", req.p("bxid"));
            Store.delete("sms", row -> row == sms);
            Store.insert("users", Store.map("tel", req.p("tel"), "password", req.p("pwd"),
                    "nicename", req.p("nicename"), "truename", "", "sex", "", "sign", "", "pic", "",
                    "carnum", req.p("carnum"), "age", "", "safeid", req.p("bxid"),
                    "safename", insurer == null ? "" : insurer.get("safename"),
                    "teltype", req.p("teltype"), "clientid", req.p("clientid")));
            return answer("zc", Store.map("msg", "success"));
        });
        AppServer.route("/userinfouppwd.action", req -> {
            Map<String, Object> user = Store.first("users", "tel", req.p("tel"));
            if (user == null || req.p("pwd").isEmpty()) {
                return answer("updatepwd", fail("该账号不存在"));
            }
            user.put("password", req.p("pwd"));
            return answer("updatepwd", Store.map("msg", "success"));
        });
        AppServer.route("/userinfoupdatepwd.action", req -> {
            Map<String, Object> user = Store.first("users", "id", req.p("id"));
            if (user == null || !req.p("oldpwd").equals(user.get("password"))) {
                return answer("updatepwd", fail("原始密码错误"));
            }
            user.put("password", req.p("newpwd"));
            return answer("updatepwd", Store.map("msg", "success"));
        });
        AppServer.route("/userinfojbangg.action", req -> {
            Map<String, Object> user = Store.first("users", "tel", req.p("tel"));
            if (user == null || Store.first("users", "tel", req.p("tel_new")) != null) {
                return answer("tel_jiebang2", fail("该手机号不能绑定"));
            }
            user.put("tel", req.p("tel_new"));
            return answer("tel_jiebang2", Store.map("msg", "success"));
        });
    }

    private static Map<String, Object> fail(String content) {
        return Store.map("msg", "fail", "content", content);
    }

    private static Map<String, Object> answer(String key, Map<String, Object> body) {
        return Store.map(key, body);
    }
}
