// Part of the server stand-in (see AppServer): the market ("同城置换"): listings and their photos,
// follows of goods and people, finished trades.
//
// Tables (other areas may read them):
//   listings       id, uid (seller, users.id), title, content, price, addr, x, y (as the app sends
//                  them: ReleaseActivity sends x=latitude y=longitude, EditReleaseActivity
//                  x=longitude y=latitude), tid (category, "" unless sent), pics (photo paths joined
//                  by '#', e.g. "/upload/displace/1001/a.jpg#/upload/displace/1001/b.jpg"; the
//                  files are in AppServer.FILES under those paths), ddate (yyyy-MM-dd), dtime
//                  (HH:mm:ss), cflag ("0" open, "1" traded; traded ones leave the grid)
//   follow_people  id, uid (follower), folid (followed users.id)
//   follow_goods   id, uid (follower), folid (followed listings.id)
//   trades         id, did (listings.id), uid (seller), ctime (yyyy-MM-dd HH:mm)
// Helpers for other areas: listing(row, uid) is one grid cell as the app reads it
// ({id, uid, title, nicename, isgoods, isfollow, pics}); open() the listings still on offer.
package stubserver;

import static stubserver.Store.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MarketApi {

    static void register() {
        AppServer.route("/gam_displace_viewapp.action", req -> grid(req, byTime(open())));
        AppServer.route("/gam_displace_search.action", req -> {
            String key = req.p("searchKey");
            return grid(req, byTime(Store.find("listings", r -> "0".equals(r.get("cflag"))
                    && (s(r, "title").contains(key) || s(r, "content").contains(key)))));
        });
        AppServer.route("/gam_displace_time.action", req -> cells(req, byTime(open())));
        // the sellers of the other sex first
        AppServer.route("/gam_displace_sex.action", req -> {
            Map<String, Object> me = Store.first("users", "id", req.p("uid"));
            String mine = me == null ? "" : s(me, "sex");
            List<Map<String, Object>> rows = byTime(open());
            rows.sort(Comparator.comparing(r -> mine.equals(s(seller(r), "sex"))));
            return cells(req, rows);
        });
        // overall: the most followed goods first
        AppServer.route("/gam_displace_zh.action", req -> {
            List<Map<String, Object>> rows = byTime(open());
            rows.sort(Comparator.comparing(r -> -Store.find("follow_goods", f -> eq(f, "folid", r.get("id"))).size()));
            return cells(req, rows);
        });
        // trades: the sellers with the most finished trades first
        AppServer.route("/gam_displace_jy.action", req -> {
            List<Map<String, Object>> rows = byTime(open());
            rows.sort(Comparator.comparing(r -> -Store.find("trades", t -> eq(t, "uid", r.get("uid"))).size()));
            return cells(req, rows);
        });
        AppServer.route("/gam_displace_detail.action", req -> {
            Map<String, Object> r = Store.first("listings", "id", req.p("id"));
            if (r == null) {
                return map("msg", "fail");
            }
            Map<String, Object> u = seller(r);
            return map("id", r.get("id"), "uid", r.get("uid"), "title", r.get("title"), "pic", s(u, "pic"),
                    "nicename", s(u, "nicename"), "tel", s(u, "tel"), "sex", s(u, "sex"), "content", r.get("content"),
                    "price", r.get("price"), "addr", r.get("addr"), "ddate", r.get("ddate"), "dtime", r.get("dtime"),
                    "isgoods", followsGoods(req.p("uid"), r.get("id")), "pics", r.get("pics"));
        });
        AppServer.route("/gam_displace_release_1.action", req -> {
            Date now = new Date();
            Map<String, Object> r = Store.insert("listings", map("uid", req.p("uid"), "title", req.p("title"),
                    "content", req.p("content"), "price", req.p("price"), "addr", req.p("addr"), "x", req.p("x"),
                    "y", req.p("y"), "tid", req.p("tid"), "pics", "", "ddate", format("yyyy-MM-dd", now),
                    "dtime", format("HH:mm:ss", now), "cflag", "0"));
            return map("gam_displace", map("msg", "success", "id", r.get("id")));
        });
        AppServer.route("/gam_displace_release_2.action", req -> map("gam_displace", map("msg", addPhoto(req, false))));
        AppServer.route("/gam_dis_preup.action", req -> {
            Map<String, Object> r = Store.first("listings", "id", req.p("id"));
            return r == null ? map("msg", "fail") : map("update", r);
        });
        AppServer.route("/gam_dis_upyw.action", req -> {
            Map<String, Object> r = Store.first("listings", "id", req.p("id"));
            if (r == null) {
                return map("xx", map("msg", "fail"));
            }
            for (String k : new String[] {"title", "content", "tid", "addr", "x", "y", "price"}) {
                r.put(k, req.p(k));
            }
            return map("xx", map("msg", "success", "id", r.get("id")));
        });
        // fa is the photo's place (1-4); the first one starts the listing's photos over
        AppServer.route("/gam_dis_uptp.action", req -> map("cc", map("msg", addPhoto(req, "1".equals(req.p("fa"))))));
        AppServer.route("/gam_user_findbyid.action", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : byTime(Store.find("listings", r -> eq(r, "uid", req.p("uid"))))) {
                list.add(map("id", r.get("id"), "ddate", r.get("ddate"), "count", goodsFollowers(r), "title",
                        r.get("title"), "pics", r.get("pics"), "price", r.get("price"), "cflag", r.get("cflag")));
            }
            return map("list", list);
        });
        AppServer.route("/gam_dis_delete.action", req -> {
            String id = req.p("id");
            boolean done = Store.delete("listings", r -> eq(r, "id", id));
            Store.delete("follow_goods", r -> eq(r, "folid", id));
            return map("dis_delete", map("msg", done ? "success" : "fail"));
        });
        AppServer.route("/trade_success.action", req -> {
            Map<String, Object> r = Store.first("listings", "id", req.p("id"));
            if (r == null || !"0".equals(r.get("cflag"))) {
                return map("msg", "fail");
            }
            r.put("cflag", "1");
            Store.insert("trades", map("did", r.get("id"), "uid", r.get("uid"), "ctime", format("yyyy-MM-dd HH:mm", new Date())));
            return map("msg", "success");
        });
        AppServer.route("/my_gamdisplace_success.action", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : Store.find("trades", t -> eq(t, "uid", req.p("uid")))) {
                Map<String, Object> r = Store.first("listings", "id", t.get("did"));
                if (r != null) {
                    list.add(map("id", t.get("id"), "ddate", t.get("ctime"), "price", r.get("price"), "num",
                            goodsFollowers(r), "title", r.get("title"), "pics", r.get("pics")));
                }
            }
            return map("gamdisplace", list);
        });
        AppServer.route("/delete_gamdisplace_success.action",
                req -> map("msg", Store.delete("trades", t -> eq(t, "id", req.p("id"))) ? "success" : "fail"));
        AppServer.route("/ufpinsert.action", req -> map("follow", map("msg", follow("follow_people", req))));
        AppServer.route("/ufgsave.action", req -> map("goods", map("msg", follow("follow_goods", req))));
        AppServer.route("/ufpDelete.action", req -> map("UserFollowPeople", map("msg", unfollow("follow_people", req))));
        AppServer.route("/ufgdelete.action", req -> map("UserFollowgoods", map("msg", unfollow("follow_goods", req))));
        // people who follow me
        AppServer.route("/ufpfindByfolids.action", req -> {
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> f : page(req, Store.find("follow_people", f -> eq(f, "folid", req.p("uid"))))) {
                Map<String, Object> u = Store.first("users", "id", f.get("uid"));
                if (u != null) {
                    people.add(map("uid", u.get("id"), "pic", s(u, "pic"), "nicename", s(u, "nicename"), "sign", s(u, "sign")));
                }
            }
            return map("people", people);
        });
        // people I follow
        AppServer.route("/ufpselect.action", req -> {
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> f : page(req, Store.find("follow_people", f -> eq(f, "uid", req.p("uid"))))) {
                Map<String, Object> u = Store.first("users", "id", f.get("folid"));
                if (u != null) {
                    people.add(map("id", u.get("id"), "pic", s(u, "pic"), "nicename", s(u, "nicename"), "sign", s(u, "sign")));
                }
            }
            return map("peopol", people);
        });
        // goods I follow
        AppServer.route("/ufgview.action", req -> {
            List<Object> goods = new ArrayList<>();
            for (Map<String, Object> f : page(req, Store.find("follow_goods", f -> eq(f, "uid", req.p("uid"))))) {
                Map<String, Object> r = Store.first("listings", "id", f.get("folid"));
                if (r != null) {
                    goods.add(map("id", r.get("id"), "uid", r.get("uid"), "ddate", r.get("ddate"), "title",
                            r.get("title"), "pics", r.get("pics"), "price", r.get("price")));
                }
            }
            return map("goods", goods);
        });
    }

    /** The listings still on offer. */
    public static List<Map<String, Object>> open() {
        return Store.find("listings", r -> "0".equals(r.get("cflag")));
    }

    /** One grid cell as TczhActivity reads it, for the user uid. */
    public static Map<String, Object> listing(Map<String, Object> r, String uid) {
        return map("id", r.get("id"), "uid", r.get("uid"), "title", r.get("title"), "nicename",
                s(seller(r), "nicename"), "isgoods", followsGoods(uid, r.get("id")), "isfollow",
                Store.find("follow_people", f -> eq(f, "uid", uid) && eq(f, "folid", r.get("uid"))).isEmpty() ? "0" : "1",
                "pics", r.get("pics"));
    }

    /** The grid and the ticker of finished trades. */
    private static Map<String, Object> grid(AppServer.Req req, List<Map<String, Object>> rows) {
        Map<String, Object> out = cells(req, rows);
        List<Object> record = new ArrayList<>();
        for (Map<String, Object> t : Store.table("trades")) {
            record.add(map("tel", s(Store.first("users", "id", t.get("uid")), "tel"), "ctime", t.get("ctime")));
        }
        out.put("record", record);
        return out;
    }

    /** The rows start..start+size as grid cells. */
    private static Map<String, Object> cells(AppServer.Req req, List<Map<String, Object>> rows) {
        int start = Integer.parseInt(req.p("start").isEmpty() ? "0" : req.p("start"));
        int size = Integer.parseInt(req.p("size").isEmpty() ? "10" : req.p("size"));
        List<Object> displace = new ArrayList<>();
        for (int i = start; i < Math.min(rows.size(), start + size); i++) {
            displace.add(listing(rows.get(i), req.p("uid")));
        }
        return map("displace", displace);
    }

    /** Keeps the uploaded part "file" as a photo of listing id; "success" or "fail". */
    private static String addPhoto(AppServer.Req req, boolean first) {
        Map<String, Object> r = Store.first("listings", "id", req.p("id"));
        byte[] data = req.files.get("file");
        if (r == null || data == null) {
            return "fail";
        }
        String path = "/upload/displace/" + r.get("id") + "/" + req.fileNames.get("file");
        AppServer.FILES.put(path, data);
        String pics = first ? "" : s(r, "pics");
        r.put("pics", pics.isEmpty() ? path : pics + "#" + path);
        return "success";
    }

    private static String follow(String table, AppServer.Req req) {
        String uid = req.p("uid");
        String folid = req.p("folid");
        if (uid.isEmpty() || folid.isEmpty()) {
            return "fail";
        }
        if (Store.find(table, f -> eq(f, "uid", uid) && eq(f, "folid", folid)).isEmpty()) {
            Store.insert(table, map("uid", uid, "folid", folid));
        }
        return "success";
    }

    private static String unfollow(String table, AppServer.Req req) {
        return Store.delete(table, f -> eq(f, "uid", req.p("uid")) && eq(f, "folid", req.p("folid"))) ? "success" : "fail";
    }

    private static String followsGoods(String uid, Object id) {
        return Store.find("follow_goods", f -> eq(f, "uid", uid) && eq(f, "folid", id)).isEmpty() ? "0" : "1";
    }

    private static int goodsFollowers(Map<String, Object> r) {
        return Store.find("follow_goods", f -> eq(f, "folid", r.get("id"))).size();
    }

    private static Map<String, Object> seller(Map<String, Object> r) {
        Map<String, Object> u = Store.first("users", "id", r.get("uid"));
        return u == null ? map() : u;
    }

    /** Newest first. */
    private static List<Map<String, Object>> byTime(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "ddate") + " " + s(r, "dtime"))
                .thenComparing(r -> Long.parseLong(s(r, "id"))).reversed());
        return rows;
    }

    /** page rows a page, page number pagenum (from 1). */
    private static List<Map<String, Object>> page(AppServer.Req req, List<Map<String, Object>> rows) {
        int size = Integer.parseInt(req.p("page"));
        int from = Math.min(rows.size(), (Integer.parseInt(req.p("pagenum")) - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static boolean eq(Map<String, Object> row, String key, Object value) {
        return String.valueOf(value).equals(String.valueOf(row.get(key)));
    }

    private static String s(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
