// Part of the server stand-in (see AppServer): accident types (seed rows "accident_types"), claims
// as the claim form sends them (table "claims") and the accident packages uploaded for them.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClaimApi {

    static void register() {
        // flag "1": accidents without another party, "2": accidents with one
        AppServer.route("/bxaccselect.action", req -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (Map<String, Object> row : Store.find("accident_types", r -> req.p("flag").equals(r.get("flag")))) {
                types.add(Store.map("id", row.get("id"), "aname", row.get("aname")));
            }
            return Store.map("bx_accident", types);
        });
        // The claim keeps every field the form sends (uid, ifss, ifnk, sgxc, sgdc, accid, cxtimes,
        // findadd, cxaddress, skdc, carnum, tel, dfname, dfcarid, dftel); status "0" until its package
        // arrives.
        AppServer.route("/bxclaims_insert_one.action", req -> {
            Map<String, Object> claim = new LinkedHashMap<>(req.params);
            claim.put("status", "0");
            Store.insert("claims", claim);
            return Store.map("bxclaims", Store.map("msg", "success", "content", "理赔信息提交成功，请拍摄车损照片",
                    "cid", claim.get("id")));
        });
        // The accident package (multipart part "file") is kept under /upload/claims/<cid>.zip and the
        // claim gets status "1".
        AppServer.route("/bxclaims_insert_three.action", req -> {
            Map<String, Object> claim = Store.first("claims", "id", req.p("cid"));
            byte[] zip = req.files.get("file");
            if (claim == null || zip == null) {
                return Store.map("bxclaims", Store.map("msg", "fail"));
            }
            String path = "/upload/claims/" + claim.get("id") + ".zip";
            AppServer.FILES.put(path, zip);
            claim.put("zip", path);
            claim.put("status", "1");
            return Store.map("bxclaims", Store.map("msg", "success"));
        });
    }
}
