/*
 * Exposes file upload, file download and time-zone lookup to uni-app JavaScript. Upload and
 * download each start a new thread, so their callbacks fire off the calling thread. Upload hands
 * its work to UploadUtil. downloadFile streams a URL into a folder under external storage, checks
 * that the target stays inside that storage, and reuses a file that is already there.
 */
package com.nornefen.plugins;

import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.nornefen.plugins.util.UploadUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.TimeZone;

public class NetworkioModule extends UniModule {
    String TAG = "NetworkioModule";

    @UniJSMethod
    public void upload(final JSONObject options, final UniJSCallback callback) {
        final String requestURL = options.getString("url");
        final String filePath = options.getString("filePath").replaceAll("file:///", "");
        final String fileName = options.getString("fileName");
        new Thread(new Runnable() {
            public void run() {
                File file = new File(filePath);
                Log.i("upload", "file exists:" + file.exists());
                if (file.exists()) {
                    callback.invoke(UploadUtil.uploadFile(file, requestURL, new HashMap<String, String>(), fileName));
                } else {
                    // A missing file is reported as a null result rather than an error object, so
                    // callers must test for null.
                    callback.invoke(null);
                }
            }
        }).start();
    }

    @UniJSMethod
    public void download(JSONObject options, final UniJSCallback callback) {
        final String downloadUrl = options.getString("url");
        final String SDPath = options.getString("SDPath");
        new Thread(new Runnable() {
            public void run() {
                downloadFile(downloadUrl, SDPath, callback);
            }
        }).start();
    }

    public void downloadFile(String destUrl, String SDPath, UniJSCallback callback) {
        File file = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            File storageRoot = Environment.getExternalStorageDirectory();
            final String dirPath = storageRoot.getAbsolutePath() + SDPath;
            Log.i("DOWNLOAD", "startTime=" + System.currentTimeMillis());
            final String fileName = destUrl.substring(destUrl.lastIndexOf("/") + 1);
            File dir = new File(dirPath);
            final String filePathName = dirPath + "/" + fileName;
            file = new File(filePathName);
            // Rejects a directory outside the storage root, for example an SDPath containing
            // "/../". Also rejects a file name that would move the file out of that directory,
            // such as a URL ending in "..".
            if (!isWithin(storageRoot, dir)
                    || !dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                throw new RuntimeException("invalid file path");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A previously downloaded copy is reported without fetching again.
            if (file.exists()) {
                callback.invoke(new JSONObject() {
                    {
                        put("status", true);
                        put("filePath", filePathName);
                    }
                });
                return;
            }
            URLConnection connection = new URL(destUrl).openConnection();
            connection.connect();
            inputStream = connection.getInputStream();
            int fileSize = connection.getContentLength();
            // The content length must be known and positive; a response without a Content-Length
            // header reports -1 here and is turned into an error.
            if (fileSize <= 0) {
                throw new RuntimeException("无法获知文件大小 ");
            } else if (inputStream == null) {
                throw new RuntimeException("stream is null");
            } else {
                fos = new FileOutputStream(dirPath + "/" + fileName);
                byte[] buf = new byte[1024];
                while (true) {
                    int read = inputStream.read(buf);
                    if (read == -1) {
                        // The output is closed before the callback so the reported file is fully
                        // written. fos is then cleared so the catch block will not delete the
                        // finished file if the later input close fails.
                        fos.close();
                        fos = null;
                        callback.invoke(new JSONObject() {
                            {
                                put("status", true);
                                put("filePath", filePathName);
                            }
                        });
                        Log.i("DOWNLOAD", "download success --- " + dirPath + "/" + fileName);
                        inputStream.close();
                        return;
                    }
                    fos.write(buf, 0, read);
                }
            }
        } catch (Exception ex) {
            try {
                // A partly written file is removed, so that the next request fetches it again.
                if (fos != null) {
                    file.delete();
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            callback.invoke(new JSONObject() {
                {
                    put("status", false);
                    put("error", ex.getMessage());
                }
            });
            Log.e("DOWNLOAD", "error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Compares canonical paths; appending the separator keeps a sibling such as "/sdcardX" from
     * matching the base "/sdcard".
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    @UniJSMethod
    public void getTimeZone(UniJSCallback callback) {
        // Answers with the zone ID string, such as "Asia/Shanghai", not an offset.
        callback.invoke(TimeZone.getDefault().getID());
    }
}
