package com.jalmeren.funny.utils;

import com.jalmeren.funny.BaseApplication;

import java.io.File;

/**
 * Deletes cached history thumbnails: files named MD5(imgUrl) in the "img" folder of the app's
 * external cache (or internal cache). Nothing in the app writes that folder yet.
 */
public class BitmapUtils {

    private static File imgDir() {
        BaseApplication app = BaseApplication.app();
        if (app == null) {
            return null;
        }
        File cache = app.getExternalCacheDir();
        if (cache == null) {
            cache = app.getCacheDir();
        }
        return new File(cache, "img");
    }

    public static void deleteFile(String imgUrl) {
        File dir = imgDir();
        if (dir == null || imgUrl == null) {
            return;
        }
        File file = new File(dir, MD5.md5(imgUrl));
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteDir() {
        File dir = imgDir();
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
}
