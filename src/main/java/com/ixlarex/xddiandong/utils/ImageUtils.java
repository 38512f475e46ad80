/*
 * Shrinks a picture file for storage: decodeSampledBitmap reads only its size, decodes it with a
 * sampling factor, and passes the bitmap to compressBitmap, which re-encodes it as JPEG at falling
 * quality and decodes the result. compressAndSaveImage then writes that bitmap at quality 100 to a
 * timestamp-named file in a "sunday" folder on external storage, recycles the bitmap and returns
 * the path.
 */
package com.ixlarex.xddiandong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     * 调整图片压缩比例，直到小于max_size
     */
    private static Bitmap compressBitmap(Bitmap image) {
        // Limit is in KiB. Quality drops by 10 from 100 until the encoded size fits, or stops at
        // 0 when even that is larger. Integer division lets up to 103,423 bytes pass as "100".
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        long max_size = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > max_size && options > 0) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(bis, null, null);
        return bitmap;
    }

    // 解析图片，缩放大小
    private static Bitmap decodeSampledBitmap(String path) {
        // 第一次解析图片，只把图片的宽高读取到options中，而不把图片真正的解析出来
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight; the flag is cleared so the second decode loads pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // 第二次读取图片，根据options中的宽高来缩放图片
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 800f;// 设置高度为800f
        float ww = 480f;// 设置宽度为480f

        int be = 1;
        // Example: 1920×1080 takes the width branch, 1920 / 480 = 4; 1080×1920 takes the height
        // branch, 1920 / 800 = 2.4, cut to 2. A square image matches neither branch and keeps 1.
        if (w > h && w > ww) { // 如果宽度大的话根据宽度来缩放
            be = (int) (w / ww);
        } else if (w < h && h > hh) { // 如果高度高的话根据高度来缩放
            be = (int) (h / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;// 设置缩放比例，1表示不缩放，2表示缩放1/2，3表示缩放1/3，以此类推
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        bitmap = compressBitmap(bitmap);
        return bitmap;
    }

    public static String compressAndSaveImage(String path) {
        Bitmap bitmap = decodeSampledBitmap(path);
        String filePath = saveBitmap(bitmap);
        // The bitmap is recycled only after saveBitmap has written it; the returned path is null
        // when the file could not be opened.
        bitmap.recycle();
        return filePath;
    }

    public static String generateFileName() {
        Date date = new Date();
        // Names come from the current time to the millisecond, so two saves in the same
        // millisecond get one name and the second overwrites the first file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = dateFormat.format(date) + ".jpg";
        return fileName;
    }

    public static String saveBitmap(Bitmap bitmap) {
        String fileName = generateFileName();
        return saveBitmapToSdcard(bitmap, fileName);
    }

    public static String saveBitmapToSdcard(Bitmap bitmap, String fileName) {
        File filePath = new File(Environment.getExternalStorageDirectory(), "sunday");
        if (!filePath.exists()) {
            // The result of mkdirs is not checked; a missing directory shows up later as the
            // FileNotFoundException in saveBitmapToFile.
            filePath.mkdirs();
        }
        return saveBitmapToFile(bitmap, filePath.getPath(), fileName);
    }

    public static String saveBitmapToFile(Bitmap bitmap, String filePath, String fileName) {
        FileOutputStream outputStream = null;
        String path = filePath + "/" + fileName;
        try {
            File file = new File(path);

            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Flush and close run in the finally block on both paths; an IOException there is only
            // printed and the path is still returned.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // When the file could not be opened (the directory missing or not writable), null was
        // returned above instead.
        return path;
    }
}
