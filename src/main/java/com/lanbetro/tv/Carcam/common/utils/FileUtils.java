/*
 * File helpers built on java.io.File. Two of them read the recorder folders named in Constant.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    public static void makeDir(String path) {
        new File(path).mkdirs();
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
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
        // Returns renameTo's result. The old target has already been deleted even when the rename
        // then fails.
        return new File(from).renameTo(target);
    }

    /**
     * 与记录仪图片同名的视频(如 G20161216_225514.JPG -> G20161216_225514.MP4), 相关视频目录中没有时为 null
     */
    public static String getRelatedMp4(String imageFileName) {
        // A name without '.' throws, because lastIndexOf gives -1 and substring(0, -1) is out of
        // range.
        String mp4 = imageFileName.substring(0, imageFileName.lastIndexOf('.')) + ".MP4";
        return new File(Constant.z_constant.Mp4_New_Gesture_path, mp4).exists() ? mp4 : null;
    }

    /**
     * 手机上记录仪图片(.JPG)的个数与 lastCount 不同时为 true
     */
    public static boolean checkChangeImg(int lastCount) {
        int count = 0;
        // PATH_SYSTEM_IMG equals Image_Old_sd_path, so this counts the old image folder plus the
        // new photo folder.
        for (String dir : new String[]{Constant.SDPath.PATH_SYSTEM_IMG, Constant.z_constant.Image_New_sd_path}) {
            String[] names = new File(dir).list();
            // A missing or unreadable folder lists as null and adds nothing to the count.
            for (String name : names == null ? new String[0] : names) {
                // The match is case-sensitive, so .jpg files are not counted. An image moved
                // between the two folders leaves the total, and so the result, unchanged.
                if (name.endsWith(".JPG")) {
                    count++;
                }
            }
        }
        return count != lastCount;
    }
}
