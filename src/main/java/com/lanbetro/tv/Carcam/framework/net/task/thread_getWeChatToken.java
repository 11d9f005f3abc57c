/*
 * Exchanges an OAuth authorization code for a WeChat access token with one HTTP GET on a
 * background thread. It reports success and failure alike through INetCallBack, tagged with
 * mode_Wechat_auth_success.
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

public class thread_getWeChatToken extends Thread {
    private String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=";
    private String tail ="&grant_type=authorization_code";
    private INetCallBack callback;
    private VLCApplication app;
    private String code;
    public thread_getWeChatToken(Context ctx,String code,INetCallBack callback) {
        this.code = code;
        this.callback = callback;
        app = (VLCApplication) ctx.getApplicationContext();

    }

    public void run(){
        // The URL is assembled when the thread runs, as url + code + tail, so a code of abc makes
        // the query end in code=abc&grant_type=authorization_code.
        String final_url = url+code+tail;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(final_url);
        HttpResponse response;
        try {
            response = client.execute(get);
            // Non-200 replies reach onFail with the response, while protocol and I/O exceptions
            // pass null, so the receiver must check for null before reading a body.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                callback.onSuccess(response, app.mode_Wechat_auth_success);
            }else
            {
                callback.onFail(response, app.mode_Wechat_auth_success);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            callback.onFail(null, app.mode_Wechat_auth_success);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(null, app.mode_Wechat_auth_success);
        }

        super.run();
    }
}
