/*
 * Fetches firmware update information on a background thread with one HTTP GET whose query carries
 * the md value given at construction plus a fixed cp value. It reports every outcome through
 * INetCallBack with the same code 58.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class thead_updateFirmware extends Thread {

	private INetCallBack call;
    private String url = "https://update.dashcam.example/sys/hwupdate";
    private String md_mode;
    public thead_updateFirmware(String md,INetCallBack call) {
        this.call =call;
        md_mode = md;
	}
	public void run(){
		try{
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url+"?md="+md_mode+"&cp=acme");
            try {
                HttpResponse response=client.execute(get);
                // Only status 200 hands the response to onSuccess; any other status, and each
                // exception path below, calls onFail with a null response.
                if(response.getStatusLine().getStatusCode() ==HttpStatus.SC_OK){
                call.onSuccess(response, 58);
                }
                else
                    call.onFail(null, 58);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                call.onFail(null, 58);
            } catch (IOException e) {
                e.printStackTrace();
                call.onFail(null, 58);
            }

		}catch (Exception e) {
			// The outer catch sends any other failure to onFail as well, such as the
			// IllegalArgumentException HttpGet throws for a malformed URI.
			e.printStackTrace();
            call.onFail(null, 58);
		}
		super.run();
	}
}
