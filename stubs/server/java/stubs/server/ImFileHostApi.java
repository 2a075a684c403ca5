/*
 * Part of the education-cloud stand-in (stubs/server): the IM module's file host (im.example:80).
 * Uploads go to /file-web/rest/file/upload?md5=<id> as multipart/form-data (field "file"); the file is
 * then served back at /<id>, where the client builds download URLs (NonTextUtils.requestFileUri).
 */
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImFileHostApi {

    private static ImFileHostApi current;

    /** Stored files: id to bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /** The file host of the server started last. */
    public static ImFileHostApi of(EduCloudServer server) {
        return current;
    }

    static void register(final EduCloudServer server) {
        final ImFileHostApi api = new ImFileHostApi();
        current = api;
        server.route("/file-web/rest/file/upload", request -> {
            final String id = request.param("md5");
            byte[] data = request.parts.get("file");
            if (id.isEmpty() || data == null) {
                return EduCloudServer.reply(400, "no file", "");
            }
            api.files.put(id, data);
            server.route("/" + id, download -> api.files.get(id));
            return EduCloudServer.reply(200, "success", id);
        });
    }
}
