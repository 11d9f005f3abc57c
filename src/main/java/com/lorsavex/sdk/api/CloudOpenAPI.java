/*
 * Wraps the native platform layer as one lazily created instance. It starts and stops the cloud
 * service on the WorkThreadScanner worker, reports online state, device status and tokens, and
 * fetches and downloads recorded video. Native messages arrive as JSON at one internal listener,
 * which parses each into a CloudMessage. That listener hands the message first to the full-message
 * listener, then by Name to the connection-accepted, connection-closed or pop-message listener. A
 * record list fetched over HTTP is cached with its cid/from/to key so startDownloadRecord can
 * reuse it; without a match, the list is fetched first and the download starts in the callback.
 */
package com.lorsavex.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HttpUtil;

public class CloudOpenAPI implements ICloudOpenAPI {

    /**
     * Last parsed record list, written in the HTTP callback and read by startDownloadRecord; it
     * holds only for the query stored in mRecordQuery.
     */
    RecordSection mRecordSection;
    // cid/from/to that mRecordSection was fetched for
    String mRecordQuery;

    /**
     * Gets only the Message text of "PopMessage" messages; set through the deprecated
     * setMessageCallbackListener.
     */
    ICloudOpenAPI.AcceptMessageListener mTopAcceptMessageListener;
    /**
     * Gets every parsed message, whatever its Name, before the name-based dispatch below.
     */
    ICloudOpenAPI.AcceptCloudMessageListener mAcceptCloudMessageListener;

    /**
     * Set through the deprecated connection setters and called only for messages named
     * "ConnectionAcceptted" and "ConnectionClosed".
     */
    IMobileLivePlayer.OnConnectionAcceptedListener    mOnConnectionAcceptedCallbackListener;
    IMobileLivePlayer.OnConnectionClosedListener    mOnConnectionClosedCallbackListener;


    /**
     * The one listener instance that every callback setter registers with PlatformAPI, so setting
     * any callback turns on delivery for all of them.
     */
    AcceptMessageListener mAcceptMessageListener = new AcceptMessageListener() {

        @Override
        public void accept(String message) {

            CLog.v("MessageNativeCallback  message:" + message);


            Gson gson = new Gson();

            try {
                // Malformed JSON throws JsonSyntaxException; it is caught below, so such a message
                // reaches no listener.
                CloudMessage cloudMessage = gson.fromJson(message,
                        CloudMessage.class);

                if (null != mAcceptCloudMessageListener) {
                    mAcceptCloudMessageListener.accept(cloudMessage);
                }

                // Names must match exactly. A message named "PopMessage" passes only its Message
                // field on; any other name reaches only the full-message listener above.
                if (cloudMessage.Name.equals("ConnectionAcceptted")) {

                    if (null != mOnConnectionAcceptedCallbackListener) {
                        mOnConnectionAcceptedCallbackListener.onConnectionAccepted();
                    }

                } else if (cloudMessage.Name.equals("ConnectionClosed")) {
                    if (null != mOnConnectionClosedCallbackListener) {
                        mOnConnectionClosedCallbackListener.onConnectionClosed();
                    }
                } else if (cloudMessage.Name.equals("PopMessage")) {

                    if (null != mTopAcceptMessageListener) {
                        mTopAcceptMessageListener.accept(
                                cloudMessage.Message);
                    }
                }
            } catch (JsonSyntaxException e) {

                CLog.v(e.getMessage());
            }
        }
    };

    /**
     * 将平台错误代码转换为说明文字，未知代码返回空串。
     */
    public static String getErrorMsg(int errcode) {

        String msg = "";

        switch (errcode) {
            case ERROR_FAILED:
                msg = "失败";
                break;
            case ERROR_CAMERA_OFFLINE:
                msg = "摄像头不在线";
                break;
            case ERROR_INVALID_TOKEN:
                msg = "token校验失败";
                break;
            case ERROR_USERNAME_ALREADY_REG:
                msg = "用户名已经注册";
                break;
            case ERROR_CAMERA_NOT_REG:
                msg = "摄像头没有注册";
                break;
            case ERROR_PASSWORD_INVALID:
                msg = "密码错误";
                break;
            case ERROR_CAMERA_ALREADY_BOUNDED:
                msg = "摄像头已经和其他手机绑定";
                break;
            case ERROR_MOBILE_NOT_BOUND_CAMERA:
                msg = "手机没有绑定摄像头";
                break;
            case ERROR_PLATFORM_NOT_LOGIN:
                msg = "绑定超时";
                break;
            case ERROR_PLATFORM_NOT_CONNECT_NETWORK:
                msg = "平台未连接上网络";
                break;
            default:
                break;
        }

        return msg;

    }

