/*
 * Blocking GET helper: builds the full URL, reads the whole body as UTF-8, and returns "" on any
 * failure. Both connect and read time out after 15 seconds.
 */
package com.iflytek.utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的 HTTP 请求(在后台线程里调用)
 */
public class HttpRequest {

    /**
     * 发送 GET 请求
     *
     * @param url   地址
     * @param param 查询串, 形如 name1=value1&name2=value2
     * @return 响应内容(UTF-8), 出错时为 ""
     */
    public static String sendGet(String url, String param) {
        HttpURLConnection conn = null;
        try {
            // The separator depends on an existing query: "a?x=1" with "y=2" gives "a?x=1&y=2",
            // while "a" gives "a?y=2". The param string is appended as given, without encoding.
            String full = (param == null || param.length() == 0) ? url
                    : url + (url.contains("?") ? "&" : "?") + param;
            conn = (HttpURLConnection) new URL(full).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            // For a status of 400 or above, getInputStream throws, so such responses also end as
            // "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The connection is disconnected on both the success path and the error path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
