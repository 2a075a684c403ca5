/*
 * Part of the education-cloud stand-in (stubs/server): the profile and settings calls of the "me" tab.
 * Saving profile fields, the avatar upload, the password change, the subject/grade lists and the
 * version check of the settings screen. Each call changes or reads the EduCloudServer.Account that
 * the login returns.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ProfileApi {

    private static final Map<EduCloudServer, ProfileApi> byServer = new WeakHashMap<EduCloudServer, ProfileApi>();

    /** Subjects and grades the lists offer: code to name. */
    public final Map<String, String> subjects = new LinkedHashMap<String, String>();
    public final Map<String, String> grades = new LinkedHashMap<String, String>();

    /** The version the update check announces; the same code as the manifest's means "no update". */
    public int versionCode = 1;
    public String versionName = "1.0";
    public int mustUpdate = 0;
    public String description = "";
    /** The package the announced version's Url downloads. */
    public byte[] apk = new byte[0];

    /** The last avatar uploaded, as the server received it. */
    public byte[] avatar;

    private int avatars;

    public static ProfileApi of(EduCloudServer server) {
        synchronized (byServer) {
            return byServer.get(server);
        }
    }

    static void register(final EduCloudServer server) {
        final ProfileApi api = new ProfileApi();
        synchronized (byServer) {
            byServer.put(server, api);
        }
        api.subjects.put("01", "语文");
        api.subjects.put("02", "数学");
        api.subjects.put("03", "英语");
        api.grades.put("1", "一年级");
        api.grades.put("2", "二年级");
        api.grades.put("7", "七年级");

        // 保存个人资料: uid 加上要改的字段 (sex / space_name / user_position / user_title / intro / subject + grade)
        server.route("/EduSNS/doSaveProfile", request -> {
            EduCloudServer.Account account = server.byUid(request.param("uid"));
            JSONObject json = new JSONObject();
            if (account == null) {
                return json.put("status", false).put("msg", "用户不存在").toString();
            }
            Map<String, String> p = request.params;
            if (p.containsKey("subject") && !api.subjects.containsKey(p.get("subject"))
                    || p.containsKey("grade") && !api.grades.containsKey(p.get("grade"))) {
                return json.put("status", false).put("msg", "学科或年级不存在").toString();
            }
            if (p.containsKey("sex")) account.sex = p.get("sex");
            if (p.containsKey("space_name")) account.spaceName = p.get("space_name");
            if (p.containsKey("user_position")) account.position = p.get("user_position");
            if (p.containsKey("user_title")) account.jobTitle = p.get("user_title");
            if (p.containsKey("intro")) account.intro = p.get("intro");
            if (p.containsKey("subject")) account.subject = api.subjects.get(p.get("subject"));
            if (p.containsKey("grade")) account.grade = api.grades.get(p.get("grade"));
            return json.put("status", true).put("msg", "").toString();
        });

        server.route("/EduSNS/getGradeSubjectList", request -> {
            return new JSONObject().put("subjects", list(api.subjects)).put("grades", list(api.grades)).toString();
        });

        // 上传头像: multipart, uid 和图片文件; 回复 data.middle 为新头像的地址
        server.route("/EduSNS/doSaveAvatar", request -> {
            EduCloudServer.Account account = server.byUid(request.param("uid"));
            byte[] image = null;
            for (String name : request.fileNames.keySet()) {
                image = request.parts.get(name);
            }
            if (account == null || image == null || image.length == 0) {
                return new JSONObject().put("status", 0).put("msg", "上传失败").toString();
            }
            final byte[] stored = image;
            String path = "/data/upload/avatar/" + account.uid + "_" + (++api.avatars) + ".jpg";
            server.route(path, r -> stored);
            api.avatar = stored;
            account.avatar = "http://sns.example" + path;
            return new JSONObject().put("status", 1)
                    .put("data", new JSONObject().put("middle", account.avatar)).toString();
        });

        // 修改密码: mid, oldpassword, password, repassword
        server.route("/EduSNS/doModifyPassword", request -> {
            EduCloudServer.Account account = server.byUid(request.param("mid"));
            JSONObject json = new JSONObject();
            if (account == null || !account.password.equals(request.param("oldpassword"))) {
                return json.put("status", false).put("message", "原密码错误").toString();
            }
            if (!request.param("password").equals(request.param("repassword"))) {
                return json.put("status", false).put("message", "两次输入的密码不一致").toString();
            }
            account.password = request.param("password");
            return json.put("status", true).put("message", "修改成功").toString();
        });

        // 版本检查 (设置页面与 update.VersionUpdateImpl 读同样的字段)
        server.route("/configure/getVersion", request -> {
            return new JSONObject().put("Description", api.description)
                    .put("Url", "http://updates.example/configure/EduCloudClient.apk")
                    .put("MustUpdate", api.mustUpdate).put("VersionName", api.versionName)
                    .put("VersionCode", api.versionCode).toString();
        });
        server.route("/configure/EduCloudClient.apk", request -> api.apk);
    }

    private static JSONArray list(Map<String, String> items) throws Exception {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> item : items.entrySet()) {
            array.put(new JSONObject().put("name", item.getValue()).put("code", item.getKey()));
        }
        return array;
    }
}
