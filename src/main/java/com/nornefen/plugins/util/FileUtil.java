/*
 * Writes streams into files under the external storage directory and answers existence and
 * absolute-path queries there. Every method prefixes its path argument with SDPATH, so callers
 * pass paths that start with a separator, such as "/dl". write2SDFromInput creates missing
 * directories, copies through UploadUtil.copy, and on failure deletes the partial file and returns
 * null.
 */
package com.nornefen.plugins.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage; every path is relative to the storage root.
 */
public class FileUtil {
    /**
     * Joined by plain string concatenation, so a path without a leading slash, such as "dl", would
     * give "<root>dl" instead of "<root>/dl".
     */
    private String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public boolean isFileExist(String path) {
        return new File(SDPATH + path).exists();
    }

    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File dir = new File(SDPATH + path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the directory cannot be made, the
            // FileOutputStream below throws and the catch returns null.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            UploadUtil.copy(input, output);
            output.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed, so that the next request fetches it again.
            file.delete();
            return null;
        } finally {
            // The stream is closed on both the success and the failure path; a failed close is
            // only printed and does not change the value already being returned.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getSavePath(String path) {
        return new File(SDPATH + path).getAbsolutePath();
    }
}
