// Part of the server stand-in (see AppServer): fuel stations near a place, their subsidy, the
// users' fuel balance and fuel orders (hosts www.fuelpay / fuelrecords / paycenter .example).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FuelApi {

    /** Stations within this distance (km) of the user's place are near. */
    static final double NEAR_KM = 10;

    static void register() {
        AppServer.route("/gas_substation_list.action", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> s : Store.find("stations", s -> near(s, req.p("lat"), req.p("lng")))) {
                list.add(Store.map("sname", s.get("sname"), "sid", s.get("sid"), "gid", s.get("gid")));
            }
            return Store.map("substation", list);
        });
        AppServer.route("/gas_balance.action", req -> {
            Map<String, Object> row = Store.first("balances", "userId", req.p("userId"));
            return Store.map("balance", row == null ? 0 : Integer.parseInt(String.valueOf(row.get("balance"))));
        });
        AppServer.route("/gas_isStationExists.action", req -> {
            Map<String, Object> s = Store.first("stations", "sid", req.p("sid"));
            return Store.map("exists", String.valueOf(s != null && near(s, req.p("lat"), req.p("lng"))));
        });
        AppServer.route("/gas_normal.action", req -> {
            Map<String, Object> g = Store.first("gasgroups", "gid", req.p("gid"));
            return g == null ? null : Store.map("subsidy", Double.parseDouble(String.valueOf(g.get("subsidy"))));
        });
        AppServer.route("/gas_show_record.action", req -> {
            int sum = 0;
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> o : Store.find("fuelorders", o -> req.p("userId").equals(o.get("userId")))) {
                sum += Integer.parseInt(String.valueOf(o.get("cash")));
                list.add(Store.map("gtime", o.get("gtime"), "sname", o.get("sname"), "cash", o.get("cash"),
                        "grants", o.get("grants"), "rid", o.get("rid"),
                        "balance", Integer.parseInt(String.valueOf(o.get("balance"))),
                        "status", o.get("status"), "rtype", o.get("rtype")));
            }
            return Store.map("sum", sum, "record", list);
        });
        // Asked when the user finishes at the station: "success" for a paid order of this user.
        AppServer.route("/gas_device_code.action", req -> {
            Map<String, Object> o = Store.first("fuelorders", "rid", req.p("rid"));
            boolean paid = o != null && req.p("userId").equals(o.get("userId")) && "1".equals(o.get("status"));
            return Store.map("flag", paid ? "success" : "fail");
        });
    }

    private static boolean near(Map<String, Object> station, String lat, String lng) {
        double la1 = Math.toRadians(Double.parseDouble(lat));
        double la2 = Math.toRadians(Double.parseDouble(String.valueOf(station.get("lat"))));
        double dLng = Math.toRadians(Double.parseDouble(lng) - Double.parseDouble(String.valueOf(station.get("lng"))));
        double x = dLng * Math.cos((la1 + la2) / 2);
        return Math.sqrt(x * x + (la2 - la1) * (la2 - la1)) * 6371 <= NEAR_KM;
    }
}
