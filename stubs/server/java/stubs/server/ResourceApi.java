/*
 * Part of the education-cloud stand-in (stubs/server): the resource centre (resorceCenter/*). It keeps the
 * catalogue (phases, grades, subjects, books), the resources with their files, and the comments, scores and
 * cloud collections made on them (a collected resource's file is saved into the user's net disk), and serves
 * each resource's file and thumbnail under /resfiles/.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class ResourceApi {

    /** One entry of the catalogue: a phase, grade, subject or book; the codes it belongs under. */
    public static class Nav {
        public String code, name, phase, subject, grade;
    }

    public static class Resource {
        public String id, title, extension, description, phase = "", grade = "", subject = "", book = "";
        public byte[] file;
        public long utime = System.currentTimeMillis() / 1000;
        public int views;
        /** Whether resorceCenter/previewing has a converted preview of it. */
        public boolean convertible;
        /** Newest first: login, content, ctime (epoch seconds), comment id. */
        public final List<String[]> comments = new ArrayList<String[]>();
        public final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
        public final Set<String> collectedBy = new HashSet<String>();
    }

    private static final String FILES = "http://www.resources.example/resfiles/";

    public final List<Nav> phases = new ArrayList<Nav>();
    public final List<Nav> grades = new ArrayList<Nav>();
    public final List<Nav> subjects = new ArrayList<Nav>();
    public final List<Nav> books = new ArrayList<Nav>();
    public final Map<String, Resource> resources = new LinkedHashMap<String, Resource>();
    private final EduCloudServer server;
    private int nextComment = 1;

    private ResourceApi(EduCloudServer server) {
        this.server = server;
    }

    private static final Map<EduCloudServer, ResourceApi> BY_SERVER = new WeakHashMap<EduCloudServer, ResourceApi>();

    static ResourceApi register(final EduCloudServer server) {
        final ResourceApi api = new ResourceApi(server);
        BY_SERVER.put(server, api);
        server.route("/resorceCenter/getResourceCount", r -> new JSONObject().put("total", api.resources.size()).toString());
        server.route("/resorceCenter/keySearch", api::keySearch);
        server.route("/resorceCenter/initNavs", api::initNavs);
        server.route("/resorceCenter/getGradeTreeList", r -> {
            JSONArray out = new JSONArray();
            for (Nav g : api.grades) {
                if (r.param("phase").isEmpty() || r.param("phase").equals(g.phase)) {
                    out.put(new JSONObject().put("code", g.code).put("name", g.name));
                }
            }
            return out.toString();
        });
        server.route("/resorceCenter/preview", api::preview);
        server.route("/resorceCenter/getComment", api::getComment);
        server.route("/resorceCenter/comment", r -> {
            Resource res = api.resources.get(r.param("resId"));
            if (res == null || r.param("loginName").isEmpty()) {
                return EduCloudServer.reply(0, "评论失败", "");
            }
            synchronized (res) {
                res.comments.add(0, new String[]{r.param("loginName"), r.param("content"),
                        String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(api.nextComment++)});
            }
            return EduCloudServer.reply(1, "评论成功", "");
        });
        server.route("/resorceCenter/addScore", r -> {
            Resource res = api.resources.get(r.param("resId"));
            int score = Integer.parseInt(r.param("score"));
            if (res == null || score < 1 || score > 5) {
                return EduCloudServer.reply(0, "评分失败", "");
            }
            synchronized (res) {
                if (res.scores.containsKey(r.param("loginName"))) {
                    return EduCloudServer.reply(0, "已评分该资源", "");
                }
                res.scores.put(r.param("loginName"), score);
            }
            return EduCloudServer.reply(1, "评分成功", "");
        });
        server.route("/resorceCenter/collect", r -> {
            Resource res = api.resources.get(r.param("resId"));
            JSONObject out = new JSONObject();
            if (res == null || r.param("loginName").isEmpty()) {
                return out.put("status", 500).put("message", "收藏失败").toString();
            }
            boolean added = res.collectedBy.add(r.param("loginName"));
            EduCloudServer.Account who = server.accounts.get(r.param("loginName"));
            if (added && who != null) {
                PanApi.of(server).addFile(PanApi.of(server).root(who.uid), res.title + "." + res.extension, res.file);
            }
            return out.put("status", added ? 200 : 201).put("message", added ? "已收藏" : "该资源已收藏").toString();
        });
        server.route("/resorceCenter/previewing", r -> {
            Resource res = api.resources.get(r.param("resId"));
            String url = res != null && res.convertible ? FILES + res.id + "_preview.html" : "";
            return new JSONObject().put("url", url).toString();
        });
        return api;
    }

    /** The stand-in's resource centre, for seeding data. */
    public static ResourceApi of(EduCloudServer server) {
        return BY_SERVER.get(server);
    }

    public Nav phase(String code, String name) {
        return nav(phases, code, name, "", "", "");
    }

    public Nav grade(String code, String name, String phase) {
        return nav(grades, code, name, phase, "", "");
    }

    public Nav subject(String code, String name, String phase) {
        return nav(subjects, code, name, phase, "", "");
    }

    public Nav book(String code, String name, String phase, String subject, String grade) {
        return nav(books, code, name, phase, subject, grade);
    }

    private static Nav nav(List<Nav> list, String code, String name, String phase, String subject, String grade) {
        Nav nav = new Nav();
        nav.code = code;
        nav.name = name;
        nav.phase = phase;
        nav.subject = subject;
        nav.grade = grade;
        list.add(nav);
        return nav;
    }

    /** Adds a resource whose file holds the given bytes; it is served with a thumbnail under /resfiles/. */
    public Resource add(String id, String title, String extension, String description, byte[] file) {
        final Resource res = new Resource();
        res.id = id;
        res.title = title;
        res.extension = extension;
        res.description = description;
        res.file = file;
        resources.put(id, res);
        server.route("/resfiles/" + id + "." + extension, r -> res.file);
        server.route("/resfiles/" + id + "_thumb.png", r -> thumbnail());
        server.route("/resfiles/" + id + "_preview.html", r -> ("<html><body>" + res.title + "</body></html>").getBytes("UTF-8"));
        return res;
    }

    private static byte[] thumbnail() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x33, 0x66, 0xcc));
        g.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Object keySearch(EduCloudServer.Request r) throws Exception {
        List<Resource> found = new ArrayList<Resource>();
        String book = r.params.containsKey("b") ? r.param("b") : r.param("book");
        for (Resource res : resources.values()) {
            if ((res.title.contains(r.param("keywords")) || res.description.contains(r.param("keywords")))
                    && matches(r.param("phase"), res.phase) && matches(r.param("grade"), res.grade)
                    && matches(r.param("subject"), res.subject) && matches(book, res.book)) {
                found.add(res);
            }
        }
        int limit = Integer.parseInt(r.param("limit"));
        int from = (Integer.parseInt(r.param("page")) - 1) * limit;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + limit); i++) {
            Resource res = found.get(i);
            data.put(new JSONObject().put("nametitle", res.title).put("vendorResId", res.id)
                    .put("utime", String.valueOf(res.utime)).put("extension", res.extension).put("vcount", res.views)
                    .put("thumbUrl", FILES + res.id + "_thumb.png").put("fileurl", FILES + res.id + "." + res.extension)
                    .put("desc", res.description).put("commentscore", score(res)));
        }
        return new JSONObject().put("data", data).toString();
    }

    private static boolean matches(String asked, String value) {
        return asked.isEmpty() || asked.equals(value);
    }

    /** The average rating on a scale of 100 (the app shows it as score / 20 stars). */
    private static int score(Resource res) {
        synchronized (res) {
            if (res.scores.isEmpty()) {
                return 0;
            }
            int sum = 0;
            for (int s : res.scores.values()) {
                sum += s;
            }
            return sum * 20 / res.scores.size();
        }
    }

    private Object initNavs(EduCloudServer.Request r) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray ph = new JSONArray();
        for (Nav n : phases) {
            ph.put(new JSONObject().put("phaseCode", n.code).put("phaseName", n.name));
        }
        JSONArray sub = new JSONArray();
        for (Nav n : subjects) {
            if (matches(r.param("ph"), n.phase)) {
                sub.put(new JSONObject().put("subCode", n.code).put("subName", n.name));
            }
        }
        JSONArray bk = new JSONArray();
        for (Nav n : books) {
            if (matches(r.param("ph"), n.phase) && matches(r.param("s"), n.subject) && matches(r.param("grade"), n.grade)) {
                bk.put(new JSONObject().put("bookCode", n.code).put("bookName", n.name));
            }
        }
        return out.put("phases", ph).put("subjects", sub).put("publishers", new JSONArray()).put("books", bk).toString();
    }

    private Object preview(EduCloudServer.Request r) throws Exception {
        Resource res = resources.get(r.param("resId"));
        if (res == null) {
            return EduCloudServer.reply(404, "资源不存在", "");
        }
        res.views++;
        String login = r.param("loginName");
        String url = FILES + res.id + "." + res.extension;
        JSONObject statistics = new JSONObject().put("viewcount", res.views).put("score", score(res))
                .put("commentcount", res.comments.size());
        JSONObject json = new JSONObject().put("title", res.title).put("id", res.id)
                .put("lastmodify", String.valueOf(res.utime)).put("extension", res.extension)
                .put("thumburl", FILES + res.id + "_thumb.png").put("description", res.description)
                .put("previewurl", "img".equals(type(res.extension)) ? url : "").put("fileurl", url)
                .put("length", res.file.length).put("statistics", statistics);
        Integer mine = res.scores.get(login);
        JSONObject data = new JSONObject().put("isCollect", res.collectedBy.contains(login)).put("res", json)
                .put("prop", new JSONObject().put("size", String.format("%.1fKB", res.file.length / 1024.0)))
                .put("scoreInfo", new JSONObject().put("score", mine == null ? 0 : mine));
        return new JSONObject().put("data", data).toString();
    }

    private static String type(String extension) {
        return extension.matches("(?i)jpg|jpeg|png|gif|bmp") ? "img" : "";
    }

    private Object getComment(EduCloudServer.Request r) throws Exception {
        Resource res = resources.get(r.param("resId"));
        JSONArray list = new JSONArray();
        int total = 0;
        if (res != null) {
            synchronized (res) {
                total = res.comments.size();
                int limit = Integer.parseInt(r.param("limit"));
                int from = (Integer.parseInt(r.param("page")) - 1) * limit;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (int i = from; i < Math.min(total, from + limit); i++) {
                    String[] c = res.comments.get(i);
                    EduCloudServer.Account who = server.accounts.get(c[0]);
                    list.put(new JSONObject().put("comment_id", c[3]).put("content", c[1])
                            .put("ctime", format.format(new Date(Long.parseLong(c[2]) * 1000)))
                            .put("login", c[0]).put("uname", who == null ? c[0] : who.uname)
                            .put("uid", who == null ? "" : who.uid).put("avatar", who == null ? "" : who.avatar)
                            .put("to_comment_id", "0").put("rid", res.id));
                }
            }
        }
        return new JSONObject().put("commentCounts", String.valueOf(total)).put("commentLists", list).toString();
    }
}
