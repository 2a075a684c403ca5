/*
 * Part of the education-cloud stand-in (stubs/server): stands in for the application centre
 * (EduSNS/getAppList and the app downloads it names), the online Q&A service (onlineAnswer/*) and the
 * supervision statistics (Admin.RRTTrack/index.php and track/index.php, dispatched on their "a" parameter).
 * Every answer is built from the data kept here; a test seeds it through AppApi.of(server).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class AppApi {

    /** An app of the application centre; apk is what its download URL serves. */
    public static class App {
        public String name;
        public String pkg;
        public String cls;
        public byte[] apk;
    }

    public static class Question {
        public String qid;
        public String uid;
        public String title;
        public String content;
        public String tags;
        public String ctime;
        public boolean solved;
        public final List<Answer> answers = new ArrayList<Answer>();
    }

    public static class Answer {
        public String aid;
        public String uid;
        public String content;
        public String ctime;
        public boolean adopted;
    }

    private static final Map<EduCloudServer, AppApi> BY_SERVER = new WeakHashMap<EduCloudServer, AppApi>();

    private final EduCloudServer server;
    public final List<App> apps = new ArrayList<App>();
    public final List<Question> questions = new ArrayList<Question>();
    /** Resource contribution per city (getUGCCityData). */
    public final Map<String, Integer> contribution = new LinkedHashMap<String, Integer>();
    /** Resource downloads per city (getDownCountInArea). */
    public final Map<String, Integer> usage = new LinkedHashMap<String, Integer>();
    /** Resource use per subject (topList zysy). */
    public final Map<String, Integer> subjectUsage = new LinkedHashMap<String, Integer>();
    /** Space construction per city: {establish rate, active rate} in per cent (getMTeacher). */
    public final Map<String, double[]> spaces = new LinkedHashMap<String, double[]>();
    /** Device use per device type (getpreview). */
    public final Map<String, Integer> facility = new LinkedHashMap<String, Integer>();
    private int nextId = 100;

    private AppApi(EduCloudServer server) {
        this.server = server;
    }

    /** The data of the running server's application centre, Q&A and statistics. */
    public static AppApi of(EduCloudServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    public synchronized App addApp(String name, String pkg, String cls) {
        App app = new App();
        app.name = name;
        app.pkg = pkg;
        app.cls = cls;
        // The download serves these few text bytes built from the package name, not an Android
        // package archive.
        app.apk = ("apk of " + pkg).getBytes();
        apps.add(app);
        return app;
    }

    public synchronized Question addQuestion(String uid, String title, String content) {
        Question question = new Question();
        question.qid = String.valueOf(++nextId);
        question.uid = uid;
        question.title = title;
        question.content = content;
        question.tags = "";
        question.ctime = now();
        questions.add(question);
        return question;
    }

    public synchronized Answer addAnswer(Question question, String uid, String content) {
        Answer answer = new Answer();
        answer.aid = String.valueOf(++nextId);
        answer.uid = uid;
        answer.content = content;
        answer.ctime = now();
        question.answers.add(answer);
        return answer;
    }

    static void register(final EduCloudServer server) {
        final AppApi api = new AppApi(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, api);
        }
        server.route("/EduSNS/getAppList", request -> api.appList());
        server.route("/EduSNS/downloadApp", request -> api.find(request.param("pkg")).apk);
        // The pkg parameter is not read here: every app gets the same plain 48×48 single-colour
        // PNG that icon() draws, not an icon of its own.
        server.route("/EduSNS/appIcon", request -> icon());
        server.route("/onlineAnswer/getAllQuestionList", request -> api.questionList());
        server.route("/onlineAnswer/getQuestionById", request -> api.questionDetail(request.param("qid")));
        server.route("/onlineAnswer/getQuestionListByUid", request -> api.myAnswers(request.param("uid")));
        server.route("/onlineAnswer/answer", request -> api.answer(request));
        server.route("/onlineAnswer/adoptAnswer", request -> api.adopt(request));
        server.route("/onlineAnswer/deleteAnswerByAid", request -> api.delete(request.param("aid")));
        server.route("/onlineAnswer/publishQuestion", request -> api.publish(request));
        server.route("/Admin.RRTTrack/index.php", request -> api.statistics(request.param("a")));
        server.route("/track/index.php", request -> api.statistics(request.param("a")));
    }

    // ---------------------------------------------------------------- application centre

    private synchronized String appList() throws Exception {
        JSONArray array = new JSONArray();
        for (App app : apps) {
            JSONObject jo = new JSONObject();
            jo.put("app_name", app.name);
            jo.put("app_icon", "http://www.edu-cloud.example/EduSNS/appIcon?pkg=" + app.pkg);
            jo.put("compPKG", app.pkg);
            jo.put("compCLS", app.cls);
            jo.put("download_url", "http://www.edu-cloud.example/EduSNS/downloadApp?pkg=" + app.pkg);
            array.put(jo);
        }
        return array.toString();
    }

    private synchronized App find(String pkg) {
        for (App app : apps) {
            if (app.pkg.equals(pkg)) {
                return app;
            }
        }
        throw new IllegalArgumentException("no app " + pkg);
    }

    private static byte[] icon() throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- online Q&A

    private synchronized String questionList() throws Exception {
        JSONArray array = new JSONArray();
        for (int i = questions.size() - 1; i >= 0; i--) {
            array.put(questionJson(questions.get(i)));
        }
        return ok(array);
    }

    private synchronized String questionDetail(String qid) throws Exception {
        Question question = question(qid);
        if (question == null) {
            return status("404");
        }
        JSONObject jo = questionJson(question);
        JSONArray answers = new JSONArray();
        for (Answer answer : question.answers) {
            EduCloudServer.Account author = server.byUid(answer.uid);
            JSONObject ja = new JSONObject();
            ja.put("aid", answer.aid);
            ja.put("uid", answer.uid);
            ja.put("uname", author == null ? "" : author.uname);
            ja.put("avatar", author == null ? "" : author.avatar);
            ja.put("content", answer.content);
            ja.put("ctime", answer.ctime);
            ja.put("adopted", answer.adopted ? 1 : 0);
            answers.put(ja);
        }
        jo.put("answers", answers);
        return ok(jo);
    }

    /** The questions that the user answered, each with the user's answer. */
    private synchronized String myAnswers(String uid) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = questions.size() - 1; i >= 0; i--) {
            Question question = questions.get(i);
            for (Answer answer : question.answers) {
                if (answer.uid.equals(uid)) {
                    JSONObject jo = new JSONObject();
                    jo.put("qid", question.qid);
                    jo.put("title", question.title);
                    jo.put("content", answer.content);
                    jo.put("ctime", answer.ctime);
                    array.put(jo);
                }
            }
        }
        return ok(array);
    }

    private synchronized String answer(EduCloudServer.Request request) {
        Question question = question(request.param("qid"));
        if (question == null || request.param("content").isEmpty() || server.byUid(request.param("uid")) == null) {
            return status("400");
        }
        addAnswer(question, request.param("uid"), request.param("content"));
        return status("200");
    }

    /** Only the asker adopts, one answer per question. */
    private synchronized String adopt(EduCloudServer.Request request) {
        Question question = question(request.param("qid"));
        if (question == null || question.solved || !question.uid.equals(request.param("uid"))) {
            return status("400");
        }
        for (Answer answer : question.answers) {
            if (answer.aid.equals(request.param("ansid"))) {
                answer.adopted = true;
                question.solved = true;
                return status("200");
            }
        }
        return status("404");
    }

    private synchronized String delete(String aid) {
        for (Question question : questions) {
            for (Answer answer : question.answers) {
                if (answer.aid.equals(aid)) {
                    question.answers.remove(answer);
                    return status("1");
                }
            }
        }
        return status("0");
    }

    private synchronized String publish(EduCloudServer.Request request) {
        if (server.byUid(request.param("uid")) == null || request.param("title").trim().isEmpty()) {
            return status("400");
        }
        Question question = addQuestion(request.param("uid"), request.param("title"), request.param("content"));
        question.tags = request.param("tag_ids");
        return status("200");
    }

    private JSONObject questionJson(Question question) throws Exception {
        EduCloudServer.Account asker = server.byUid(question.uid);
        JSONObject jo = new JSONObject();
        jo.put("qid", question.qid);
        jo.put("uid", question.uid);
        jo.put("uname", asker == null ? "" : asker.uname);
        jo.put("title", question.title);
        jo.put("content", question.content);
        jo.put("tags", question.tags);
        jo.put("ctime", question.ctime);
        jo.put("state", question.solved ? 1 : 0);
        jo.put("answer_count", question.answers.size());
        return jo;
    }

    private Question question(String qid) {
        for (Question question : questions) {
            if (question.qid.equals(qid)) {
                return question;
            }
        }
        return null;
    }

    private static String ok(Object data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("status", "200");
        json.put("data", data);
        return json.toString();
    }

    private static String status(String status) {
        return "{\"status\":\"" + status + "\"}";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // ---------------------------------------------------------------- statistics

    private synchronized String statistics(String action) throws Exception {
        if ("getUGCCityData".equals(action)) {
            return rows(contribution, "city").toString();
        } else if ("getDownCountInArea".equals(action)) {
            return rows(usage, "city").toString();
        } else if ("getpreview".equals(action)) {
            return rows(facility, "type").toString();
        } else if ("getMTeacher".equals(action)) {
            JSONArray cat = new JSONArray();
            JSONArray data = new JSONArray();
            JSONArray online = new JSONArray();
            for (Map.Entry<String, double[]> e : spaces.entrySet()) {
                cat.put(e.getKey());
                data.put(e.getValue()[0]);
                online.put(e.getValue()[1]);
            }
            return new JSONObject().put("cat", cat).put("data", data).put("online", online).toString();
        } else if ("topList".equals(action)) {
            JSONObject top = new JSONObject();
            top.put("zygx", rows(sorted(contribution), "city"));
            top.put("zysy", rows(sorted(subjectUsage), "subject"));
            top.put("sbsy", rows(sorted(facility), "type"));
            List<Map.Entry<String, double[]>> built = new ArrayList<Map.Entry<String, double[]>>(spaces.entrySet());
            Collections.sort(built, new Comparator<Map.Entry<String, double[]>>() {
                @Override
                public int compare(Map.Entry<String, double[]> a, Map.Entry<String, double[]> b) {
                    return Double.compare(b.getValue()[0], a.getValue()[0]);
                }
            });
            JSONArray kjks = new JSONArray();
            for (Map.Entry<String, double[]> e : built) {
                kjks.put(e.getKey());
            }
            top.put("kjks", kjks);
            return top.toString();
        }
        throw new IllegalArgumentException("no statistics " + action);
    }

    private static JSONArray rows(Map<String, Integer> counts, String key) throws Exception {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            array.put(new JSONObject().put(key, e.getKey()).put("num", String.valueOf(e.getValue())));
        }
        return array;
    }

    private static Map<String, Integer> sorted(Map<String, Integer> counts) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        Map<String, Integer> out = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> e : entries) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }
}
