/*
 * Stand-in for the education-cloud HTTP API and the IM file host, which can't be reached from here.
 * One in-memory server on port 80 of the address that the code's host names resolve to (stubs/hosts maps
 * them all to this machine). It dispatches on the path alone, whatever the host, and answers each call
 * from its own data. Each area registers its endpoints with route(...).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class EduCloudServer {

    /** One endpoint: returns the body to send (a String is sent as JSON text, a byte[] as it is). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public String host;
        public String contentType;
        public byte[] body;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Parts of a multipart body: name to bytes; file names in fileNames. */
        public final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An account of the education cloud. */
    public static class Account {
        public String uid;
        public String login;
        public String password;
        public String role;
        public String uname;
        public String sex = "1";
        public String school = "";
        public String grade = "";
        public String subject = "";
        public String intro = "";
        public String position = "";
        public String jobTitle = "";
        public String spaceName = "";
        public String avatar = "";
    }

    private static EduCloudServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private int nextUid = 1000;

    private EduCloudServer() throws IOException {
        InetAddress address = InetAddress.getByName("www.edu-portal.example");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        AccountApi.register(this);
        AppApi.register(this);
        FeedApi.register(this);
        PageApi.register(this);
        ResourceApi.register(this);
        PanApi.register(this);
        ProfileApi.register(this);
        ImFileHostApi.register(this);
        http.start();
    }

    /** Starts a new server, empty of data, in place of any that is running. */
    public static synchronized EduCloudServer start() throws IOException {
        stop();
        running = new EduCloudServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public synchronized Account addUser(String login, String password, String role, String uname) {
        Account account = new Account();
        account.uid = String.valueOf(++nextUid);
        account.login = login;
        account.password = password;
        account.role = role;
        account.uname = uname;
        accounts.put(login, account);
        return account;
    }

    public Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /** The answer shape that the app's parsers read: {status, msg, data}. */
    public static String reply(int status, String msg, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("msg", msg);
            json.put("data", data == null ? "" : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.body = readAll(exchange.getRequestBody());
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (request.contentType != null && request.contentType.startsWith("multipart/form-data")) {
            Multipart.parse(request);
        }
        Endpoint endpoint = routes.get(request.path);
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (endpoint == null) {
                code = 404;
                out = ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object body = endpoint.handle(request);
                if (body instanceof byte[]) {
                    out = (byte[]) body;
                    type = "application/octet-stream";
                } else {
                    out = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
