/*
 * Takes a frame from a video into a PNG thumbnail, records it through AlbumMatchingDataHelper and
 * posts a NoteAlbum event on EventBus, and also reads dates out of dashcam-style file names. All
 * three date methods strip the name the same way: keep the last path segment, drop a leading A,
 * strip the extension of names ending in JPG, drop a leading G, M, P or V, remove CAPTURE and EDT,
 * then cut at the first underscore. turnPathToMonthDayOnly formats the remaining yyyyMMdd digits
 * for display. The two compare methods parse those digits as longs but use opposite sign
 * conventions and different failure values.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumUtils {
    private static String TAG = "AlbumUtils";

    /**
     * 提取视频帧保存为PNG缩略图,更新数据库
     * @param ctx 上下文
     * @param path 视频路径
     * @param videoNamewithNoCarDv 缩略图文件名
     */
    public static void extractThumbnailFromMp4(Context ctx, String path,String videoNamewithNoCarDv) {
        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        mr.setDataSource(path);
        // With no argument the retriever picks a frame itself; a null result means nothing could
        // be decoded, and only the failure log in the else branch runs.
        Bitmap bt = mr.getFrameAtTime();
        try {
            mr.release(); // declared to throw since API 29
        } catch (IOException e) {
        }
        if (bt != null) {
            AlbumMatchingDataHelper amdh = new AlbumMatchingDataHelper(ctx);
            String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
            File file = new File(thumbNailPath);
            // The mkdirs result is not checked; if the directory can't be made, opening the stream
            // below throws FileNotFoundException, which is caught and leaves saved false.
            if (!file.exists()) {
                file.mkdirs();
            }
            // The directory and file name are joined by plain concatenation, so no separator is
            // inserted here.
            String videoNamePNG = thumbNailPath + videoNamewithNoCarDv;
            File f = new File(videoNamePNG);
            FileOutputStream fosPNG = null;
            boolean saved = false;
            try {
                fosPNG = new FileOutputStream(f);
                // The quality value 90 has no effect for PNG, which Bitmap.compress writes
                // losslessly; saved becomes true only if compress reports success.
                saved = bt.compress(Bitmap.CompressFormat.PNG, 90, fosPNG);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            } finally {
                if (fosPNG != null) {
                    try {
                        fosPNG.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Recycling in finally frees the pixels on every path, whether or not the write
                // succeeded, so the bitmap must not be used after this block.
                bt.recycle();
            }
            // Without a saved thumbnail no row is written, as when no frame could be taken.
            if (!saved) {
                Log.e(TAG, "缩略图保存失败");
                return;
            }
            Log.e(TAG, "缩略图保存本地成功,更新相关数据库的relativePath");
            // The row pairs the video path with the thumbnail path and a date that StringUtil
            // derives from the video path.
            amdh.insertOneGesture(path, videoNamePNG, StringUtil.getDateFromMp4Path(path));
            // The event is posted only after the insert call returns, and never when extraction or
            // saving failed.
            EventBus.getDefault().post(new NoteAlbum("extractThumbnailFromMp4"));
        } else {
           Log.e(TAG,"缩略图提取失败");
        }
        Log.e(TAG, "缩略图处理完毕");
    }


    /**
     * 将路径中20161222_202354这样的时间转为日期，如
     * 2016-12-22
     * @param str 文件路径
     * @return 转换后的日期，失败时为null
     */
    public static String turnPathToMonthDayOnly(Context context,String str){
        /**
         *        * 路径示例   /storage/sdcard1/carcam/videos//V20161222_202354.mp4
         *        */
        String newLog = null;
        try{
            // Only the last segment after "/" is kept; a null str throws here, is caught below,
            // and makes the method return null.
            String[] pathSplitPrevious =  str.split("/");
            String D1 = pathSplitPrevious[pathSplitPrevious.length - 1];
            /**
             *    * 特殊视频，提取时间用
             *    * 毕竟，时间是挺重要的，要显示给用户看
             *    */
            if (D1.startsWith("A")){
                // Because startsWith already holds, indexOf returns 0 and this just drops the
                // first character.
                D1 = D1.substring(D1.indexOf("A") + 1);
            }
            /**
             *    * 传入的是一个祼名字的filename - String，例如
             *    * G20161216_225514.mp4
             *    * 这里拆包一次
             *    */
            if (D1.endsWith("JPG")){
                // Only uppercase JPG matches; a lowercase extension is left in place until the
                // underscore cut removes it.
                D1 = D1.substring(0, D1.indexOf("."));
            }
            /**
             *    * G20161216_225514.mp4
             *    * M20161222_212013EDT.mp4
             *    * P20161222_212013EDT.jpg
             *    * V20161222_202354.mp4
             *    * A20161222_202354.mp4
             *    * 统统都是从这个文件的第二个字符开始，所以
             *    * 就自增第2位吧~~
             *    */
            if (D1.startsWith("G")){
                // The G, M, P and V checks run in order, each removing one leading letter.
                D1 = D1.substring(D1.indexOf("G") + 1);
            }
            if (D1.startsWith("M")){
                D1 = D1.substring(D1.indexOf("M") + 1);
            }
            if (D1.startsWith("P")){
                D1 = D1.substring(D1.indexOf("P") + 1);
            }
            if (D1.startsWith("V")){
                D1 = D1.substring(D1.indexOf("V") + 1);
            }
            if (D1.contains("CAPTURE")){
                D1 = D1.replace("CAPTURE","");
            }
            if (D1.contains("EDT")){
                D1 = D1.replace("EDT","");
            }
            // Trace for P20161222_212013EDT.jpg: dropping P gives 20161222_212013EDT.jpg, removing
            // EDT gives 20161222_212013.jpg, and cutting at the underscore leaves 20161222.
            if (D1.contains("_")) {
                D1 = D1.substring(0, D1.indexOf("_"));
            }
            Log.d("zwh","要转换的日期："+D1);
            /**
             * 中文环境显示为 2016-12-30，
             * 其他语言交给DateUtil转换
             */
            if (context!=null){
                if (SomeUtils.isZh(context)){
                    // For 20161222: inserting at 4 gives 2016-1222, then inserting at 7 gives
                    // 2016-12-22; fewer than 8 characters throws here, and the method returns
                    // null.
                    D1  = D1.substring(0,8);
                    StringBuilder sb = new StringBuilder(D1);
                    sb.insert(4, "-");
                    sb.insert(7, "-");
                    newLog = sb.toString();
                }else {
                   // Non-Chinese locales, and the branch with a null context below, hand the raw
                   // digits to DateUtil.
                   newLog = DateUtil.toNewDateEnglishEx(D1);
                }
            }else {
                newLog = DateUtil.toNewDateEnglishEx(D1);
            }
        }catch (Exception e){
            // Any exception in the parsing is only logged, so callers get null and must check for
            // it.
            Log.e(TAG,"日期转变成：："+e.toString());
        }
        return newLog;
    }

    //比较alarm日期
    public static  int compareAlermDateOnlyDay(String path1, String path2) {
        /**
         * path1是新件

         */

        if(path1 == null)
            return -100;

        // A null path1 returns -100, set apart from the comparison results, but a null path2
        // throws in split and returns -1 from the catch.
        int result = 0;
        try {
            String[] d1s = path1.split("/");
            String[] d2s = path2.split("/");
            String D1Time = d1s[d1s.length - 1];
            String D2Time = d2s[d2s.length - 1];
            /**
             * 特殊视频，提取时间用
             * 毕竟，时间是挺重要的，要显示给用户看
             */
            if (D1Time.startsWith("A")){
                D1Time = D1Time.substring(D1Time.indexOf("A") + 1);
            }
            if (D2Time.startsWith("A")){
                D2Time = D2Time.substring(D2Time.indexOf("A") + 1);
            }
            /**
             * 传入的是一个祼名字的filename - String，例如
             * G20161216_225514.mp4
             * 这里拆包一次
             */
            if (D1Time.endsWith("JPG")){
                D1Time = D1Time.substring(0, D1Time.indexOf("."));
            }
            if (D2Time.endsWith("JPG")){
                D2Time = D2Time.substring(0, D2Time.indexOf("."));
            }

            /**
             * G20161216_225514.mp4
             * M20161222_212013EDT.mp4
             * P20161222_212013EDT.jpg
             * V20161222_202354.mp4
             * A20161222_202354.mp4
             * 统统都是从这个文件的第二个字符开始，所以
             * 就自增第2位吧~~
             */
            if (D1Time.startsWith("G")){
                D1Time = D1Time.substring(D1Time.indexOf("G") + 1);
            }

            if (D2Time.startsWith("G")){
                D2Time = D2Time.substring(D2Time.indexOf("G") + 1);
            }

            if (D1Time.startsWith("M")){
                D1Time = D1Time.substring(D1Time.indexOf("M") + 1);
            }

            if (D2Time.startsWith("M")){
                D2Time = D2Time.substring(D2Time.indexOf("M") + 1);
            }

            if (D1Time.startsWith("P")){
                D1Time = D1Time.substring(D1Time.indexOf("P") + 1);
            }

            if (D2Time.startsWith("P")){
                D2Time = D2Time.substring(D2Time.indexOf("P") + 1);
            }

            if (D1Time.startsWith("V")){
                D1Time = D1Time.substring(D1Time.indexOf("V") + 1);
            }

            if (D2Time.startsWith("V")){
                D2Time = D2Time.substring(D2Time.indexOf("V") + 1);
            }

            if (D1Time.contains("CAPTURE")){
                D1Time = D1Time.replace("CAPTURE","");
            }

            if (D2Time.contains("CAPTURE")){
                D2Time = D2Time.replace("CAPTURE","");
            }


            if (D1Time.contains("EDT")){
                D1Time = D1Time.replace("EDT","");
            }

            if (D2Time.contains("EDT")){
                D2Time = D2Time.replace("EDT","");
            }

            if (D1Time.contains("_")) {
                D1Time = D1Time.substring(0, D1Time.indexOf("_"));
            }
            if (D2Time.contains("_")) {
                D2Time = D2Time.substring(0, D2Time.indexOf("_"));
            }

            // Truncating to 8 characters keeps yyyyMMdd, so only the day is compared; a shorter
            // remainder throws and returns -1.
            D1Time = D1Time.substring(0,8);
            D2Time = D2Time.substring(0,8);
            long d1 = Long.parseLong(D1Time);
            long d2 = Long.parseLong(D2Time);

            // Here 1 means path1 is the later day, e.g. V20161223_010000.mp4 against
            // G20161222_235959.mp4 compares 20161223 with 20161222 and returns 1.
            if (d1 > d2)
                result = 1;
            else if (d1 == d2)
                result = 0;
            else
                result = -1;
        } catch (Exception e) {
           // The failure value -1 cannot be told apart from path1 being the earlier day.
           return -1;
        }

        return result;
    }

    //比较alarm日期
    public static  int compareAlermDate(String path1, String path2) {
        /**
         * path1是新件
         */
        int result = 0;
        try {
            // The same stripping runs as above but without the 8-character truncation, so a name
            // with no underscore keeps its extension, fails to parse, and ends with result 0.
            String[] d1s = path1.split("/");
            String[] d2s = path2.split("/");
            String D1Time = d1s[d1s.length - 1];
            String D2Time = d2s[d2s.length - 1];
            // Here the JPG strip runs before the A removal, the reverse of the other two methods;
            // for the listed name shapes the remaining digits are the same.
            if (D1Time.endsWith("JPG")){
                D1Time = D1Time.substring(0, D1Time.indexOf("."));
            }

            if (D2Time.endsWith("JPG")){
                D2Time = D2Time.substring(0, D2Time.indexOf("."));
            }
            /**
             * 特殊视频，提取时间用
             * 毕竟，时间是挺重要的，要显示给用户看
             */
            if (D1Time.startsWith("A")){
                D1Time = D1Time.substring(D1Time.indexOf("A") + 1);
            }

            if (D2Time.startsWith("A")){
                D2Time = D2Time.substring(D2Time.indexOf("A") + 1);
            }
            /**
             * G20161216_225514.mp4
             * M20161222_212013EDT.mp4
             * P20161222_212013EDT.jpg
             * V20161222_202354.mp4
             * A20161222_202354.mp4
             * 统统都是从这个文件的第二个字符开始，所以
             * 就自增第2位吧~~
             */
            if (D1Time.startsWith("G")){
                D1Time = D1Time.substring(D1Time.indexOf("G") + 1);
            }

            if (D2Time.startsWith("G")){
                D2Time = D2Time.substring(D2Time.indexOf("G") + 1);
            }

            if (D1Time.startsWith("M")){
                D1Time = D1Time.substring(D1Time.indexOf("M") + 1);
            }

            if (D2Time.startsWith("M")) {
                D2Time = D2Time.substring(D2Time.indexOf("M") + 1);
            }

            if (D1Time.startsWith("P")){
                D1Time = D1Time.substring(D1Time.indexOf("P") + 1);
            }

            if (D2Time.startsWith("P")){
                D2Time = D2Time.substring(D2Time.indexOf("P") + 1);
            }

            if (D1Time.startsWith("V")){
                D1Time = D1Time.substring(D1Time.indexOf("V") + 1);
            }

            if (D2Time.startsWith("V")){
                D2Time = D2Time.substring(D2Time.indexOf("V") + 1);
            }

            if (D1Time.contains("CAPTURE")){
                D1Time = D1Time.replace("CAPTURE","");
            }

            if (D2Time.contains("CAPTURE")){
                D2Time = D2Time.replace("CAPTURE","");
            }


            if (D1Time.contains("EDT")){
                D1Time = D1Time.replace("EDT","");
            }

            if (D2Time.contains("EDT")){
                D2Time = D2Time.replace("EDT","");
            }

            if (D1Time.contains("_")) {
                D1Time = D1Time.substring(0, D1Time.indexOf("_"));
            }
            if (D2Time.contains("_")) {
                D2Time = D2Time.substring(0, D2Time.indexOf("_"));
            }


            long d1 = Long.parseLong(D1Time);
            long d2 = Long.parseLong(D2Time);

            // The sign is reversed from compareAlermDateOnlyDay: 1 means path1 is earlier, so
            // 20161222 against 20161223 returns 1.
            if (d1 < d2)
                result = 1;
            else if (d1 == d2)
                result = 0;
            else
                result = -1;
        } catch (Exception e) {
            // After a failure result keeps its initial 0, the same value as equal dates.
            Log.e(TAG, "compareAlermDate::" + e.toString());
        }

        return result;
    }
}
