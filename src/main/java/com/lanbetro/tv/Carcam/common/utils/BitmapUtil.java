/*
 * Two storage helpers: the external-storage root path, and a JPEG writer that creates parent
 * folders and reports success as a boolean.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    /** 手机存储的根目录(结尾没有 "/") */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 把图片以 JPEG 写入 path(目录不存在时创建), 成功为 true */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // A bare file name has no parent, so folder creation is skipped.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The result is whatever compress reports.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // Any failure, such as an unwritable path or a null bitmap, gives false instead of
            // throwing.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
