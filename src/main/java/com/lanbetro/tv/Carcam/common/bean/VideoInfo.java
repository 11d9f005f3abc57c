/*
 * Tracks one recorder video and its resumable download to a path on the phone. DownloadFile starts
 * a background thread that resumes from the bytes already on disk, writes chunks, updates nPercent
 * and posts progress on EventBus. PauseDown only clears isRunning, which the copy loop checks
 * before each read. isRunning and nPercent are public fields written by that thread and read by
 * others.
 */
package com.lanbetro.tv.Carcam.common.bean;

import android.content.Context;

import com.lanbetro.tv.Carcam.common.BusEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 记录仪上的一个视频及其下载状态: filename 为视频地址, strLocalPath 为下载到手机上的路径.
 * 下载时发出 BusEvent "persent:&lt;百分比&gt;:&lt;序号&gt;"
 */
public class VideoInfo {

    /** 正在下载 */
    public boolean isRunning;
    /** 下载的百分比 */
    public int nPercent;
    private String filename;
    private String strLocalPath;
    /**
     * The class itself changes this only through setstate.
     */
    private String state = "nomal";
    private boolean checkBox;
    private long size;

    public VideoInfo(String filename, String strLocalPath) {
        this.filename = filename;
        this.strLocalPath = strLocalPath;
    }

    public String getfilename() {
        return filename;
    }

    /** 文件名, 如 20170315101500_60.MP4 */
    public String getFileShortName() {
        // Text after the last '/'. If there is no '/', lastIndexOf returns -1 and the whole string
        // is returned.
        return filename.substring(filename.lastIndexOf('/') + 1);
    }

    public String getstrLocalPath() {
        return strLocalPath;
    }

    /** "nomal" 未下载, "finish" 已下载 */
    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public boolean getbExistLocal() {
        return new File(strLocalPath).exists();
    }

    /** 记录仪上的文件大小(下载开始后才知道) */
    public long getSize() {
        return size;
    }

    public long getlocalsize() {
        return new File(strLocalPath).length();
    }

    /**
     * 从已下载的部分接着下载(HTTP Range), index 为它在 mVideoInfo 中的序号
     */
    public void DownloadFile(Context context, final int index) {
        // Set on the calling thread before start, so isRunning reads true at once. A PauseDown
        // made before the worker begins still stops the loop at its first check.
        isRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = new File(strLocalPath);
                    file.getParentFile().mkdirs();
                    // Bytes already saved become the resume offset; this is 0 for a missing file.
                    long done = file.length();
                    HttpURLConnection con = (HttpURLConnection) new URL(filename).openConnection();
                    // Asks for everything from the offset onward, e.g. bytes=1048576- after
                    // 1048576 bytes are saved.
                    con.setRequestProperty("Range", "bytes=" + done + "-");
                    // A 206 reply carries only the remainder, so the total is offset plus body
                    // length, e.g. 1048576 + 4000000 = 5048576. Any other status treats the body
                    // as the whole file.
                    size = con.getResponseCode() == 206 ? done + con.getContentLength() : con.getContentLength();
                    // A total no larger than the body means the server sent the full file, so
                    // writing restarts at 0. In the 206 example, 5048576 > 4000000, so the offset
                    // is kept.
                    done = size > con.getContentLength() ? done : 0;
                    RandomAccessFile out = new RandomAccessFile(file, "rw");
                    // On a restart this truncates the file to 0, so stale bytes from the earlier
                    // attempt are dropped before writing.
                    out.setLength(done);
                    out.seek(done);
                    InputStream in = con.getInputStream();
                    byte[] buf = new byte[8192];
                    // isRunning is tested before each read, so a pause takes effect after the
                    // current chunk. The loop also ends when read returns -1 at end of stream.
                    for (int n; isRunning && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Percent of the total from above, e.g. 2524288 of 5048576 gives 50.
                        nPercent = (int) (done * 100 / size);
                        // One event per chunk of up to 8192 bytes, e.g. persent:50:3 for index 3.
                        EventBus.getDefault().post(new BusEvent("persent:" + nPercent + ":" + index));
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    // Network and file errors are only printed. Bytes already written stay on disk
                    // for a later resume.
                    e.printStackTrace();
                }
                // Reached after both normal completion and a caught failure.
                isRunning = false;
            }
        }.start();
    }

    /**
     * 暂停下载, 已下载的部分保留
     */
    public void PauseDown(int index) {
        // The worker sees this before its next read, stops and closes the file. The written bytes
        // stay, so the next DownloadFile resumes from that length.
        isRunning = false;
    }
}