    /**
     * Private, so instances come only from getInstance.
     */
    private CloudOpenAPI() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CloudOpenAPI getInstance() {

        if (null == mCloudOpenAPI) {
            mCloudOpenAPI = new CloudOpenAPI();
        }

        return mCloudOpenAPI;
    }

    private static CloudOpenAPI mCloudOpenAPI;

    @Override
    public String getPlatformVersion(){
        // Joins a fixed SDK label with the version the native platform reports.
        return "SDK V1.4.1.1, CLOUD V" + PlatformAPI.GetPlatformVersion();
    }

    @Override
    public void startCloudService(final String appID, final String userName,
                                  final String password, final String config,
                                  final onlineLoginStatesChangeListener listener) {

        // The worker must be running before the login task is queued on it.
        WorkThreadScanner.getInstance().start();

        CLog.v("startCloudService :appID" + appID + " -userName:"
                + userName + config);


        // The native login blocks, so it runs on the worker; the listener is therefore called on
        // that worker thread, not on the caller's.
        WorkThreadScanner.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                int result = PlatformAPI.StartCloudService(appID, userName,
                        password, config);

                CLog.v("startCloudService result" + result);

                if (listener != null) {
                    // Native result 0 means logged in; the token count goes out as a decimal
                    // string, so a count of 3 becomes "3".
                    if(result == 0){
                        listener.onUserOnline(CloudOpenAPI.this.getUserToken(),
                                PlatformAPI.getInstance().GetUserTokenValueCount() + "" );
                    }else{
                        listener.onUserOffline();
                    }

                }
            }
        });
    }

    public void setDebuggable(boolean debuggable) {
        CLog.setDebuggable(debuggable);
    }

    @Deprecated
    @Override
    public void setMessageCallbackListener(ICloudOpenAPI.AcceptMessageListener acceptMessageListener) {

        CLog.v("setMessageCallbackListener  message:");

        // Replacing the listener drops the old one; passing null stops pop-message delivery, but
        // the platform registration stays.
        mTopAcceptMessageListener = acceptMessageListener;

        PlatformAPI.getInstance().setAcceptListener(
                mAcceptMessageListener);
    }


    @Override
    public void setCloudMessageCallbackListener(
            ICloudOpenAPI.AcceptCloudMessageListener acceptCloudMessageListener) {

        CLog.v("setCloudMessageCallbackListener  message:");

        mAcceptCloudMessageListener = acceptCloudMessageListener;

        PlatformAPI.getInstance().setAcceptListener(
                mAcceptMessageListener);
    }

    /**
     * 连接设备
     */
    @Deprecated
    public void setOnConnectionAcceptedCallbackListener(
            IMobileLivePlayer.OnConnectionAcceptedListener connectionAcceptedListener) {

        PlatformAPI.getInstance().setAcceptListener(
                mAcceptMessageListener);

        // Stored after the platform registration, so a message that arrives in between still sees
        // the previous listener.
        mOnConnectionAcceptedCallbackListener = connectionAcceptedListener;
    }


    /**
     * 连接关闭设备
     */
    @Deprecated
    public void setOnConnectionClosedCallbackListener(
            IMobileLivePlayer.OnConnectionClosedListener connectionClosedListener) {

        PlatformAPI.getInstance().setAcceptListener(
                mAcceptMessageListener);

        mOnConnectionClosedCallbackListener = connectionClosedListener;
    }


    @Override
    public boolean connectAP(String ssid, String pwd, int type, String hashID) {

        // Native 0 means success and maps to true; every other code gives false.
        return 0 == PlatformAPI.ConnectDeviceAP(ssid, pwd, type, hashID);
    }


    @Override
    public void stopCloudService() {
        // Stops the worker before the native service.
        WorkThreadScanner.getInstance().stop();
        PlatformAPI.StopCloudService();
    }

    @Override
    public boolean isOnline() {

        // Online only for a native status of exactly 1; any other value gives false.
        return 1 == PlatformAPI.GetOnlineStatus();
    }

    @Override
    public boolean updateDeviceStatus() {
        return 0 == PlatformAPI.UpdateStatus();
    }


    @Override
    public int getDeviceStatus(String cid) {

        return PlatformAPI.getInstance().GetDeviceStatus(cid);
    }

    @Override
    public String getUserToken() {

        CLog.v("getUserToken");
        // Read from the native layer on every call; nothing is cached here.
        return PlatformAPI.getInstance().GetUserAccessToken();
    }

    @Override
    public String getDeviceAccessToken(String deviceID) {

        CLog.v("getDeviceAccessToken -deviceID:" + deviceID);
        return PlatformAPI.getInstance().GetDeviceAccessToken(deviceID);
    }


    /**
     * Returns whatever list was fetched last, whichever camera or range it was for.
     */
    RecordSection getRecordSection(){
        return mRecordSection;
    }

    // The cached list only serves the camera and range it was fetched for; null otherwise.
    RecordSection getRecordSection(String cid, long from, long to){
        // The key joins the arguments with "/": cid "c1", from 100, to 200 gives "c1/100/200".
        // Before any fetch mRecordQuery is null, so the result is null.
        return (cid + "/" + from + "/" + to).equals(mRecordQuery) ? mRecordSection : null;
    }

    @Override
    public void getRecordSegmentList(final String cid, final long from,
                                     final long to,
                                     final IRecordSegmentListCallBackListener recordSectionCallBackListener) {

        String url;

        // If either bound is 0, the request carries no start or end. The cache key still records
        // both values, so from 0 and to 500 is keyed "…/0/500".
        if (0 == from || 0 == to) {

             url = String.format("%s/API/cameras/%s/videos?user_token=%s&access_token=%s", "https://console.records.example", cid,
                    getUserToken(), getDeviceAccessToken(cid));
        }else{

             // from and to go into the query as decimal text of the long values.
             url = String.format("%s/API/cameras/%s/videos?start=%s&end=%s&user_token=%s&access_token=%s",
                    "https://console.records.example", cid, from, to,
                    getUserToken(), getDeviceAccessToken(cid));
        }

        CLog.v("url for cid:" + cid);

        // Returns at once; the result comes back only through the callback.
        HttpUtil.doGetAsyn(url, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {

                // With no listener the response is dropped, and the cache is not updated either.
                if(recordSectionCallBackListener != null){

                    // A null or empty body reports null and keeps the earlier cache entry and its
                    // key.
                    if (result != null && result.length() != 0) {
                        Gson gson = new Gson();
                        // The parsed result is cached here and reused by startDownloadRecord for
                        // the same cid and range; a later call replaces it.
                        mRecordSection = gson.fromJson(result,
                                RecordSection.class);
                        // Built in the same format that getRecordSection compares against, so a
                        // later download with identical arguments reuses this list.
                        mRecordQuery = cid + "/" + from + "/" + to;

                        recordSectionCallBackListener.onResult(mRecordSection);
                    }else{
                        recordSectionCallBackListener.onResult(null);
                    }
                }
            }
        });
    }

    @Override
    public String getRecordSnapshotByTimestamp(String cid,String rootURl,
                                                     long timeStamp){
        // rootURl is put directly before "API/", so it must end with "/" for a well-formed path.
        return String.format("%sAPI/cameras/%s/images?timestamp=%s", rootURl, cid, timeStamp);
    }


    /**
     * 开始下载录像文件
     * @param from 开始时间
     * @param to 结束时间
     * @param fileName 下载后的文件名
     */
    @Override
    public void startDownloadRecord(final String cid,final long from,
                                    final long to, final String fileName) throws NullPointerException {

        // Hits the cache only when cid, from and to all match the last successful fetch.
        RecordSection platformRecordSection = getRecordSection(cid, from, to);

        // With no cached list for this cid and range, the list is fetched first and the download
        // starts in the async callback.
        if(platformRecordSection == null){
            CLog.v("platformRecordSection:null");

            // getInstance() is this same object, so the fetched list also refills the cache.
            getInstance().getRecordSegmentList(cid, from, to,
                    new IRecordSegmentListCallBackListener() {
                @Override
                public void onResult(RecordSection result) {

                    if(result !=null){
                        // The list goes to the native download in serialized form, with the
                        // caller's original arguments.
                        PlatformAPI.getInstance().StartDownloadRecord(result.toGson(),
                                cid, from, to, fileName);
                    }else{
                        // No list came: nothing is downloaded. This runs on the HTTP thread, so
                        // nothing is thrown here.
                        CLog.d("startDownloadRecord: no record list for cid:" + cid);
                    }
                }
            });
        }else{
            PlatformAPI.getInstance().StartDownloadRecord(platformRecordSection.toGson(),
                    cid, from, to, fileName);
        }
    }

    @Override
    public void stopDownloadRecord() {
        PlatformAPI.getInstance().StopDownloadRecord();
    }
}
