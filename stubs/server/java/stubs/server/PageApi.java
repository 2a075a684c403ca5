/*
 * Part of the education-cloud stand-in (stubs/server): a user's personal page — blog articles, the photo
 * album (with the photo files), the net-disk resources a user shares (detail, file download, share to the
 * feed, save to a net disk). Answers from its own data; feeds and comments live in FeedApi.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class PageApi {

    public static class Article {
        public int id;
        public String uid;
        public String title;
        public String content;
        public int readcount;
    }

    public static class Photo {
        public int id;
        public String uid;
        public String name;
        public String savepath;
        public byte[] data;
        public long time;
    }

    /** A net-disk file that its owner shares on the personal page. */
    public static class Share {
        public int id;
        public String uid;
        public String fid;
        public String name;
        public String extension;
        public byte[] data;
        public long createtime;
        public String sharetime;
    }

    private static final Map<EduCloudServer, PageApi> APIS = new WeakHashMap<EduCloudServer, PageApi>();

    private final EduCloudServer server;
    public final List<Article> articles = Collections.synchronizedList(new ArrayList<Article>());
    public final List<Photo> photos = Collections.synchronizedList(new ArrayList<Photo>());
    public final List<Share> shares = Collections.synchronizedList(new ArrayList<Share>());
    /** Each pair {uid, fid}: the file fid was saved to uid's net disk. */
    public final List<String[]> collected = Collections.synchronizedList(new ArrayList<String[]>());
    private int nextId = 500;

    private PageApi(EduCloudServer server) {
        this.server = server;
    }

    public static synchronized PageApi of(EduCloudServer server) {
        return APIS.get(server);
    }

    static PageApi register(final EduCloudServer server) {
        final PageApi api = new PageApi(server);
        synchronized (PageApi.class) {
            APIS.put(server, api);
        }
        server.route("/EduSNS/getUserBlogs", r -> {
            JSONArray data = new JSONArray();
            for (Article a : api.page(api.articlesOf(r.param("uid")), r)) {
                data.put(new JSONObject().put("id", String.valueOf(a.id)).put("uid", a.uid).put("title", a.title)
                        .put("content", a.content).put("readcount", String.valueOf(a.readcount)));
            }
            return new JSONObject().put("status", 1).put("data", data).toString();
        });
        server.route("/EduSNS/getUserPhotos", r -> {
            JSONArray data = new JSONArray();
            FeedApi feeds = FeedApi.of(server);
            for (Photo p : api.page(api.photosOf(r.param("uid")), r)) {
                data.put(new JSONObject().put("id", p.id).put("attachId", p.id).put("name", p.name)
                        .put("savepath", p.savepath).put("size", p.data.length).put("readCount", 0)
                        .put("cTime", String.valueOf(p.time))
                        .put("commentCount", feeds.commentsOf("photo", String.valueOf(p.id)).size()));
            }
            return data.toString();
        });
        server.route("/EduSNS/getUserShareListByLoginName", r -> {
            EduCloudServer.Account account = server.accounts.get(r.param("login"));
            JSONArray data = new JSONArray();
            for (Share s : api.page(api.sharesOf(account == null ? "" : account.uid), r)) {
                JSONObject info = new JSONObject().put("id", s.fid).put("resName", s.name).put("extension", s.extension)
                        .put("size", s.data.length).put("thumbnail", "").put("downloadpath", api.url(s));
                data.put(new JSONObject().put("id", s.id).put("uid", s.uid).put("resourceinfo", info.toString())
                        .put("sharetime", s.sharetime));
            }
            return new JSONObject().put("data", data).toString();
        });
        server.route("/pan/getFileByUidAndFid", r -> {
            Share s = api.share(r.param("uid"), r.param("fid"));
            if (s == null) {
                return "{}";
            }
            return new JSONObject().put("fid", s.fid).put("name", s.name).put("extension", s.extension)
                    .put("createtime", s.createtime).put("length", s.data.length).put("url", api.url(s))
                    .put("isCollect", api.isCollected(r.param("uid"), s.fid)).put("thumbnails", new JSONObject()).toString();
        });
        server.route("/EduSNS/sharePersonalResource", r -> {
            Share s = api.share(null, r.param("fid"));
            if (s == null || server.byUid(r.param("uid")) == null) {
                return new JSONObject().put("success", false).toString();
            }
            FeedApi.of(server).post(r.param("uid"), r.param("content") + "<br/>分享了资源：" + s.name + "." + s.extension);
            return new JSONObject().put("success", true).toString();
        });
        server.route("/resorceCenter/collectToNetDisk", r -> {
            boolean ok = server.byUid(r.param("uid")) != null;
            for (String fid : r.param("fileIds").split(",")) {
                ok = ok && api.share(null, fid) != null;
            }
            if (ok) {
                for (String fid : r.param("fileIds").split(",")) {
                    api.collected.add(new String[] {r.param("uid"), fid});
                    Share s = api.share(null, fid);
                    PanApi.of(server).addFile(PanApi.of(server).root(r.param("uid")), s.name + "." + s.extension, s.data);
                }
            }
            return new JSONObject().put("return", ok).toString();
        });
        return api;
    }

    // ---- Java calls for seeding data ----

    public synchronized Article addArticle(String uid, String title, String content) {
        Article a = new Article();
        a.id = ++nextId;
        a.uid = uid;
        a.title = title;
        a.content = content;
        articles.add(a);
        return a;
    }

    /** A photo in uid's album; its file is a small picture of the given colour. */
    public synchronized Photo addPhoto(String uid, String name, int rgb) throws Exception {
        final Photo p = new Photo();
        p.id = ++nextId;
        p.uid = uid;
        p.name = name;
        p.savepath = "photo/" + uid + "/" + p.id + ".png";
        p.data = png(rgb);
        p.time = System.currentTimeMillis() / 1000;
        photos.add(p);
        server.route("/App.EduSNS/Src/data/upload/" + p.savepath, r -> p.data);
        return p;
    }

    /** A net-disk file of uid that uid shares. */
    public synchronized Share addShare(String uid, String name, String extension, byte[] data) {
        final Share s = new Share();
        s.id = ++nextId;
        s.uid = uid;
        s.fid = "f" + s.id;
        s.name = name;
        s.extension = extension;
        s.data = data;
        s.createtime = System.currentTimeMillis();
        s.sharetime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(s.createtime));
        shares.add(s);
        server.route("/pan/download/" + s.fid, r -> s.data);
        return s;
    }

    public boolean isCollected(String uid, String fid) {
        synchronized (collected) {
            for (String[] c : collected) {
                if (c[0].equals(uid) && c[1].equals(fid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Share> sharesOf(String uid) {
        List<Share> out = new ArrayList<Share>();
        for (Share s : new ArrayList<Share>(shares)) {
            if (s.uid.equals(uid)) {
                out.add(s);
            }
        }
        return out;
    }

    // ---- answers ----

    private List<Article> articlesOf(String uid) {
        List<Article> out = new ArrayList<Article>();
        for (Article a : new ArrayList<Article>(articles)) {
            if (a.uid.equals(uid)) {
                out.add(a);
            }
        }
        return out;
    }

    private List<Photo> photosOf(String uid) {
        List<Photo> out = new ArrayList<Photo>();
        for (Photo p : new ArrayList<Photo>(photos)) {
            if (p.uid.equals(uid)) {
                out.add(p);
            }
        }
        return out;
    }

    private Share share(String uid, String fid) {
        for (Share s : new ArrayList<Share>(shares)) {
            if (s.fid.equals(fid) && (uid == null || s.uid.equals(uid))) {
                return s;
            }
        }
        return null;
    }

    private String url(Share s) {
        return "http://www.edu-cloud.example/pan/download/" + s.fid;
    }

    private <T> List<T> page(List<T> list, EduCloudServer.Request r) {
        int limit = r.param("limit").isEmpty() ? 10 : Integer.parseInt(r.param("limit"));
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
        int from = Math.min(list.size(), (page - 1) * limit);
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
