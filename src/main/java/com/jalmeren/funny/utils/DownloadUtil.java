package com.jalmeren.funny.utils;

import com.jalmeren.funny.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Folders and files under the app's download area, and a blocking HTTP download into them.
 */
public class DownloadUtil {

    private static DownloadUtil instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DownloadUtil get() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * Absolute path (no trailing slash) of the folder name under the download area, created when
     * missing.
     */
    public String isExistDir(String name) {
        File base = BaseApplication.app().getExternalFilesDir(null);
        if (base == null) {
            base = BaseApplication.app().getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The last path segment of the url, without query or fragment: ".../v/v1.mp4?a=1" gives "v1.mp4".
     */
    public String getNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        String path = url.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * Full paths of the files (not folders) in dir; empty when there are none.
     */
    public List<String> listFiles(String dir) {
        List<String> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }

    /**
     * Blocking GET of url into dir/name. The body goes to a temporary file next to dir (so the
     * folder's file list never shows a partial file), which is then renamed. Returns false on any
     * failure and leaves no partial file.
     */
    public boolean download(String url, String dir, String name) {
        if (url == null || name == null || name.length() == 0) {
            return false;
        }
        File tmp = new File(dir + "_" + name + ".tmp");
        File target = new File(dir, name);
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            in = response.body().byteStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            out = null;
            new File(dir).mkdirs();
            if (target.exists()) {
                target.delete();
            }
            return tmp.renameTo(target);
        } catch (Exception e) {
            Logs.e("download failed: " + url + " " + e);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (response != null) {
                response.close();
            }
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }
}
