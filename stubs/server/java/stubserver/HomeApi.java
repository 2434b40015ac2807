// Part of the server stand-in (see AppServer): the home tab's banner ads and their click counts,
// the daily sign-in and its calendar, news with likes and comments.
// Tables: adverts (id = aid, pic, url, title, type "1" = opened in the browser, num = clicks),
// signs (uid, date yyyy-MM-dd), news (id, title, ndate, pic, url, flag, bnum = reads, znum = likes),
// news_ups (nid, uid), news_comments (nid, uid, content, ctime, znum). Ads and news are seed rows;
// the pictures and pages they name, and the seeded users' pictures, are seed files in
// stubs/server/files, served by path.
package stubserver;

import static stubserver.Store.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HomeApi {

    private static final int PAGE_SIZE = 10;

    static void register() {
        for (Map<String, Object> ad : Store.table("adverts")) {
            seedFile(String.valueOf(ad.get("pic")));
            seedFile(java.net.URI.create(String.valueOf(ad.get("url"))).getPath());
        }
        for (Map<String, Object> user : Store.table("users")) {
            seedFile("/" + user.get("pic"));
        }
        for (Map<String, Object> news : Store.table("news")) {
            seedFile("/" + news.get("pic"));
            seedFile("/" + news.get("url"));
        }
        AppServer.route("/adadvertviewApp.action", req -> {
            List<Object> ads = new ArrayList<>();
            for (Map<String, Object> ad : page(Store.table("adverts"), req.p("number"))) {
                ads.add(map("pic", ad.get("pic"), "url", ad.get("url"), "aid", ad.get("id"),
                        "title", ad.get("title"), "type", ad.get("type")));
            }
            return map("advert", ads);
        });
        AppServer.route("/advertupdateNum.action", req -> {
            Map<String, Object> ad = Store.first("adverts", "id", req.p("aid"));
            if (ad == null) {
                return map("msg", "fail");
            }
            ad.put("num", String.valueOf(Integer.parseInt(String.valueOf(ad.get("num"))) + 1));
            return map("msg", "success");
        });
        AppServer.route("/usersigndk.action", req -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (!Store.find("signs", r -> req.p("uid").equals(r.get("uid")) && today.equals(r.get("date"))).isEmpty()) {
                return map("sign", map("msg", "signed"));
            }
            Store.insert("signs", map("uid", req.p("uid"), "date", today));
            return map("sign", map("msg", "success"));
        });
        AppServer.route("/usersigndkview.action", req -> {
            String month = String.format("%s-%02d-", req.p("year"), Integer.parseInt(req.p("month")));
            List<String> days = new ArrayList<>();
            for (Map<String, Object> r : Store.find("signs", r -> req.p("uid").equals(r.get("uid"))
                    && String.valueOf(r.get("date")).startsWith(month))) {
                days.add(String.valueOf(Integer.parseInt(String.valueOf(r.get("date")).substring(8))));
            }
            return map("sign", map("sdate", String.join(",", days)));
        });
        AppServer.route("/msg_news_viewApp.action", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> n : page(Store.table("news"), req.p("number"))) {
                list.add(map("bnum", n.get("bnum"), "flag", n.get("flag"), "ndate", n.get("ndate"),
                        "pic", n.get("pic"), "title", n.get("title"), "id", n.get("id")));
            }
            return map("news", list);
        });
        AppServer.route("/msg_news_show.action", req -> {
            Map<String, Object> news = Store.first("news", "id", req.p("id"));
            if (news == null) {
                return map("msg", "fail");
            }
            news.put("bnum", String.valueOf(Integer.parseInt(String.valueOf(news.get("bnum"))) + 1));
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> c : Store.find("news_comments", r -> req.p("id").equals(r.get("nid")))) {
                Map<String, Object> user = Store.first("users", "id", c.get("uid"));
                comments.add(map("content", c.get("content"), "ctime", c.get("ctime"), "znum", c.get("znum"),
                        "nicename", user == null ? "" : user.get("nicename"), "pic", user == null ? "" : user.get("pic")));
            }
            return map("url", news.get("url"), "comment", comments, "znum", news.get("znum"));
        });
        AppServer.route("/msg_news_doUp.action", req -> {
            Map<String, Object> news = Store.first("news", "id", req.p("id"));
            if (news == null || !Store.find("news_ups",
                    r -> req.p("id").equals(r.get("nid")) && req.p("uid").equals(r.get("uid"))).isEmpty()) {
                return map("status", "fail");
            }
            Store.insert("news_ups", map("nid", req.p("id"), "uid", req.p("uid")));
            news.put("znum", String.valueOf(Integer.parseInt(String.valueOf(news.get("znum"))) + 1));
            return map("status", "success");
        });
        AppServer.route("/msg_news_comment_save.action", req -> {
            if (Store.first("news", "id", req.p("nid")) == null || req.p("content").isEmpty()) {
                return map("status", "fail");
            }
            Store.insert("news_comments", map("nid", req.p("nid"), "uid", req.p("uid"), "content", req.p("content"),
                    "ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "znum", "0"));
            return map("status", "success");
        });
    }

    /** Rows of page `number` (from 1). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String number) {
        int from = Math.min(rows.size(), (Integer.parseInt(number) - 1) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /** Serves a seed file of stubs/server/files (e.g. an ad's picture) under its path. */
    private static void seedFile(String path) {
        Path file = Paths.get(System.getProperty("stubs.dir", "stubs"), "server", "files", path);
        try {
            if (Files.isRegularFile(file)) {
                AppServer.FILES.put(path, Files.readAllBytes(file));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
