package com.lorsavex.sdk.api;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 平台管理相关的API接口
 */
public interface ICloudOpenAPI {

    /**
     * 操作返回：成功
     */
    public static final int RETURN_SUCCESS = 0;

    /**
     * 操作返回: 失败
     */
    public static final int ERROR_FAILED = 1;

    /**
     * 操作返回：摄像机已经离线
     */
    public static final int ERROR_CAMERA_OFFLINE = 2;

    /**
     * 操作返回：授权时间已过期，需重新授权
     */
    public static final int ERROR_INVALID_TOKEN = 3;

    /**
     * 操作返回：用户名已经注册
     */
    public static final int ERROR_USERNAME_ALREADY_REG = 4;

    /**
     * 操作返回：用户名没有注册
     */
    public static final int ERROR_USERNAME_NOT_REG = 5;

    /**
     * 操作返回：摄像机已经注册
     */
    public static final int ERROR_CAMERA_ALREADY_REG = 6;

    /**
     * 操作返回：摄像机没有注册
     */
    public static final int ERROR_CAMERA_NOT_REG = 7;

    /**
     * 操作返回：用户名或密码不正确
     */
    public static final int ERROR_PASSWORD_INVALID = 8;

    /**
     * 操作返回：摄像机已经绑定手机
     */
    public static final int ERROR_CAMERA_ALREADY_BOUNDED = 9;

    /**
     * 操作返回：手机没有帮定摄像机
     */
    public static final int ERROR_MOBILE_NOT_BOUND_CAMERA = 10;

    /**
     * 平台操作时返回: 该手机未登录
     */
    public static final int ERROR_PLATFORM_NOT_LOGIN = 254;

    /**
     * 平台操作时返回: 该手机未联网
     */
    public static final int ERROR_PLATFORM_NOT_CONNECT_NETWORK = 255;

    /**
     * IPC无线配置:无法判断摄像头的WIFI类型
     */
    public static final int WIFI_TYPE_UNSUPPORTED = -1;
    /**
     * IPC无线配置: WIFI_TYPE_WPA
     */
    public static final int WIFI_TYPE_WPA = 0;
    /**
     * IPC无线配置: WIFI_TYPE_WEP
     */
    public static final int WIFI_TYPE_WEP = 1;
    /**
     * IPC无线配置: WIFI_TYPE_WPA2
     */
    public static final int WIFI_TYPE_WPA2 = 0;
    /**
     * IPC无线配置: WIFI_TYPE_802_1X
     */
    public static final int WIFI_TYPE_802_1X = 2;
    // IPC无线配置: WIFI_TYPE_NOPASSWORD
    public static final int WIFI_TYPE_NOPASSWORD = 3;

    /**
     * Names of message types delivered by the cloud service; they are matched as exact,
     * case-sensitive strings, so the spelling "ConnectionAcceptted" must stay as written or
     * matching on it will fail.
     */
    public static final String MSG_POPMSG = "PopMessage";
    public static final String MSG_POPCONFIGRESULT = "PopConfigResult";
    public static final String MSG_DEVICE_BIND_CONFIRM = "DeviceBindConfirm";
    public static final String MSG_CONNECTION_ACCEPTED = "ConnectionAcceptted";
    public static final String MSG_CONNECTION_CLOSED = "ConnectionClosed";

    /**
     * One message pushed by the platform: SrcID is the sender, Name is one of the MSG_ names
     * above, and Message is its payload. It is Serializable so it can be passed between Android
     * components.
     */
    public class CloudMessage implements Serializable {
        public String SrcID;
        public String Name;
        public String Message;

        /**
         * Renders the message as JSON using the public field names SrcID, Name and Message as
         * keys. Renaming a field changes this output.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

    }

    /**
     * Older listener that receives the raw message text instead of a parsed CloudMessage.
     */
    public interface AcceptMessageListener {
        public void accept(String message);
    }

    public interface AcceptCloudMessageListener {
        public void accept(CloudMessage message);
    }

