/*
 * Static helpers with no shared state: reading an image's EXIF rotation, checking for an active
 * network, and a blocking multipart avatar upload. The upload opens its own HttpURLConnection and
 * returns the response body or "" on failure.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /**
     * 读取图片 EXIF 里的旋转角度
     *
     * @return 0、90、180 或 270
     */
    public static int getBitmapDegree(String path) {
        // Any other orientation value, and any failure to read the file, leaves 0. For example, a
        // horizontal flip or a missing EXIF tag both return 0.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isWithNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is unavailable, the device is reported as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting is not yet connected, so it counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 上传头像: multipart/form-data 的 POST, 字段 uid 与文件字段 file
     *
     * @return 服务器的响应内容, 出错时为 ""
     */
    public static String uploadAvatar(String uid, String url, File file) {
        // The current time makes each upload's boundary different; it must not occur inside the
        // file bytes.
        String boundary = "----EduCloudBoundary" + System.currentTimeMillis();
        String end = "\r\n";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // The body has one part holding the uid, one part holding the file, and a closing
            // boundary with a trailing "--".
            out.writeBytes("--" + boundary + end);
            // The empty line, two CRLFs in a row, separates a part's headers from its value.
            out.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end + end);
            out.write(uid.getBytes("UTF-8"));
            out.writeBytes(end);
            out.writeBytes("--" + boundary + end);
            // This header is encoded as UTF-8 because writeBytes keeps only the low byte of each
            // char, which would garble a non-ASCII file name.
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end).getBytes("UTF-8"));
            // Every file is labelled image/jpeg, whatever its actual format.
            out.writeBytes("Content-Type: image/jpeg" + end + end);
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = fis.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                fis.close();
            }
            out.writeBytes(end);
            out.writeBytes("--" + boundary + "--" + end);
            out.flush();
            out.close();

            // Reading the response is what completes the request; a status of 400 or above throws
            // here and ends as "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The buffer from the file copy is reused for reading the response.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
