// Part of the server stand-in (see AppServer): nearby people (the sellers of the market's open
// listings, nearest first, from the listings' stored coordinates), greetings and their acceptance.
//
// Table:
//   hellos   id, uid (who greets, users.id), nuid (who is greeted, users.id), accepted ("0"/"1")
// Sex: users hold "1" (male) / "0" (female); the nearby screens compare with "女", so the answers
// carry "男" / "女".
package stubserver;

import static stubserver.Store.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NearbyApi {

    static void register() {
        // x = longitude, y = latitude of the asking user
        AppServer.route("/gam_displace_nearby.action", req -> nearby(req, ""));
        AppServer.route("/gam_displace_viewgender.action", req -> nearby(req, req.p("gender")));
        // the people who greeted uid and are not accepted yet
        AppServer.route("/gam_displace_sayHelloPeople.action", req -> {
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> h : Store.find("hellos", h -> eq(h, "nuid", req.p("uid")) && eq(h, "accepted", "0"))) {
                Map<String, Object> u = Store.first("users", "id", h.get("uid"));
                if (u != null) {
                    people.add(map("id", u.get("id"), "nicename", s(u, "nicename"), "sex", sex(u), "pic", s(u, "pic"),
                            "sign", s(u, "sign")));
                }
            }
            return map("people", people);
        });
        // uid accepts the greeting of nuid
        AppServer.route("/gam_displace_acceptPeople.action", req -> {
            List<Map<String, Object>> hellos = Store.find("hellos",
                    h -> eq(h, "uid", req.p("nuid")) && eq(h, "nuid", req.p("uid")) && eq(h, "accepted", "0"));
            for (Map<String, Object> h : hellos) {
                h.put("accepted", "1");
            }
            return map("result", hellos.isEmpty() ? "fail" : "success");
        });
        // uid greets nuid; NearByDetailActivity reads "sucess" (so spelled)
        AppServer.route("/gam_displace_sayHello.action", req -> {
            String uid = req.p("uid");
            String nuid = req.p("nuid");
            if (Store.first("users", "id", uid) == null || Store.first("users", "id", nuid) == null) {
                return map("result", "fail");
            }
            if (Store.find("hellos", h -> eq(h, "uid", uid) && eq(h, "nuid", nuid) && eq(h, "accepted", "0")).isEmpty()) {
                Store.insert("hellos", map("uid", uid, "nuid", nuid, "accepted", "0"));
            }
            return map("result", "sucess");
        });
    }

    /**
     * Other users' open listings, nearest first (those without coordinates last, with distance ""),
     * of sellers of the given sex unless gender is "", the page start..start+size.
     */
    private static Map<String, Object> nearby(AppServer.Req req, String gender) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : MarketApi.open()) {
            Map<String, Object> u = Store.first("users", "id", r.get("uid"));
            if (u != null && !eq(r, "uid", req.p("uid")) && (gender.isEmpty() || eq(u, "sex", gender))) {
                Map<String, Object> row = MarketApi.listing(r, req.p("uid"));
                row.putAll(map("pic", s(u, "pic"), "sex", sex(u), "distance", metres(r, req.p("y"), req.p("x"))));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong(o -> s(o, "distance").isEmpty() ? Long.MAX_VALUE : Long.parseLong(s(o, "distance"))));
        int start = Integer.parseInt(req.p("start"));
        int size = Integer.parseInt(req.p("size"));
        List<Object> displace = new ArrayList<>(rows.subList(Math.min(rows.size(), start), Math.min(rows.size(), start + size)));
        return map("displace", displace);
    }

    /**
     * Whole metres from (lat, lng) to the listing, "" when it has no coordinates.
     * Listings keep x/y as the app sent them, which is x = longitude except from ReleaseActivity
     * (x = latitude); a value beyond ±90 can only be the longitude.
     */
    private static String metres(Map<String, Object> r, String lat, String lng) {
        if (s(r, "x").isEmpty() || s(r, "y").isEmpty()) {
            return "";
        }
        double x = Double.parseDouble(s(r, "x"));
        double y = Double.parseDouble(s(r, "y"));
        double rLat = Math.abs(y) > 90 ? x : y;
        double rLng = Math.abs(y) > 90 ? y : x;
        double la1 = Math.toRadians(Double.parseDouble(lat));
        double la2 = Math.toRadians(rLat);
        double dLng = Math.toRadians(Double.parseDouble(lng) - rLng);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
    }

    private static String sex(Map<String, Object> u) {
        return "0".equals(u.get("sex")) ? "女" : "1".equals(u.get("sex")) ? "男" : "";
    }

    private static boolean eq(Map<String, Object> row, String key, Object value) {
        return String.valueOf(value).equals(String.valueOf(row.get(key)));
    }

    private static String s(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