    /**
     * 设置消息监听
     *
     * @param listener
     */

    public void setCloudMessageCallbackListener(AcceptCloudMessageListener listener);

    /**
     * Kept only for callers that still want the raw string form. New code should register an
     * AcceptCloudMessageListener.
     */
    @Deprecated
    public void setMessageCallbackListener(AcceptMessageListener listener);

    /**
     * 返回平台提供的SDK版本号
     *
     * @return
     */
    String getPlatformVersion();

    /**
     * Receives login state changes started by startCloudService. onUserOnline may be called with
     * zero or more names.
     */
    public interface onlineLoginStatesChangeListener {
        public void onUserOnline(String... name);

        public void onUserOffline();
    }

    /**
     * 初始化Native SDK  调用此方法，数据上传之前
     * 准备相关的资源, 启动服务
     *
     * @param appKey    授权的key
     * @param appSecret 授权的secret
     * @param userName  用户
     * @param password  密码
     * @param listener  在线状态变化监听
     */
    public void startCloudService(String appKey, String appSecret, String userName, String password, onlineLoginStatesChangeListener listener);

    /**
     * 判断服务器是否在线
     *
     * @return
     */
    boolean isOnline();

    /**
     * 关闭Native SDK服务
     */
    public void stopCloudService();

    /**
     * 获取当前用户在平台上的令牌
     *
     * @return
     */
    String getUserToken();

    /**
     * 获取当前用户在平台上的某一个设备的令牌
     *
     * @param deviceId
     * @return
     */
    String getDeviceAccessToken(String deviceId);


    /**
     * 向AP热点建立连接
     *
     * @param apSsid   AP的热点
     * @param apPwd    AP的密码
     * @param aPWPType AP的密码类型
     * @param cid      摄像头的ID
     * @return true:操作成功返回,false:操作失败返回
     */
    boolean connectAP(String apSsid, String apPwd, int aPWPType, String cid);


    /**
     * 更新用户可用设备详细信息
     *
     * @return
     */
    boolean updateDeviceStatus();

    /**
     * 获取摄像机的状态
     *
     * @param cid
     * @return 返回摄像机状态
     * DEVICE_STATUS_LIVING = 3;        // 设备状态: 直播
     * DEVICE_STATUS_UNPREPARED = 2;    // 设备状态: 未准备
     * DEVICE_STATUS_PREPARED = 1;        // 设备状态: 已准备
     * DEVICE_STATUS_OFFLINE = 0;        // 设备状态: 离线
     */
    int getDeviceStatus(String cid);

    //标记摄像机状态为离线
    public static int DEVICE_STATUS_OFFLINE = 0;
    //标记摄像机状态为已准备
    public static int DEVICE_STATUS_PREPARED = 1;
    //标记摄像机状态为未准备
    public static int DEVICE_STATUS_UNPREPARED = 2;
    //标记摄像机状态为直播
    public static int DEVICE_STATUS_LIVING = 3;


    /**
     * 返回请求云存储服务的提供的地址
     *
     * @param cid
     * @param rootUrl
     * @param time
     * @return
     */
    String getRecordSnapshotByTimestamp(String cid, String rootUrl, long time);

    //开始下载录像文件
    void startDownloadRecord(String cid, long startTime, long endTime, String fileName)
            throws NullPointerException;

    //停止下载云录像文件
    void stopDownloadRecord();

    /**
     * 获取录像片段列表
     *
     * @param cid
     * @param strDate
     * @param endDate
     * @param listener
     */
    void getRecordSegmentList(String cid, long strDate, long endDate, IRecordSegmentListCallBackListener listener);

    /**
     * Receives the result of getRecordSegmentList asynchronously, as one RecordSection holding the
     * list of segments.
     */
    public interface IRecordSegmentListCallBackListener {
        //返回音视频信息结构体列表<segmentname segmentUrl VideoFrameNum AudioFrameNum RecordDate >
        void onResult(RecordSection videoSectionList);
    }

}
