// Part of the server stand-in (see AppServer): a user's claim history, the rows of table "claims"
// that ClaimApi keeps from /bxclaims_insert_one.action, and their deletion.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClaimHistoryApi {

    static void register() {
        // Each claim of user uid with its insurer (the user's) and accident type named; status "0"
        // (no package yet) can be deleted, "1" (package received) cannot.
        AppServer.route("/bxclaims_view_lpjl.action", req -> {
            Map<String, Object> user = Store.first("users", "id", req.p("uid"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : Store.find("claims", c -> req.p("uid").equals(c.get("uid")))) {
                Map<String, Object> type = Store.first("accident_types", "id", c.get("accid"));
                list.add(Store.map("id", c.get("id"), "cxtimes", c.get("cxtimes"), "cxaddress", c.get("cxaddress"),
                        "safename", user == null ? "" : user.get("safename"), "skdc", c.get("skdc"),
                        "aname", type == null ? "" : type.get("aname"), "status", c.get("status"),
                        "statusdesc", "1".equals(c.get("status")) ? "已提交" : "未完成"));
            }
            return Store.map("wdlpjl", list);
        });
        AppServer.route("/bxclaims_view_lpjl_delete.action", req -> {
            boolean deleted = Store.delete("claims", c -> req.p("id").equals(String.valueOf(c.get("id"))));
            return Store.map("msg", deleted ? "success" : "fail");
        });
    }
}
