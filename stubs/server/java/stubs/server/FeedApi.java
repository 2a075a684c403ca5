/*
 * Part of the education-cloud stand-in (stubs/server): the SNS feed ("动态") — feed lists, posting with
 * photo uploads, likes, comments, forwarding, follows and the user-space counts. Answers from its own data.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FeedApi {

    public static class Feed {
        public int id;
        public String uid;
        public String content;
        public long time;
        public List<Integer> attachIds = new ArrayList<Integer>();
        public Set<String> diggUids = new LinkedHashSet<String>();
        public Feed source;
    }

    public static class Comment {
        public int id;
        public String uid;
        public String toUid;
        public String content;
        public long time;
    }

    private static final Map<EduCloudServer, FeedApi> APIS = new WeakHashMap<EduCloudServer, FeedApi>();

    private final EduCloudServer server;
    public final List<Feed> feeds = Collections.synchronizedList(new ArrayList<Feed>());
    /** "table/rowId" to its comments (table "feed" for feeds). */
    public final Map<String, List<Comment>> comments = new java.util.concurrent.ConcurrentHashMap<String, List<Comment>>();
    /** Each pair {uid, fid}: uid follows fid. */
    public final List<String[]> follows = Collections.synchronizedList(new ArrayList<String[]>());
    /** Uploaded photos: attach id to its bytes and file name. */
    public final List<byte[]> attachData = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<String> attachNames = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 100;

    private FeedApi(EduCloudServer server) {
        this.server = server;
    }

    public static synchronized FeedApi of(EduCloudServer server) {
        return APIS.get(server);
    }

    static FeedApi register(final EduCloudServer server) {
        final FeedApi api = new FeedApi(server);
        synchronized (FeedApi.class) {
            APIS.put(server, api);
        }
        server.route("/EduSNS/getUserInfo", r -> api.space(r.param("uid")).toString());
        server.route("/EduSNS/getFeedList", r -> api.feedList(api.timeline(r.param("cyUid")), r));
        server.route("/EduSNS/getSelfFeedList", r -> {
            String uid = r.param("uid");
            EduCloudServer.Account byLogin = server.accounts.get(r.param("login"));
            if (uid.isEmpty() && byLogin != null) {
                uid = byLogin.uid;
            }
            return api.feedList(api.feedsOf(uid), r);
        });
        server.route("/EduSNS/save", r -> {
            byte[] data = r.parts.get("Filedata");
            if (data == null || data.length == 0) {
                return new JSONObject().put("status", 0).put("info", "上传失败").toString();
            }
            int id = api.addAttach(data, r.fileNames.get("Filedata"));
            return new JSONObject().put("status", 1).put("data", new JSONObject().put("attach_id", id)).toString();
        });
        server.route("/EduSNS/sendFeed", r -> {
            String body = r.param("body");
            List<Integer> ids = new ArrayList<Integer>();
            for (String id : r.param("attach_id").split("\\|")) {
                if (!id.isEmpty()) {
                    ids.add(Integer.valueOf(id));
                }
            }
            if (body.trim().isEmpty() && ids.isEmpty()) {
                return new JSONObject().put("status", 0).put("info", "内容不能为空").toString();
            }
            Feed feed = api.newFeed(r.param("uid"), body);
            feed.attachIds.addAll(ids);
            api.feeds.add(feed);
            return new JSONObject().put("status", 1).put("data", feed.id).toString();
        });
        server.route("/EduSNS/shareFeed", r -> {
            Feed source = api.feed(r.param("sid"));
            if (source == null) {
                return new JSONObject().put("status", 0).toString();
            }
            Feed feed = api.newFeed(r.param("mid"), r.param("body"));
            feed.source = source;
            api.feeds.add(feed);
            return new JSONObject().put("status", 1).toString();
        });
        server.route("/EduSNS/addDigg", r -> {
            Feed feed = api.feed(r.param("feed_id"));
            if (feed == null) {
                return new JSONObject().put("status", 0).toString();
            }
            feed.diggUids.add(r.param("mid"));
            return new JSONObject().put("status", 1).toString();
        });
        server.route("/EduSNS/addComment", r -> {
            String table = r.params.containsKey("table") ? r.param("table") : r.params.containsKey("table_name") ? r.param("table_name") : "feed";
            api.comment(table, r.param("row_id"), r.param("uid"), r.param("to_uid"), r.param("content"));
            return new JSONObject().put("status", 1).toString();
        });
        server.route("/EduSNS/getCommentList", r -> {
            JSONArray data = new JSONArray();
            for (Comment c : api.commentsOf(r.param("table"), r.param("rowId"))) {
                data.put(api.commentJson(c));
            }
            return new JSONObject().put("status", 1).put("data", data).toString();
        });
        server.route("/EduSNS/getFollower", r -> {
            JSONArray data = new JSONArray();
            String me = r.param("mid");
            for (String[] f : api.followPairs()) {
                if (f[1].equals(me)) {
                    data.put(api.followJson(f, f[0], me));
                }
            }
            return new JSONObject().put("status", true).put("data", data).toString();
        });
        server.route("/EduSNS/getMyFollowing", r -> {
            JSONArray data = new JSONArray();
            String me = r.param("mid");
            for (String[] f : api.followPairs()) {
                if (f[0].equals(me)) {
                    data.put(api.followJson(f, f[1], me));
                }
            }
            return new JSONObject().put("status", true).put("data", data).toString();
        });
        server.route("/EduSNS/doFollow", r -> {
            if (!api.isFollowing(r.param("uid"), r.param("fid"))) {
                api.follow(r.param("uid"), r.param("fid"));
            }
            return new JSONObject().put("status", true).put("message", "关注成功").toString();
        });
        server.route("/EduSNS/unFollow", r -> {
            synchronized (api.follows) {
                for (String[] f : new ArrayList<String[]>(api.follows)) {
                    if (f[0].equals(r.param("uid")) && f[1].equals(r.param("fid"))) {
                        api.follows.remove(f);
                    }
                }
            }
            return new JSONObject().put("status", true).put("message", "取消关注成功").toString();
        });
        return api;
    }

    // ---- Java calls for seeding data ----

    public void follow(String uid, String fid) {
        follows.add(new String[] {uid, fid});
    }

    public Feed post(String uid, String content) {
        Feed feed = newFeed(uid, content);
        feeds.add(feed);
        return feed;
    }

    /** A feed not yet in the list (complete it, then add it). */
    synchronized Feed newFeed(String uid, String content) {
        Feed feed = new Feed();
        feed.id = ++nextId;
        feed.uid = uid;
        feed.content = content;
        feed.time = System.currentTimeMillis() / 1000;
        return feed;
    }

    public synchronized Comment comment(String table, String rowId, String uid, String toUid, String content) {
        Comment c = new Comment();
        c.id = ++nextId;
        c.uid = uid;
        c.toUid = toUid;
        c.content = content;
        c.time = System.currentTimeMillis() / 1000;
        commentsOf(table, rowId).add(c);
        return c;
    }

    public synchronized int addAttach(byte[] data, String name) {
        attachData.add(data);
        attachNames.add(name == null ? "photo.jpg" : name);
        final int id = attachData.size();
        server.route("/data/upload/feed/" + id, r -> attachData.get(id - 1));
        return id;
    }

    public Feed feed(String id) {
        for (Feed feed : new ArrayList<Feed>(feeds)) {
            if (String.valueOf(feed.id).equals(id)) {
                return feed;
            }
        }
        return null;
    }

    public List<Comment> commentsOf(String table, String rowId) {
        String key = (table == null || table.isEmpty() ? "feed" : table) + "/" + rowId;
        List<Comment> list = comments.get(key);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<Comment>());
            comments.put(key, list);
        }
        return list;
    }

    // ---- answers ----

    private List<String[]> followPairs() {
        synchronized (follows) {
            return new ArrayList<String[]>(follows);
        }
    }

    private boolean isFollowing(String uid, String fid) {
        for (String[] f : followPairs()) {
            if (f[0].equals(uid) && f[1].equals(fid)) {
                return true;
            }
        }
        return false;
    }

    /** The user's own feeds and those of the users followed, newest first. */
    private List<Feed> timeline(String uid) {
        List<Feed> out = new ArrayList<Feed>();
        for (Feed feed : new ArrayList<Feed>(feeds)) {
            if (feed.uid.equals(uid) || isFollowing(uid, feed.uid)) {
                out.add(feed);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private List<Feed> feedsOf(String uid) {
        List<Feed> out = new ArrayList<Feed>();
        for (Feed feed : new ArrayList<Feed>(feeds)) {
            if (feed.uid.equals(uid)) {
                out.add(feed);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private String feedList(List<Feed> list, EduCloudServer.Request r) throws Exception {
        int limit = r.param("limit").isEmpty() ? 10 : Integer.parseInt(r.param("limit"));
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
            data.put(feedJson(list.get(i)));
        }
        return new JSONObject().put("statusCode", 1).put("data", data).toString();
    }

    private String uname(String uid) {
        EduCloudServer.Account account = server.byUid(uid);
        return account == null ? "" : account.uname;
    }

    private String avatar(String uid) {
        EduCloudServer.Account account = server.byUid(uid);
        return account == null ? "" : account.avatar;
    }

    private JSONObject feedJson(Feed feed) throws Exception {
        JSONObject json = new JSONObject();
        json.put("feed_id", String.valueOf(feed.id));
        json.put("uid", feed.uid);
        json.put("uname", uname(feed.uid));
        json.put("avatar_middle", avatar(feed.uid));
        json.put("publish_time", feed.time);
        json.put("feed_content", feed.content);
        json.put("type", feed.source != null ? "repost" : feed.attachIds.isEmpty() ? "post" : "postimage");
        json.put("is_repost", feed.source != null ? "1" : "0");
        List<Comment> list = commentsOf("feed", String.valueOf(feed.id));
        json.put("comment_count", String.valueOf(list.size()));
        json.put("comment_all_count", String.valueOf(list.size()));
        json.put("digg_count", String.valueOf(feed.diggUids.size()));
        JSONArray diggs = new JSONArray();
        for (String uid : feed.diggUids) {
            diggs.put(new JSONObject().put("uname", uname(uid)));
        }
        json.put("diggUsers", diggs);
        JSONArray commentList = new JSONArray();
        for (Comment c : list) {
            commentList.put(commentJson(c));
        }
        json.put("commentList", commentList);
        putAttach(json, feed);
        if (feed.source != null) {
            json.put("api_source", sourceJson(feed.source));
        }
        return json;
    }

    private JSONObject sourceJson(Feed feed) throws Exception {
        JSONObject json = new JSONObject();
        json.put("uname", uname(feed.uid));
        json.put("feed_content", feed.content);
        putAttach(json, feed);
        if (feed.source != null) {
            json.put("api_source", sourceJson(feed.source));
        }
        return json;
    }

    private void putAttach(JSONObject json, Feed feed) throws Exception {
        json.put("has_attach", feed.attachIds.isEmpty() ? "0" : "1");
        JSONArray attach = new JSONArray();
        for (int id : feed.attachIds) {
            String name = attachNames.get(id - 1);
            attach.put(new JSONObject().put("attach_id", String.valueOf(id)).put("attach_name", name)
                    .put("attach_url", "http://www.edu-portal.example/data/upload/feed/" + id)
                    .put("extension", name.substring(name.lastIndexOf('.') + 1))
                    .put("size", String.valueOf(attachData.get(id - 1).length)));
        }
        json.put("attach", attach);
    }

    private JSONObject commentJson(Comment c) throws Exception {
        return new JSONObject().put("uid", c.uid).put("to_uid", c.toUid).put("content", c.content)
                .put("ctime", c.time).put("comment_id", String.valueOf(c.id))
                .put("user_info", new JSONObject().put("uname", uname(c.uid)).put("avatar_middle", avatar(c.uid)));
    }

    private JSONObject followJson(String[] pair, String other, String me) throws Exception {
        EduCloudServer.Account account = server.byUid(other);
        return new JSONObject().put("uid", pair[0]).put("fid", pair[1]).put("uname", uname(other))
                .put("school", account == null ? "" : account.school).put("avatar_middle", avatar(other))
                .put("follow_state", new JSONObject().put("following", isFollowing(me, other) ? 1 : 0)
                        .put("follower", isFollowing(other, me) ? 1 : 0));
    }

    private JSONObject space(String uid) throws Exception {
        EduCloudServer.Account account = server.byUid(uid);
        if (account == null) {
            return new JSONObject().put("statusCode", -1);
        }
        int followers = 0, following = 0;
        for (String[] f : followPairs()) {
            followers += f[1].equals(uid) ? 1 : 0;
            following += f[0].equals(uid) ? 1 : 0;
        }
        return new JSONObject().put("statusCode", 1).put("uid", uid).put("login", account.login).put("uname", account.uname)
                .put("feed_count", feedsOf(uid).size())
                .put("follower_count", followers).put("following_count", following)
                .put("userCredit", 0).put("unread_information_total", 0).put("upload_yunpan_count", PageApi.of(server).sharesOf(uid).size()).put("share", 0)
                .put("avatar_original", account.avatar).put("avatar_big", account.avatar)
                .put("avatar_middle", account.avatar).put("avatar_small", account.avatar).put("avatar_tiny", account.avatar);
    }
}
