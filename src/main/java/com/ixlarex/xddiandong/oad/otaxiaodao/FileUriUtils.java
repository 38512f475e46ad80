/*
 * Resolves a Uri to a path that java.io.File can open.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择文件返回的 Uri 转成文件路径：file: 直接取路径；content: 先查 _data 列，查不到就复制到缓存文件
 */
public class FileUriUtils {
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // The first row's _data column is used. A null cursor, no rows, a null value or any
            // exception falls through to the copy below.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each fallback call writes a new timestamp-named file in the cache directory, and
            // nothing here deletes it.
            File file = new File(context.getCacheDir(), "ota_" + System.currentTimeMillis() + ".bin");
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the copy returns null, so null means both the lookup and the
            // copy failed.
            return null;
        }
    }
}
