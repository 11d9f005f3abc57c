/*
 * Static helpers that start asynchronous HTTP calls for the dashcam app and return each raw
 * response to the caller's callback without parsing it. Most methods build a URL, and sometimes
 * form fields, then send through a fresh HttpUtils with 10-second connect and socket timeouts.
 * Targets are a fixed backend, the camera at the IP held by VLCApplication, and an external camera
 * cloud. The system.ini copy downloads with KJHttp into a temp file and replaces the old file only
 * on success. The class keeps no state of its own; the device IP is read from the application at
 * each call.
 */
package com.lanbetro.tv.Carcam.framework.net;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

public class ApiUtils {
	/**
	 * Used only by the upload and system.ini log lines; the other methods log under their own tag.
	 */
	private static final String TAG = "Apiutils";

	/**
	 * GET to a fixed endpoint; the reply reaches callBack on the library's callback path, not as a
	 * return value.
	 */
	public static void GetAppVideoList(
			RequestCallBack callBack) {
		HttpUtils http = new HttpUtils();
		// 10 * 1000 = 10000 ms for connecting; the next line sets the same limit on socket reads.
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		String urlString = "http://api.dashcam.example/app/video";
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	public static void GetHwList(
			RequestCallBack callBack) {
		String urlString = "http://api.dashcam.example/sys/hwlist?cp=vonic";
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	/**
	 * 获取列表
	 * @param url
	 * @param callBack
	 */
	public static void GetVideoListFormUrl(String url,
			RequestCallBack callBack) {
		// The caller must pass a complete absolute URL, because it is sent as given.
		String urlString = url;
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	
	/**
	 * Behaves exactly like GetVideoListFormUrl; the two differ only in name.
	 */
	public static  void GetVideoListTry(String url,
			RequestCallBack callBack) {
		String urlString = url;
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	/**
	 * Same GET-by-URL pattern, but the callback comes first and the URL second, so check argument
	 * order when calling.
	 */
	public static void GetMachineVideoList(RequestCallBack<String> callBack , String url){
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		String urlString = url;
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	
	/**
	 * 上传图片
	 * @param phone
	 * @param callBack
	 */
	public static void UploadImage(final String phone,
			RequestCallBack callBack) {
		// With a null phone nothing is sent and callBack is never invoked.
		if (phone != null) {
			final String localImage = Constant.SDPath.PATH_PROFILE_IMAGE;
			final String upload_url = "http://api.dashcam.example/user/images";
			Log.e(TAG, phone);
			File destination = new File(localImage);
			// Sends only when the saved profile image exists; otherwise it returns silently
			// without calling back.
			if (destination.exists()) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("ut", phone);
				// Passing a File as a body parameter makes xUtils send a multipart POST that
				// carries the image bytes.
				params.addBodyParameter("img", destination);
				// No timeouts are configured here, so the library defaults apply to this upload.
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, upload_url, params,
						callBack);
			}
		}
	}
	/**
	 * 获取后台轮播图
	 * 
	 * @param callBack
	 */
	public static void GetAdImgs(RequestCallBack callBack) {

		String urlString = "http://api.dashcam.example/app/start?os=android&cp=vonic";
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	
	/**
	 * POSTs the phone as form field "ut" and passes the server reply unparsed to callBack.
	 */
	public static void getQiNiuToken(RequestCallBack callBack, String phone){
		String urlString = "http://api.dashcam.example/upload/key";
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ut", phone);
		http.send(HttpRequest.HttpMethod.POST, urlString,params, callBack);
	}
	
	/**
	 * A new UploadManager per call; fileName is the storage key, token authorizes the put, handler
	 * receives the result, and the null leaves upload options at their defaults.
	 */
	public static void uploadToQiNiu(File uploadFile, String fileName, String token, UpCompletionHandler handler){
		UploadManager uploadManager = new UploadManager();

		uploadManager.put(uploadFile, fileName, token, handler, null);
	}
	/**
	 * 获取广场分享类型
	 * 
	 * @param callBack
	 */
	public static void GetShareType(RequestCallBack callBack) {

		String urlString = "http://api.dashcam.example/app/shareclass";
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	

	/**
	 * 获取广场列表
	 * @param callBack
	 * @param page
	 */
	public static void GetSquareList(
			RequestCallBack callBack ,int page) {

		// page is appended as text, e.g. page 2 gives the query "?&page=2"; the leading '&' yields
		// an empty first parameter.
		String urlString = "http://api.dashcam.example/app/sharelist?&page="+page;
		Log.d("zwh", "根据广场列表"+urlString);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	/**
	 * 根据cid请求广场列表
	 * @param callBack
	 * @param page 页数
	 * @param cid
	 */
	public static void GetSquareListWithType(
			RequestCallBack callBack ,int page ,int cid) {

		// Both numbers are appended in order, e.g. page 1 and cid 3 give "?&page=1&cid=3".
		String urlString = "http://api.dashcam.example/app/sharelist?&page="+page+"&cid="+cid;
		Log.d("zwh", "根据typeid请求列表"+urlString);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	/**
	 * 请求个人广场列表
	 * @param callBack
	 * @param uid
	 */
	public static void GetMyShareList(
			RequestCallBack callBack ,String uid) {

		// uid is concatenated without URL encoding, so a null uid is sent as the literal text
		// "null".
		String urlString = "http://api.dashcam.example/app/shareself?uid="+uid;
		Log.d("zwh", "获取我的微拍客列表："+urlString);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		http.send(HttpRequest.HttpMethod.GET, urlString, callBack);
	}
	
	/**
	 * 发送分享数据
	 */
	public static void SendShareData(RequestCallBack callBack ,String uid ,String desc
			,String url ,String cid , String address ,String image,String model,String mapurl) 
	{
		String urlString = "http://api.dashcam.example/app/sharesub";
		Log.d("zwh", "分享数据"+urlString);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		
		// Each null argument is left out, so the server sees the field absent rather than empty;
		// address goes out as "gps" and mapurl as "map".
		if (uid != null) {
			params.addBodyParameter("uid", uid);
		}
		if (desc != null) {
			params.addBodyParameter("desc", desc);
		}
		if (url != null) {
			params.addBodyParameter("url", url);
		}
		
		if (cid != null) {
			params.addBodyParameter("cid", cid);
		}
		
		if (address != null) {
			params.addBodyParameter("gps", address);
		}
		
		if (image != null) {
			params.addBodyParameter("image", image);
		}
		if (model != null) {
			params.addBodyParameter("model", model);
		}

		if (mapurl != null) {
			params.addBodyParameter("map", mapurl);
		}
		
		Log.d("zwh", "分享数据参数uid="+uid +"--desc=" +desc +"--url=" + url+ "--cid=" + cid+"--address="+address+"--image=" +image+"--model="+model+"mapurl"+mapurl);
		http.send(HttpRequest.HttpMethod.POST, urlString,params, callBack);
	}
	/**
	 * 删除用户的分享
	 * @param callBack
	 * @param uid
	 * @param sid
	 */
	public static void delShareEntity(RequestCallBack callBack,
			String uid, String sid) {
		// A GET with uid and sid in the query; the values are not URL-encoded.
		String urlString = "http://api.dashcam.example/app/sharedel?&uid="+uid+"&sid="+sid;
		Log.d("zwh","删除接口"+ urlString);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		
		// params is empty, so the query string carries all the data.
		http.send(HttpRequest.HttpMethod.GET, urlString,params, callBack);
	}
	/**
	 * 获取广场的Top项
	 * @param callBack
	 */
	public static void getSquareTop(RequestCallBack callBack){
		String urlString = "http://api.dashcam.example/app/sharetop";
		Log.d("zwh", "获取广场的top项"+urlString);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		
		http.send(HttpRequest.HttpMethod.GET, urlString,params, callBack);

	}
	/**
	 * 复制一份设备 system.ini
	 */
	public static void GoDownloadSystemIni(final LoadSystemIniListener loadSystemIniListener) {
		// The device address comes from the application's ip field each time, so it must be set
		// before calling.
		String targetUrl = "http://" + VLCApplication.getInstrance().ip
				+ "/ini.htm?cmd=getiniconfig";
		final String tempFile = Constant.SDPath.PATH_SYSTEM_INI + ".tmp";
		// Removes any leftover temp file so the download starts from an empty target.
		SomeUtils.deleteFile(tempFile);
		final KJHttp kjh = new KJHttp();
		// Clears KJHttp's cache so a stored earlier response is not returned in place of a fresh
		// config.
		kjh.cleanCache();
		kjh.download(tempFile, targetUrl, new HttpCallBack(){
			@Override
			public void onPreStart() {
				super.onPreStart();
				Log.e(TAG, "开始下载ini文件");
			}

			@Override
			public void onSuccess(byte[] bytes) {
				super.onSuccess(bytes);
				Log.d(TAG, "下载system.ini成功 : ");
				String filePath = Constant.SDPath.PATH_SYSTEM_INI; //system.ini
				File f = new File(filePath);
				// The old system.ini is removed first, which clears the target name for the
				// rename.
				if(f.exists()){
					FileUtils.deleteFile(f);
				}
				File newF = new File(Constant.SDPath.PATH_SYSTEM_INI+".tmp");  //system.ini.tmp
				// If the temp file is missing, no rename happens, yet downloadSuccess below still
				// fires.
				if(newF.exists()){
					FileUtils.renameToNewFile(Constant.SDPath.PATH_SYSTEM_INI+".tmp", Constant.SDPath.PATH_SYSTEM_INI);
				}
				// The listener is optional; null simply skips notification.
				if (loadSystemIniListener != null)
					loadSystemIniListener.downloadSuccess();
			}

			@Override
			public void onFinish() {
				// Nothing extra happens after success or failure.
				super.onFinish();

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.d(TAG, "下载system.ini失败 : " + strMsg);
				// The existing system.ini is untouched here, because it is deleted only in
				// onSuccess.
				if (loadSystemIniListener != null)
					loadSystemIniListener.downloadFail();
			}
		});

	}

	
	
	/**
	 * 获取3G监控在线设备
	 * 
	 */
	public static void getOnlineDevice(RequestCallBack callBack,String expire,String access_token ,String uname){
		// GET to the camera cloud console; expire, access_token and uname go into the query
		// without encoding.
		String url = "http://console.topvdn.com/v1/Test/users/cameras?expire="+expire+"&access_token="+access_token+"&uname="+uname;
		Log.d("zwh", "获取3G监控在线设备"+url);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		
		http.send(HttpRequest.HttpMethod.GET, url,params, callBack);
	}
	/**
	 * 向3G设备推送消息
	 */
	public static void sendMsgToDevice(RequestCallBack callBack,String userToken, String deviceToken , String jsonArgs){
		// POSTs a caller-built JSON body; the user token goes in the X-Client-Token header.
		String urlString = "http://api.topvdn.com/v2/message/client/push";
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.addHeader("X-Client-Token", userToken);
    	// Declares the body as JSON so the server does not read it as form fields.
    	params.setContentType("application/json");
    	
    	StringEntity se = null;
		try {
			// StringEntity(String) uses Apache's default ISO-8859-1 charset; if it throws, se
			// stays null and that null is set as the body.
			se = new StringEntity(jsonArgs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	params.setBodyEntity(se);
		http.send(HttpRequest.HttpMethod.POST, urlString,params, callBack);
	
	}
	/**
	 * 手机号登录
	 * @param phone
	 * @param phone_pwd
	 * @param callBack
	 */
	public static void LyLogin(String phone ,String phone_pwd ,RequestCallBack callBack){
		// Login goes over HTTPS with the phone number and password as form fields.
		String urlString = "https://console.topvdn.com/v1/Test/users/phone_login";
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("phonenumber", phone);
		params.addBodyParameter("phone_pwd", phone_pwd);
		http.send(HttpRequest.HttpMethod.POST, urlString,params, callBack);
	}
	
	/**
	 * 获取设备支持分辨率列表
	 * @param callBack
	 */
	public static void getResolutionList(RequestCallBack callBack){
		// Asks the camera at the application's current IP for its supported recording modes; the
		// raw reply goes to callBack.
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.configSoTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, "http://" + VLCApplication.getInstrance().ip
				+ "/ini.htm?cmd=getrecordmodesupportlist", callBack);
		
	}
}
