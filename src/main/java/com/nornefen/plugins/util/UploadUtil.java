/*
 * Sends string fields and one file to a URL as a single multipart/form-data POST. It returns the
 * response body decoded as UTF-8, or null on a non-200 status or any exception. uploadFile writes
 * the field parts and the file part's headers, streams the file bytes with copy, and then writes
 * the closing boundary. copy also reads the response and is used by FileUtil to save downloads.
 */
package com.nornefen.plugins.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file with a multipart/form-data POST.
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * Posts each param as a form field and the file as the part "file" named fileName; returns the
     * server's answer, or null when the request fails.
     */
    public static String uploadFile(File file, String requestURL, Map<String, String> params, String fileName) {
        // A random UUID is the boundary, so it is unlikely to appear inside field values or file
        // bytes.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            StringBuilder sb = new StringBuilder();
            // Each field becomes the boundary line, a Content-Disposition line, a blank line, then
            // the value and CRLF; key k with value v gives "--B\r\nContent-Disposition: form-data;
            // name=\"k\"\r\n\r\nv\r\n".
            for (Map.Entry<String, String> param : params.entrySet()) {
                sb.append(PREFIX).append(boundary).append(LINE_END)
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"")
                        .append(LINE_END).append(LINE_END).append(param.getValue()).append(LINE_END);
            }
            // The file part's headers end with a blank line, so the bytes copied next form the
            // part's body.
            sb.append(PREFIX).append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"")
                    .append(LINE_END).append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
            OutputStream out = conn.getOutputStream();
            out.write(sb.toString().getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            // CRLF ends the file body, and the boundary followed by "--" marks the last part.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other code is logged and returns null without
            // reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "upload failed, response code: " + code);
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream response = conn.getInputStream();
            copy(response, answer);
            response.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // A missing file, a malformed URL or an I/O error all end here with null.
            Log.e(TAG, "upload failed: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads 4096-byte chunks until read returns -1 and writes only the count read each time, so a
     * short last chunk is not padded; neither stream is closed here.
     */
    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
