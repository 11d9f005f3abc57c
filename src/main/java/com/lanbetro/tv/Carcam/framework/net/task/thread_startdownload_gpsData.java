/*
 * Downloads a set of GPS data files from the camera into the app's private travel_notes folder on
 * a background thread, with one HTTP GET per file. The map given at construction supplies the
 * remote folder under gpsfolder and the file names under gpsdata. A file that fails is logged and
 * skipped, and once the loop ends onSuccess is called with a null response and
 * mode_download_gps_data.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.videolan.libvlc.VLCApplication;

public class thread_startdownload_gpsData extends Thread{
    private Map<String, Object> map;
    private INetCallBack callBack;
    private Context ctx;
    private VLCApplication app;
    public thread_startdownload_gpsData(Map<String, Object> map,INetCallBack callBack, Context ctx) {
        this.map = map;
        this.callBack = callBack;
        this.ctx = ctx;
        app = (VLCApplication) ctx.getApplicationContext();
    }
    public void run(){
        String path = ctx.getFilesDir().getAbsolutePath() + "/travel_notes";
        File dir = new File(path);
        if(dir.exists() == false)
            dir.mkdirs();
        HttpClient client = new DefaultHttpClient();
        String raw_url = "http://" + VLCApplication.getInstrance().ip + "/" + map.get("gpsfolder") + "/";
        // The gpsdata value must be a HashSet<String>, or the cast throws ClassCastException; a
        // HashSet gives no fixed download order.
        @SuppressWarnings("unchecked")
        HashSet<String> array = (HashSet<String>) map.get("gpsdata");
        InputStream in = null;
        OutputStream out = null;
        Iterator<String> iter = array.iterator();

        while (iter.hasNext()) {
            try {
                byte[] buff =new byte[1024];
                String fileName = iter.next();
                String downloadUrl = raw_url + fileName;
                File file = new File(dir, fileName);
                // Skips names that resolve outside travel_notes; if resolving the path itself
                // throws, the IOException handler below catches it and the loop moves on.
                if (!isInsideFolder(dir, file)) {
                    Log.e("activity_travel_notes", "invalid file name: " + fileName);
                    continue;
                }
                HttpGet get = new HttpGet(downloadUrl);
                HttpResponse response = client.execute(get);
                in = response.getEntity().getContent();
                // FileOutputStream truncates an existing file of the same name, so a repeated
                // download replaces the old copy.
                out = new FileOutputStream(file);
                while(true){
                    int temp = in.read(buff);
                    if(temp == -1)
                        break;
                    out.write(buff, 0, temp);
                    out.flush();
                }
                Log.d("activity_travel_notes", "成功下载一gps个文件");

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        try {
            if(in!= null)
            in.close();
            if(out!=null)
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached even when every file failed; only the per-file log lines show which were
        // missed.
        callBack.onSuccess(null, app.mode_download_gps_data);
        super.run();
    }

    /**
     * The canonical-prefix check matches the one in thread_only_image, but here an IOException
     * propagates to the caller instead of returning false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
