/*
 * Part of the education-cloud stand-in (stubs/server): the IM module's file host (im.example:80).
 * Uploads go to /file-web/rest/file/upload?md5=<id> as multipart/form-data (field "file"); the file is
 * then served back at /<id>, where the client builds download URLs (NonTextUtils.requestFileUri). An image id
 * (<name>.<ext>) is also served scaled down as <name>_thumbnail.<ext> and <name>_middle.<ext>, the names the chat
 * shows (NonTextUtils.parseMDUri / parseHDUri).
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;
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
            int dot = id.lastIndexOf('.');
            if (dot > 0) {
                server.route("/" + id.substring(0, dot) + "_thumbnail" + id.substring(dot), download -> scaled(data, 120, id));
                server.route("/" + id.substring(0, dot) + "_middle" + id.substring(dot), download -> scaled(data, 480, id));
            }
            return EduCloudServer.reply(200, "success", id);
        });
    }

    /** The image scaled to fit max pixels (the bytes as they are when they are no image ImageIO reads). */
    private static byte[] scaled(byte[] data, int max, String name) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) {
                return data;
            }
            double f = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
            BufferedImage dst = new BufferedImage(Math.max(1, (int) (src.getWidth() * f)),
                    Math.max(1, (int) (src.getHeight() * f)), BufferedImage.TYPE_INT_RGB);
            dst.createGraphics().drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, name.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }
}
