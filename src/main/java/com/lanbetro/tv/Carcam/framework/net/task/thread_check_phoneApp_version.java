/*
 * Asks the update server for phone app version information with one HTTP GET on a background
 * thread and reports the result through INetCallBack. Each outcome is tagged with
 * mode_check_mehomeApp_version, read from the VLCApplication instance.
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

public class thread_check_phoneApp_version extends Thread{
    private final String url = "http://update.dashcam.example/sys/appupdate";

    private INetCallBack callback;
    /**
     * Holds the response as a field rather than a local, so it stays reachable from this object
     * after run returns; only the worker thread writes it.
     */
    private HttpResponse response;
    private VLCApplication app;
    public thread_check_phoneApp_version(Context ctx,INetCallBack callback) {

        // Requires the application context to be a VLCApplication, or the cast throws
        // ClassCastException during construction.
        app = (VLCApplication) ctx.getApplicationContext();
        this.callback = callback;
    }
    public void run(){
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            response = client.execute(get);
            // A non-200 status calls onFail with null, not the response, so the receiver cannot
            // read the body of a failed reply.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            callback.onSuccess(response, app.mode_check_mehomeApp_version);
            else
                callback.onFail(null, app.mode_check_mehomeApp_version);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            callback.onFail(null, app.mode_check_mehomeApp_version);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(null, app.mode_check_mehomeApp_version);
        }
        super.run();
    }
}
