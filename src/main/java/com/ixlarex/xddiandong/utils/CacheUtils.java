/*
 * Measures and empties the app's internal cache directory and, while external storage is mounted,
 * its external cache directory as well. getCacheSize adds up file lengths through the recursive
 * getFolderSize and turns the total into text with formatSize. clearCache walks the same two roots
 * through deleteContents.
 */
package com.ixlarex.xddiandong.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理：内部缓存目录 + 外部缓存目录
 */
public class CacheUtils {
    public static String getCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The external cache is counted only while storage reports mounted; otherwise only the
        // internal total is formatted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Recursive sum of file lengths. A null or missing path counts as 0, and a directory that
     * cannot be listed adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** 删除目录里的内容，目录本身保留 */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // A directory's children are removed first, because deleting a directory that still
            // holds entries fails.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    private static String formatSize(long size) {
        // Below 1 MiB the size is shown in KB, so 512 bytes gives "0.5KB"; 3,145,728 bytes reaches
        // the MB branch as "3.0MB".
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.1fGB", size / 1024.0 / 1024 / 1024);
    }
}
