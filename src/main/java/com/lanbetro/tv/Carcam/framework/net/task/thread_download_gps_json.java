/*
 * Requests the GPS data list from the camera with one HTTP GET on a background thread and passes
 * the reply to INetCallBack tagged with mode_download_gps_json. The camera's address is the IP
 * held by the VLCApplication singleton.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.videolan.libvlc.VLCApplication;

public class thread_download_gps_json extends Thread{
    private INetCallBack callBack;
    private VLCApplication app;
    public thread_download_gps_json(Context ctx,INetCallBack callBack) {
        this.callBack = callBack;
        // This instance supplies only the mode code; the URL host comes from
        // VLCApplication.getInstrance() instead.
        app = (VLCApplication) ctx.getApplicationContext();
    }
    public void run(){
        HttpClient client = new DefaultHttpClient();
        HttpGet get_request = new HttpGet("http://"+VLCApplication.getInstrance().ip+"/ini.htm?cmd=gpsdatalist");
        HttpResponse response;
        try {
            response = client.execute(get_request);
            Log.e("activity_travel_notes", response.getStatusLine().getStatusCode()+"");
            // Status 200 goes to onSuccess. Other statuses still pass the response to onFail so
            // its status and body can be read, while the exception paths below pass null.
            if(response.getStatusLine().getStatusCode() == 200){
                callBack.onSuccess(response,app.mode_download_gps_json);
            }else {
                callBack.onFail(response, app.mode_download_gps_json);
            }
        } catch (ClientProtocolException e) {
            Log.e("activity_travel_notes", e.toString());
            callBack.onFail(null, app.mode_download_gps_json);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("activity_travel_notes", e.toString());
            callBack.onFail(null,app.mode_download_gps_json);
            e.printStackTrace();
        }

        super.run();
    }
}
