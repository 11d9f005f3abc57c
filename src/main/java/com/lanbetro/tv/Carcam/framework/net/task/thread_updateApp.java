/*
 * Fetches app update information on a background thread with one HTTP GET that carries a fixed cp
 * parameter. It reports the outcome through INetCallBack with the code 57 on every path.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.videolan.libvlc.VLCApplication;

public class thread_updateApp extends Thread {
    private final String url = "http://update.dashcam.example/sys/appupdate?cp=acme";
    private INetCallBack callback;
    private VLCApplication app;
    public thread_updateApp(Context ctx,INetCallBack callback) {
        this.callback = callback;
        // Requires the application context to be a VLCApplication, or the cast throws
        // ClassCastException.
        app = (VLCApplication) ctx.getApplicationContext();

    }
    public void run(){
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            // Status 200 goes to onSuccess. Other statuses pass the response to onFail so its body
            // stays readable, while protocol and I/O exceptions pass null.
            if(response .getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                callback.onSuccess(response, 57);
            }else {
                callback.onFail(response, 57);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            callback.onFail(null, 57);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(null, 57);
        }
        super.run();
    }
}
