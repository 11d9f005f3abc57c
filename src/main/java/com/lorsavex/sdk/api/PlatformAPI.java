/*
 * Binds the Java side to the native libraries loaded in the static block. A lazily created shared
 * instance exposes the instance-level natives for sessions, streaming, record playback and tokens,
 * while the static natives cover the cloud service, device binding and status. The callers shown
 * treat an int result of 0 as success. The only Java state is the message listener, which gets
 * strings through the private MessageNativeCallback(String) and is set by setAcceptListener.
 */
package com.lorsavex.sdk.api;

import com.lorsavex.sdk.util.CLog;

import java.nio.ByteBuffer;

class PlatformAPI {

    /**
     * Listener that incoming messages are passed to; while it is null, messages are only logged.
     */
    private ICloudOpenAPI.AcceptMessageListener mAcceptMessageListener;

    private native void MessageNativeCallback();

    /**
     * Logs each message, then forwards it only when a listener is set.
     */
    private void MessageNativeCallback(String aMessage) {
        CLog.v("MessageNativeCallback:aMessage=" + aMessage);
        if (mAcceptMessageListener != null) {
            mAcceptMessageListener.accept(aMessage);
        }
    }

    /**
     * The native registration runs only for a non-null listener, and before the field is set.
     * Passing null just clears the field, so later messages are logged and dropped.
     */
    public void setAcceptListener(ICloudOpenAPI.AcceptMessageListener acceptMessageListener) {
        if (acceptMessageListener != null) {
            MessageNativeCallback();
        }
        mAcceptMessageListener = acceptMessageListener;
    }

    public static native int UpdateStatus();

    public static native float GetPlatformVersion();

    public static native int GetOnlineStatus();

    public static native String DeviceBound(String DeviceID);

    public static native int DeviceUnBound(String DeviceID);

    public static native int ConnectDeviceAP(String UserName, String DeviceID, int ChannelNo, String key);

    public static native String ConnectAP(String UserName, String Key, int pHeartBeat);

    public static native int StartCloudService(String UDID, String ServerName, String UserName, String Key);

    public static native void StopCloudService();

    private static PlatformAPI mPlatformAPI;

    private PlatformAPI() {
    }

    /**
     * Created on the first call and then kept; the constructor is private, so this is the only way
     * to get the instance.
     */
    public static PlatformAPI getInstance() {
        if (mPlatformAPI == null) {
            mPlatformAPI = new PlatformAPI();
        }
        return mPlatformAPI;
    }

    static {

        // Runs once when the class is initialized, before any native method here can be used; a
        // missing library makes loadLibrary throw UnsatisfiedLinkError, and the class then fails
        // to initialize.
        System.loadLibrary("ffmpeg_topvdn");
        System.loadLibrary("CloudService");
        System.loadLibrary("SDK_topvdn");
        System.loadLibrary("jplayer_topvdn");
        System.loadLibrary("crypto_topvdn");
        System.loadLibrary("ssl_topvdn");


    }

    public native String GetDeviceAccessToken(String aDeviceID);

    public native String GetUserAccessToken();

    public native int GetDeviceTokenValueCount(String aDeviceID);

    public native int GetUserTokenValueCount();

    public native int GetDeviceStatus(String aDeviceID);

    public native void StopTalking();

    public native int StartTalking(int aSampleRate, int aAudioProtocol, int aChannelNum, int aBits);

    public native int StartDownloadRecord(String aCIDStr, String aDeviceID, long aStartTime, long aStopTime, String aNameString);

    public native int StopDownloadRecord();

    public native int StartConnectToServer(int mode);

    public native int InitStreamEncoder(int VideoEncoder, int videoCodec, int videoSize);

    public native int StartConnectToClient(String aWaittingFor);

    public native int SendVideoBuffer(ByteBuffer aBuffer, int aLen, int aRotation, long aTimeStamp, int aType);

    public native int ProcessCameraPreview(int videoWidth, int videoHeight, int mRotate, int imageFormat, int videoColorFmt, ByteBuffer yuvBuffer, ByteBuffer outputBuffer);

    public native int SendAudioBuffer(byte[] buffer, int len, long timeStamp);

    public native void UninitStreamEncoder();

    public native void Disconnect();

    public native int PostCoverPicture(byte[] buffer, int len);

    public native int SendMessage(String CID, String aMsg);

    public native int ConnectPrivateLive(String aCIDString);

    public native int ConnectPrivateLiveEx(String aCIDString, int av_index, int piexlSize);

    public native int ConnectPublicLive(String aDeviceID, String aChennel);

    public native int ConnectPublicLiveEx(String aDeviceID, String aChennel, int av_index, int piexlSize);

    /**
     * Source of the string that MobileLivePlayer returns as its connection token.
     */
    public native String GetConnectionString();

    public native int Seek(long time);

    /**
     * Takes the section list string built by RecordSection.toGson(), the cid, the queried range
     * and the playback start.
     */
    public native int QueryRecordSource(String sectionString, String aCIDStr, long aStartTime, long aStopTime, long aSeekTime);
}
