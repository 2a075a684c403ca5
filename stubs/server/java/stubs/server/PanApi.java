/*
 * Part of the education-cloud stand-in (stubs/server): the net disk (pan/*). Each user has a disk of his own
 * (a folder tree with files); shared disks have a creator and members. Uploads are stored, files are served
 * for download, and a file shared to the personal space joins the shared files of PageApi.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PanApi {

    /** A folder or a file. */
    public static class Node {
        public String fid;
        public String name;
        public boolean isDir;
        public Node parent;
        public String uploaderUid;
        public long modified;
        public byte[] bytes = new byte[0];
        public final List<Node> children = new ArrayList<Node>();
        Disk disk;
    }

    /** A disk: a user's own one (pid "") or a shared one. */
    public static class Disk {
        public String pid;
        public String crtId;
        public String name;
        public Node root;
        public final List<String> members = new ArrayList<String>();
    }

    private final EduCloudServer server;
    private final Map<String, Disk> ownDisks = new LinkedHashMap<String, Disk>();
    public final List<Disk> sharedDisks = new ArrayList<Disk>();
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    /** Files not yet placed by afterUpload: fid to node (with its target folder as parent). */
    private final Map<String, Node> pendingUploads = new LinkedHashMap<String, Node>();
    private int nextId = 5000;
    private long clock = 1450000000000L;

    private static PanApi current;

    private PanApi(EduCloudServer server) {
        this.server = server;
    }

    static void register(final EduCloudServer server) {
        final PanApi pan = new PanApi(server);
        current = pan;
        server.route("/pan/getSharedDisksByUid", request -> {
            JSONArray list = new JSONArray();
            for (Disk disk : pan.sharedDisks) {
                if (disk.members.contains(request.param("uid")) || disk.crtId.equals(request.param("uid"))) {
                    list.put(new JSONObject().put("pid", disk.pid).put("crtId", disk.crtId).put("panName", disk.name));
                }
            }
            return EduCloudServer.reply(200, "success", list);
        });
        server.route("/pan/getDirId", request -> {
            Disk disk = pan.disk(request.param("uid"), request.param("pid"));
            if (disk == null) {
                return EduCloudServer.reply(404, "网盘不存在", "");
            }
            return EduCloudServer.reply(200, "success", disk.root.fid);
        });
        server.route("/pan/getFileList", request -> pan.listing(request.param("uid"), request.param("pid"), request.param("did"), false));
        server.route("/pan/getDirList", request -> pan.listing(request.param("uid"), request.param("pid"), request.param("did"), true));
        server.route("/pan/createPanDir", request -> {
            Node parent = pan.node(request.param("uid"), request.param("pid"), request.param("parentId"));
            if (parent == null || !parent.isDir) {
                return EduCloudServer.reply(404, "目录不存在", "");
            }
            for (Node child : parent.children) {
                if (child.isDir && child.name.equals(request.param("name"))) {
                    return EduCloudServer.reply(409, "已存在同名文件夹", "");
                }
            }
            Node dir = pan.add(parent, request.param("name"), true, request.param("uid"), null);
            return EduCloudServer.reply(200, "success", dir.fid);
        });
        EduCloudServer.Endpoint rename = request -> {
            Node node = pan.node(request.param("uid"), request.param("pid"), request.param("fid"));
            if (node == null) {
                return EduCloudServer.reply(404, "文件不存在", "");
            }
            node.name = request.param("name");
            node.modified = pan.tick();
            return EduCloudServer.reply(200, "success", "");
        };
        server.route("/pan/renamePanDir", rename);
        server.route("/pan/updateFileName", rename);
        EduCloudServer.Endpoint delete = request -> {
            for (String fid : request.param("fids").split(",")) {
                Node node = pan.node(request.param("uid"), request.param("pid"), fid);
                if (node != null && node.parent != null) {
                    node.parent.children.remove(node);
                    pan.nodes.remove(fid);
                }
            }
            return EduCloudServer.reply(200, "success", "");
        };
        server.route("/pan/batchDeletDirs", delete);
        server.route("/pan/batchDeletFiles", delete);
        server.route("/pan/move", request -> {
            Node target = pan.node(request.param("uid"), request.param("pid"), request.param("targetId"));
            if (target == null || !target.isDir) {
                return EduCloudServer.reply(404, "目标目录不存在", "");
            }
            for (String fid : request.param("fids").split(",")) {
                Node node = pan.node(request.param("uid"), request.param("pid"), fid);
                if (node != null && node.parent != null) {
                    node.parent.children.remove(node);
                    node.parent = target;
                    target.children.add(node);
                }
            }
            return EduCloudServer.reply(200, "success", "");
        });
        server.route("/pan/getDowloadUrls", request -> {
            JSONArray urls = new JSONArray();
            for (String fid : request.param("fids").split(",")) {
                Node node = pan.node(request.param("uid"), request.param("pid"), fid);
                if (node == null || node.isDir) {
                    return EduCloudServer.reply(404, "文件不存在", "");
                }
                urls.put(new JSONObject().put("fid", fid).put("url", pan.downloadUrl(node)));
            }
            return EduCloudServer.reply(200, "success", urls);
        });
        server.route("/pan/download", request -> {
            Node node = pan.nodes.get(request.param("fid"));
            return node == null ? "" : node.bytes;
        });
        server.route("/pan/shareFile", request -> {
            Node node = pan.node(request.param("uid"), "", request.param("fid"));
            if (node == null) {
                return EduCloudServer.reply(404, "文件不存在", "");
            }
            int dot = node.name.lastIndexOf('.');
            PageApi.of(server).addShare(request.param("uid"), dot < 0 ? node.name : node.name.substring(0, dot),
                    dot < 0 ? "" : node.name.substring(dot + 1), node.bytes);
            return EduCloudServer.reply(200, "success", "");
        });
        server.route("/pan/shareFileUrl", request -> {
            Node node = pan.node(request.param("uid"), "", request.param("fid"));
            if (node == null) {
                return EduCloudServer.reply(404, "文件不存在", "");
            }
            return EduCloudServer.reply(200, "success", pan.downloadUrl(node));
        });
        server.route("/pan/search", request -> {
            Disk disk = pan.disk(request.param("uid"), request.param("pid"));
            if (disk == null) {
                return EduCloudServer.reply(404, "网盘不存在", "");
            }
            JSONArray found = new JSONArray();
            for (Node node : pan.nodes.values()) {
                if (node.disk == disk && node.parent != null && node.name.contains(request.param("name"))) {
                    found.put(pan.json(node));
                }
            }
            return EduCloudServer.reply(200, "success", found);
        });
        server.route("/pan/getBeforeInfo", request -> {
            synchronized (pan) {
                Node parent = pan.node(request.param("uid"), request.param("pid"), request.param("did"));
                if (parent == null || !parent.isDir) {
                    return EduCloudServer.reply(404, "目录不存在", "");
                }
                Node file = new Node();
                file.fid = String.valueOf(++pan.nextId);
                file.name = request.param("name");
                file.parent = parent;
                file.disk = parent.disk;
                file.uploaderUid = request.param("uid");
                pan.pendingUploads.put(file.fid, file);
                return EduCloudServer.reply(200, "success", new JSONObject().put("fid", file.fid)
                        .put("uploadUrl", "http://www.edu-portal.example/pan/upload?fid=" + file.fid));
            }
        });
        server.route("/pan/upload", request -> {
            synchronized (pan) {
                Node file = pan.pendingUploads.get(request.param("fid"));
                byte[] bytes = request.parts.get("file");
                if (file == null || bytes == null) {
                    return EduCloudServer.reply(400, "上传失败", "");
                }
                file.bytes = bytes;
                return EduCloudServer.reply(200, "success", "");
            }
        });
        server.route("/pan/afterUpload", request -> {
            synchronized (pan) {
                Node file = pan.pendingUploads.remove(request.param("fid"));
                if (file == null) {
                    return EduCloudServer.reply(404, "文件不存在", "");
                }
                file.modified = pan.tick();
                file.parent.children.add(file);
                pan.nodes.put(file.fid, file);
                return EduCloudServer.reply(200, "success", file.fid);
            }
        });
    }

    /** The net disk of the server last started. */
    public static PanApi of(EduCloudServer server) {
        return current;
    }

    /** The root of a user's own disk (made on first use). */
    public synchronized Node root(String uid) {
        Disk disk = ownDisks.get(uid);
        if (disk == null) {
            disk = new Disk();
            disk.pid = "";
            disk.crtId = uid;
            disk.name = "";
            disk.root = newNode("", true, uid, null);
            disk.root.disk = disk;
            ownDisks.put(uid, disk);
        }
        return disk.root;
    }

    /** A disk created by crtId and shared with the given members. */
    public synchronized Disk sharedDisk(String name, String crtId, String... members) {
        Disk disk = new Disk();
        disk.pid = String.valueOf(++nextId);
        disk.crtId = crtId;
        disk.name = name;
        disk.root = newNode(name, true, crtId, null);
        disk.root.disk = disk;
        for (String member : members) {
            disk.members.add(member);
        }
        sharedDisks.add(disk);
        return disk;
    }

    public synchronized Node addDir(Node parent, String name) {
        return add(parent, name, true, parent.uploaderUid, null);
    }

    public synchronized Node addFile(Node parent, String name, byte[] bytes) {
        return add(parent, name, false, parent.uploaderUid, bytes);
    }

    public synchronized Node child(Node parent, String name) {
        for (Node node : parent.children) {
            if (node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }

    private Node add(Node parent, String name, boolean isDir, String uploader, byte[] bytes) {
        Node node = newNode(name, isDir, uploader, parent);
        node.disk = parent.disk;
        if (bytes != null) {
            node.bytes = bytes;
        }
        parent.children.add(node);
        return node;
    }

    private Node newNode(String name, boolean isDir, String uploader, Node parent) {
        Node node = new Node();
        node.fid = String.valueOf(++nextId);
        node.name = name;
        node.isDir = isDir;
        node.parent = parent;
        node.uploaderUid = uploader;
        node.modified = tick();
        nodes.put(node.fid, node);
        return node;
    }

    private long tick() {
        clock += 60000L;
        return clock;
    }

    private Disk disk(String uid, String pid) {
        if (pid == null || pid.isEmpty() || "null".equals(pid)) {
            root(uid);
            return ownDisks.get(uid);
        }
        for (Disk disk : sharedDisks) {
            if (disk.pid.equals(pid) && (disk.members.contains(uid) || disk.crtId.equals(uid))) {
                return disk;
            }
        }
        return null;
    }

    /** A node of the disk the caller may use, or null. */
    private synchronized Node node(String uid, String pid, String fid) {
        Disk disk = disk(uid, pid);
        Node node = nodes.get(fid);
        return node != null && disk != null && node.disk == disk ? node : null;
    }

    private synchronized String listing(String uid, String pid, String did, boolean dirsOnly) throws Exception {
        Node dir = node(uid, pid, did);
        if (dir == null || !dir.isDir) {
            return EduCloudServer.reply(404, "目录不存在", "");
        }
        JSONArray list = new JSONArray();
        for (Node child : dir.children) {
            if (!dirsOnly || child.isDir) {
                list.put(json(child));
            }
        }
        return EduCloudServer.reply(200, "success", list);
    }

    private String downloadUrl(Node node) throws Exception {
        // 以文件名结尾, 应用按地址的后缀判断文件类型
        return "http://www.edu-portal.example/pan/download?fid=" + node.fid + "&name=" + java.net.URLEncoder.encode(node.name, "UTF-8");
    }

    private JSONObject json(Node node) throws Exception {
        JSONObject json = new JSONObject();
        json.put("fid", node.fid);
        json.put("name", node.name);
        json.put("isDir", node.isDir);
        json.put("parentId", node.parent == null ? "" : node.parent.fid);
        json.put("uploaderUid", node.uploaderUid);
        json.put("modifiedDate", node.modified);
        json.put("createTime", node.modified);
        json.put("size", node.bytes.length);
        if (!node.isDir) {
            int dot = node.name.lastIndexOf('.');
            json.put("extension", dot < 0 ? "" : node.name.substring(dot + 1));
            json.put("url", downloadUrl(node));
        }
        return json;
    }
}
