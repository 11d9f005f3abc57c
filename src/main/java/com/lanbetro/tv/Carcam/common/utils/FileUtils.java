package com.lanbetro.tv.Carcam.common.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    public static void makeDir(String path) {
        new File(path).mkdirs();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 把 from 改名为 to(to 已存在时先删除)
     */
    public static boolean renameToNewFile(String from, String to) {
        File target = new File(to);
        deleteFile(target);
        return new File(from).renameTo(target);
    }
}
