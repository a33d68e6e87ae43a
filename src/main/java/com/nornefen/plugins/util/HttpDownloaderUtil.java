/*
 * Fetches URLs over HTTP, either as text or into a file saved through FileUtil. The url field is
 * overwritten by each request and shared between calls on the same instance. The three-argument
 * downFile does the file saving, and the two-argument form wraps it with a fixed folder and turns
 * its status into a path.
 */
package com.nornefen.plugins.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloaderUtil {
    private URL url = null;

    /**
     * Lines are joined with their line breaks dropped, so "a\nb" becomes "ab". Any failure yields
     * null rather than partial text.
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        BufferedReader buffer = null;
        try {
            this.url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
            buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Succeeds when the inner call returns 1 (already present) or 0 (written), returning the saved
     * path for either; only -1 gives null.
     */
    public String downFile(String urlStr, String fileName) {
        if (downFile(urlStr, "/video/download/", fileName) != -1) {
            return new FileUtil().getSavePath("/video/download/" + fileName);
        }
        return null;
    }

    /**
     * Returns 1 without any network access when path plus fileName already exists. Returns 0 after
     * a successful write. Returns -1 when writing reports no file or an exception occurs. The
     * stream is closed on every path that opened it.
     */
    public int downFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        try {
            FileUtil fileUtil = new FileUtil();
            if (fileUtil.isFileExist(path + fileName)) {
                return 1;
            }
            inputStream = getInputStreamFromUrl(urlStr);
            File file = fileUtil.write2SDFromInput(path, fileName, inputStream);
            if (file == null) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return -1;
            } else if (inputStream == null) {
                return 0;
            } else {
                try {
                    inputStream.close();
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream == null) {
                return -1;
            }
            try {
                inputStream.close();
                return -1;
            } catch (Exception closeError) {
                closeError.printStackTrace();
                return -1;
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Errors that are not Exceptions are rethrown after the stream is closed.
            throw th;
        }
    }

    /**
     * The caller owns the returned stream and must close it; no timeouts or request headers are
     * set on the connection.
     */
    public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
        this.url = new URL(urlStr);
        return ((HttpURLConnection) this.url.openConnection()).getInputStream();
    }
}
