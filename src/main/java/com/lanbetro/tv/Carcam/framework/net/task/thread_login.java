/*
 * Logs a user in on a background thread by sending a form-encoded POST with the phone number, the
 * password and a login type, then reports the result through INetCallBack with mode_login. The
 * ifDynamic flag set at construction decides which of two fixed pt values is sent.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import android.content.Context;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.videolan.libvlc.VLCApplication;

public class thread_login extends Thread {
    /**
     * This value is sent as pt when ifDynamic is true.
     */
    private String dymic_url = "dynamicpsw";
    private String phone;
    private String pwd;
    private INetCallBack callBack;
    private boolean ifDynamic;
    private VLCApplication app;
    public thread_login(Context context,String phone, String pwd, boolean ifDynamic,  INetCallBack callBack) {
        this.phone = phone;
        this.pwd = pwd;
        this.callBack = callBack;
        this.ifDynamic = ifDynamic;
        app = (VLCApplication) context.getApplicationContext();
    }
    public void run(){
        try {
            String url = "https://update.dashcam.example/user/login";
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            BasicNameValuePair bnvp = new BasicNameValuePair("ut", phone);
            BasicNameValuePair bnvp2 = new BasicNameValuePair("pw", pwd);
            BasicNameValuePair bnvp3;
            // pt becomes dynamicpsw for a dynamic login and the literal password otherwise; ut and
            // pw are sent unchanged in both cases.
            if(ifDynamic){
                bnvp3=new BasicNameValuePair("pt", dymic_url);
            }else{
                bnvp3 = new BasicNameValuePair("pt","password");
            }
            parameters.add(bnvp);
            parameters.add(bnvp2);
            parameters.add(bnvp3);

            // The parameters are encoded as UTF-8 in the order ut, pw, pt, so phone 123 and
            // password ab give ut=123&pw=ab&pt=password.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // Only status 200 counts as success; other statuses hand the response to onFail, and
            // the exception paths pass null.
            if(response.getStatusLine().getStatusCode() ==HttpStatus.SC_OK){
                callBack.onSuccess(response, app.mode_login);
            }else{
                callBack.onFail(response, app.mode_login);
            }

        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
            callBack.onFail(null, app.mode_login);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callBack.onFail(null, app.mode_login);
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onFail(null, app.mode_login);
        }
        super.run();
    }


}
