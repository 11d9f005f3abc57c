/*
 * Downloads a list of camera images into the local image folder on a background thread, one file
 * at a time in sorted order, and keeps the album database and UI in step over EventBus. For each
 * file, run posts a Downloading progress message, and downloadImage saves the file under a .tmp
 * name, renames it, rescans the folder and posts a refreshed image list. run then records the file
 * as downloaded. A StopSyncing event ends the loop after the current file, and run closes by
 * posting Complete and unregistering.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.AlbumDeleteEvent;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.IAlbumDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class thread_only_image extends Thread {

    private List<NewFirmwareImagejson> ImageDownloadList;
    private IAlbumDataHelper adh;
    private Context c;


    private final String TAG = "thread_only_image";


    /* These boolean field helps to stop synchronization . */
    private boolean Stop = false;


    public thread_only_image(List<NewFirmwareImagejson> ImageDownloadList, IAlbumDataHelper adh, Context c) {
        this.ImageDownloadList = ImageDownloadList;
        this.adh = adh;
        this.c = c;
        // Registration happens in the constructor, before the thread starts, so a stop request can
        // arrive even before run begins; only the end of run undoes it.
        EventBus.getDefault().register(this);

    }

    /**
     * EventBus delivers this on the main thread; the tag comparison ignores case and other tags
     * change nothing. The flag is read only between downloads, so the file in progress still
     * completes.
     */
    public void onEventMainThread(AlbumDeleteEvent msg) {
        if (msg.getTAG().equalsIgnoreCase("StopSyncing")) {
            Stop = true;
        }
    }


    /**
     * Search the default folder for Image files and add the ones missing from the database.
     */
    private void SearchImageOnSD() {
        String filePath = Constant.z_constant.Image_New_sd_path;
        File file = new File(filePath);
        if (!file.exists()) {
            boolean CreatFileResult = file.mkdirs();
            Log.e(TAG, "file is not exist");
            if (!CreatFileResult)
                return;
        }

        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".JPG");
            }
        });

        if (files.length == 0) {
            return;
        } else {
            for (File file2 : files) {

                // Only paths not yet in the database are inserted, with the date parsed from the
                // file name, so repeated rescans add only files missing from it.
                if (!adh.ImageExistOnDatabase(file2.getAbsolutePath())) {
                    adh.insertOneImage(file2.getAbsolutePath(), StringUtil.getDateFromImagePath(file2.getName()));
                }
            }//for

        }

    }

    public void run() {
        super.run();

        Collections.sort(ImageDownloadList, new Comparator<NewFirmwareImagejson>() {
            @Override
            public int compare(NewFirmwareImagejson lhs, NewFirmwareImagejson rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // One message object is reused for every file, so a list of three posts index 1, 2 and 3
        // with sum 3, then Complete still carrying 3/3.
        NoteAlbum message = new NoteAlbum();

        message.setTag("Downloading");

        message.setSum(ImageDownloadList.size());

        for (int i = 0; i < ImageDownloadList.size(); i++) {

            message.setIndex(i + 1);

            EventBus.getDefault().post(message);

            NewFirmwareImagejson bean = ImageDownloadList.get(i);

            Log.e(TAG, "下载图片 ： " + bean.getFileName());
            String current_url = "http://" + VLCApplication.getInstrance().ip + "/" + bean.getJpgfolder() + "/" + bean.getFileName();
            // The image is written as name plus .tmp and renamed only after the body has been
            // fully read, so the .JPG scan does not see a partial file.
            boolean result = downloadImage(current_url, Constant.z_constant.Image_New_sd_path, bean.getFileName() + ".tmp");
            Log.e(TAG, bean.getFileName() + "下载结果 : " + result);
            if (result)
                adh.recordImageDownloaded(bean.getFileName());

            if (Stop == true) {
                break;
            }
        }

        message.setTag("Complete");
        EventBus.getDefault().post(message);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Streams one URL into fileName inside targetFilePath and returns true only if the body was
     * read to the end; on success it also strips a trailing .tmp and posts a refreshed image list.
     */
    private boolean downloadImage(String targetUrl, String targetFilePath, String fileName) {
        Log.e(TAG, "正在下载:" + targetUrl);
        // 下载的结果
        boolean result = false;

        // A name containing a parenthesis is skipped and reported as failed, so run does not
        // record it.
        if (fileName.contains("(")) {//有些视频名字会有括号
            Log.e(TAG, "视频名字有括号，跳过不下");
            return false;
        }
        HttpURLConnection con = null;
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        //判断路径是否存在
        File folder = new File(targetFilePath);
        if (!folder.exists()) {
            //不存在，创建
            boolean success = folder.mkdirs();
            if (!success) {
                Log.e(TAG, "创建目录失败");
            }
        }
        /*创建文件，指向这个文件，现在没有,此时此刻我们仅仅创建一个文件*/
        File targetFile = new File(targetFilePath, fileName);
        // Rejects names that resolve outside the folder, such as ../x, before anything is opened.
        if (!isInsideFolder(folder, targetFile)) {
            Log.e(TAG, "invalid file name: " + fileName);
            return false;
        }
        //同名的是目录时，删掉并创立新的文件
        if (targetFile.isDirectory()) {
            targetFile.delete();
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
        /*找到该文件*/
        try {
            randomAccessFile = new RandomAccessFile(targetFilePath + File.separator+ fileName, "rw");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "RandomFile : " + e.toString());
            return false;
        }
        /*连接图片所在的地址*/
        try {
            URL url = new URL(targetUrl);
            con = (HttpURLConnection) url.openConnection();//网络链接
            // The connect timeout is 2 s and the read timeout is 5 s; a stalled transfer throws
            // and falls into the catch block below.
            con.setConnectTimeout(2000);
            con.setReadTimeout(5000);
            //建立链接
            Log.e(TAG, con.getResponseCode() + "状态码");
            is = con.getInputStream();
            byte[] buffer = new byte[1024 * 5];
            int len = -1;
            int sum = 0;
            List<String> list = con.getHeaderFields().get("content-Length");
            int content_length = 1;
            if (list != null && list.isEmpty() == false) {
                content_length = Integer.parseInt(list.get(0));
            }
            // Each read writes at most 5120 bytes and posts an update_one_time event with the
            // bytes so far and the total. A 12000-byte image yields at least three events, the
            // last showing 12000 of 12000.
            while ((len = is.read(buffer)) != -1)
            {
                randomAccessFile.write(buffer, 0, len);
                sum += len;
                //UI界面进行更新
                NoteAlbum msg_update_one_time = new NoteAlbum("update_one_time");
                msg_update_one_time.setIndex(sum);
                msg_update_one_time.setSum(content_length);
                EventBus.getDefault().post(msg_update_one_time);

            }
            result = true;
            //下载完了处理
            /*判断是不是.tmp文件，更改*/
            if (fileName.endsWith(".tmp")) {
                String oldFilePath = targetFile.getAbsolutePath();
                // Cuts the path at its first .tmp, so /x/A.JPG.tmp becomes /x/A.JPG.
                String newFilePath = oldFilePath.substring(0, oldFilePath.indexOf(".tmp"));

                FileUtils.renameToNewFile(oldFilePath, newFilePath);
            }

            // The rescan inserts the renamed file into the database, and the full list is read
            // back, ordered by SomeUtils.sequenceMediaList and posted while the loop continues.
            SearchImageOnSD();//我想刷新的时候，就读取这个时候的数据就可以了。
            AlbumDeleteEvent refreshMessage = new AlbumDeleteEvent("RefreshWhileDownloading");
            List<MachineBitmap> Images = adh.extractImageDataFromDatabase();
            SomeUtils.sequenceMediaList(Images, c);
            refreshMessage.setImageList(Images);
            EventBus.getDefault().post(refreshMessage);
        } catch (Exception e) {
            Log.e(TAG, "url错误" + e.toString());
            // Any failure in the block above, including one during the rescan, deletes the file at
            // the .tmp path and reports false.
            SomeUtils.deleteFile(targetFile.getAbsolutePath());
            result = false;//我们链接失败，我们要删除这个文件
        } finally {//最终的处理
            try {
                randomAccessFile.close(); //关闭文件
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;



    }

    /**
     * Compares canonical paths and adds a trailing separator to the base, so /a/bc does not count
     * as inside /a/b; an IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }



}
