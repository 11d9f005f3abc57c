/*
 * Holds the app-wide setup and shared state for a client that talks to a recorder over Wi-Fi. When
 * the process starts, onCreate creates the selection sets and thread pool, records the screen
 * size, starts the SDKs and a background service, and applies a saved locale. It then registers a
 * network receiver and checks the current SSID. Connection state lives in static fields of
 * Constant.CarRecordContant and is announced as EventBus string events; both reInitConnectState
 * and the receiver update it. Screens reach the shared sets, paths and device fields through the
 * static instance, which stays null until onCreate assigns it.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.CrashHandler;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ThreadManager;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.device.entity.MineDevice;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class VLCApplication extends MultiDexApplication
{
    public final static String TAG = "VLC/VLCApplication";

    /**
     * Assigned near the end of onCreate, so the static accessors below return null if they are
     * called before that point.
     */
    private static VLCApplication instance;

    /**
     * These static sets are null until onCreate replaces each of them with a new empty set, so
     * they must not be touched before the application is created.
     */
    public static HashSet<OnlineVideoBean> OnlineExceptionSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineLoopSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineMonitorSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineRelateSelectedSet;
    public static HashSet<OnlineVideoBean> OnlineSecondarySelectedSet;
    public static HashSet<MachineBitmap> localImageObjSelectedSet;
    public static HashSet<MachineBitmap> localVideoObjSelectedSet;
    /**
     * Created once in onCreate through ThreadManager.getInstance(5, 5, 5) and shared by any caller
     * that needs background work.
     */
    public static ThreadManager.ThreadPoolProxy poolProxy;

    /**
     * Pixel size and density, read from display metrics in onCreate; initImageLoader uses WIDTH
     * and HEIGHT as the memory cache bounds, so they must be set before it runs.
     */
    public int HEIGHT;
    public float PIXEL_DENSITY;
    public int WIDTH;

    /**
     * Several numeric codes here repeat across groups (54, 56, 57 and 58 each appear twice), so a
     * code is only distinct within the handler that uses its own group.
     */
    public final int db_qq = 39;
    public final int db_sina = 38;
    public final int mode_pwd = 45; //找回密码
    public final int mode_vc = 46;   //验证码
    public final int mode_login = 41; //登录
    public final int mode_register = 42; //注册
    public final int mode_sendMsg = 43; //发送短信
    public final int mode_download_gps_json = 50; //下载Gps的json
    public final int mode_download_gps_data = 51; //下载Gps的内容
    public final int mode_qq_auth_success = 53; //QQ认证成功
    public final int mode_Wechat_auth_success = 54; //微信认证成功
    public final int mode_check_mehomeApp_version = 56; //检查最新版本的mehome
    public final int mode_get_gps_success = 57; //获取行车轨迹成功
    public final int mode_update_firmware_success = 58; //行车仪升级成功

    public final String if_third_login = "third_login";//是否为第三方登录
    public final String third_type_key = "third_key_type"; //哪个第三方设备
    public final int third_weibo = 54; //第三方登陆 微博， 55为QQ
    public final int third_qq = 55; //第三方登陆 QQ

    public final int qqdownImage = 56;
    public final int SINAdownImage = 57;
    public final int MehomeownImage = 58;

    public final String qqAppID = "YOUR_QQ_APP_ID";
    public final String qqScope = "all";
    public final String WeChatAppID = "YOUR_WECHAT_APP_ID";

    public static int hwdecode = 0;

    /**
     * Prefixes that reInitConnectState tests against the current SSID; strSsidStartCom carries a
     * leading double quote because WifiInfo.getSSID returns UTF-8 names wrapped in quotes, so
     * "\"M-0012\"" fails startsWith("M-") but passes startsWith("\"M-").
     */
    public String strSsidStart = "M-";
    public String strSsidStartCom = "\"M-";
    public String strSsidStartMeHome = "\u884c\u8f66\u8bb0\u5f55\u4eea-";
    public String strSsidStartVLT = "Vi-";

    /**
     * Unlike the two M- prefixes, this one, "P-", "Vi-" and the escaped prefix above are matched
     * with contains, so they may appear anywhere in the SSID.
     */
    public String strSsidStartAuto = "VI-";
    public String strSsidStartP = "P-";

    /**
     * Replaced with a fresh empty list in onCreate, so entries never survive a process restart.
     */
    public List<ScanResult> listShow = new ArrayList<ScanResult>();

    public MineDevice currentDevice = null;
    public static boolean CommonVideoDownloading = false;
    public MachineBitmap CommonVideoBeanDownloading;

    public String imageSrcPath = null;
    public String imageZipPath = null;

    public Socket socket = null;

    /**
     * Default recorder address; reInitConnectState writes it back to this value whenever the SSID
     * does not match a recorder prefix.
     */
    public String ip = "192.168.1.1";
    public int port = 10080;


    public String getImageZipPath() {
        return imageZipPath;
    }

    public void setImageZipPath(String imageZipPath) {
        this.imageZipPath = imageZipPath;
    }

    public String getImageSrcPath() {
        return imageSrcPath;
    }

    public void setImageSrcPath(String imageSrcPath) {
        this.imageSrcPath = imageSrcPath;
    }

    private MachineBitmap gallery_default_bean;

    public MachineBitmap getGallery_default_bean() {
        return gallery_default_bean;
    }

    public void setGallery_default_bean(MachineBitmap gallery_default_bean) {
        this.gallery_default_bean = gallery_default_bean;
    }

    private List<MachineBitmap> imageList;

    public List<MachineBitmap> getImageList() {
        return imageList;
    }

    public void setImageList(List<MachineBitmap> imageList) {
        this.imageList = imageList;
    }

    private ExecutorService zSingleThreadPool;

    public ExecutorService getzSingleThreadPool() {
        return zSingleThreadPool;
    }

    /**
     * These four sets are created with the object and are never reassigned here; the getters hand
     * out the live sets, so callers that add to them change the state every other screen sees.
     */
    private Set<MachineBitmap> ImageSelectedSet = new HashSet<MachineBitmap>();
    private Set<MachineBitmap> LocalVideoSelectedSet = new HashSet<MachineBitmap>();
    private Set<MachineBitmap> ExceptionVideoSelectedSet = new HashSet<MachineBitmap>();
    private Set<MachineBitmap> OnlineVideoSelectedSet = new HashSet<MachineBitmap>();

    public Set<MachineBitmap> getImageSelectedSet() {
        return ImageSelectedSet;
    }

    public Set<MachineBitmap> getLocalVideoSelectedSet() {
        return LocalVideoSelectedSet;
    }

    public Set<MachineBitmap> getExceptionVideoSelectedSet() {
        return ExceptionVideoSelectedSet;
    }

    public Set<MachineBitmap> getOnlineVideoSelectedSet() {
        return OnlineVideoSelectedSet;
    }

    /**
     * Empties only the image, local video and exception sets; OnlineVideoSelectedSet keeps its
     * contents.
     */
    public void ClearMediaSelectedSet() {
        if (ImageSelectedSet != null) {
            ImageSelectedSet.clear();
        }
        if (LocalVideoSelectedSet != null) {
            LocalVideoSelectedSet.clear();
        }
        if (ExceptionVideoSelectedSet != null) {
            ExceptionVideoSelectedSet.clear();
        }
    }

    /**
     * Each counter returns 0 instead of failing if its set is null, otherwise the current size.
     */
    public int GetNumberSelectedImage() {
        return ImageSelectedSet == null ? 0 : ImageSelectedSet.size();
    }

    public int GetNumberSelectedLocalVideo() {
        return LocalVideoSelectedSet == null ? 0 : LocalVideoSelectedSet.size();
    }

    public int GetNumberExceptionSelectedVideo() {
        return ExceptionVideoSelectedSet == null ? 0 : ExceptionVideoSelectedSet.size();
    }

    public MachineBitmap getCommonVideoBeanDownloading(){
        return CommonVideoBeanDownloading;
    }

    public void setCommonVideoBeanDownloading(MachineBitmap bean){
        this.CommonVideoBeanDownloading = bean;
    }

    /**
     * Adds the bean currently being downloaded only when both it and the set exist; HashSet.add
     * already ignores duplicates, so the contains test changes nothing in the result.
     */
    public void AddBeanToOnlineSelectedSet(){

        if(OnlineVideoSelectedSet != null && CommonVideoBeanDownloading != null && !OnlineVideoSelectedSet.contains(CommonVideoBeanDownloading)){
            OnlineVideoSelectedSet.add(CommonVideoBeanDownloading);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // New empty sets on every onCreate, so selections from an earlier process never carry
        // over.
        localImageObjSelectedSet = new HashSet<MachineBitmap>();
        localVideoObjSelectedSet = new HashSet<MachineBitmap>();

        OnlineLoopSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineRelateSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineExceptionSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineMonitorSelectedSet = new HashSet<OnlineVideoBean>();
        OnlineSecondarySelectedSet = new HashSet<OnlineVideoBean>();

        CommonVideoDownloading = false;

        // Create the threadPoolProxy object at the beginning
        poolProxy = ThreadManager.getInstance(5, 5, 5);

        // Screen metrics must be read before initImageLoader, which sizes its memory cache from
        // WIDTH and HEIGHT.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
        PIXEL_DENSITY = dm.density;

        ShareSDK.initSDK(this);

        CrashHandler.getInstance().init(getApplicationContext());

        listShow = new ArrayList<ScanResult>();

        Log.d(TAG, "vlcApplication\u7a0b\u5e8f\u4e3b\u5165\u53e3");

        // Registers with the WeChat SDK under the configured app ID, then starts the background
        // service that runs for the life of the app.
        WXAPIFactory.createWXAPI(this, WeChatAppID, true).registerApp(WeChatAppID);
        startService(new Intent(this, zzService.class));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty "set_locale" value skips the whole block and keeps the system locale.
        String p = pref.getString("set_locale", "");

        if (!p.equals("")) {
            Locale locale;
            // Chosen in order: "zh-TW" gives traditional Chinese, any other "zh..." gives China,
            // "pt-BR" gives Brazilian Portuguese, and any "bn..." maps to bn_IN.
            if (p.equals("zh-TW"))
                locale = Locale.TRADITIONAL_CHINESE;
            else if (p.startsWith("zh"))
                locale = Locale.CHINA;
            else if (p.equals("pt-BR"))
                locale = new Locale("pt", "BR");
            else if (p.equals("bn-IN") || p.startsWith("bn"))
                locale = new Locale("bn", "IN");
            else {
                // Remove extra variant (pt_PT) and country information (en_GB) if any
                if (p.contains("-"))
                    p = p.substring(0, p.indexOf('-'));
                // Any other tag keeps only its language part, for example "en-GB" becomes "en" and
                // "fr" stays "fr".
                locale = new Locale(p);
            }
            // Sets the JVM default and pushes a new configuration into the base context's
            // resources, so strings loaded afterwards use the chosen locale.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        // Must come before registerReceiver and reInitConnectState, because both paths pass
        // instance to MeHomeService.CancelNoti.
        instance = this;
        registerReceiver();
        reInitConnectState();

        initImageLoader();

        // Loads the stored hardware decode flag into the static hwdecode before any player can
        // read it.
        getDecodeInit();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * Sets hwdecode to 1 only when the stored "hwdecode" string equals "1"; any other value gives
     * 0, and a null value leaves the field as it was.
     */
    void getDecodeInit() {
        PreferencesUtil util = new PreferencesUtil(this);
        String strhwdecode =  util.getString("hwdecode", "0");

       if (strhwdecode == null) {
           Log.e(TAG, "hwdecode is null");
       }
       else {
           Log.e(TAG, strhwdecode);
           if (strhwdecode.equals("1")) {
               hwdecode = 1;
           }
           else {
               hwdecode = 0;
           }
       }
    }


    /**
     * Sets up the shared image loader with 8 low-priority threads, a 2 MB memory cache, a 50 MB
     * disk cache capped at 100 files, and 5 s connect and 30 s read timeouts; ImageLoader must be
     * initialised before any display call.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(
                        WIDTH, HEIGHT)
                .threadPoolSize(8)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(getApplicationContext(),5000, 30000)) // connectTimeout (5 s), readTimeout (30 s)
                .writeDebugLogs()
                .build();

        // Initialize Image Loader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate()
    {
        // Removes the receiver registered in onCreate.
        unregisterReceiver();
        super.onTerminate();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Log.w(TAG, "System is running low on memory");
    }

    /**
     * Both accessors return the same instance, typed as Context and as this class, and both are
     * null before onCreate.
     */
    public static Context getAppContext()
    {
        return instance;
    }

    public static VLCApplication getInstrance()
    {
        return instance;
    }

    /**
     * Returns null rather than throwing when it is called before onCreate.
     */
    public static Resources getAppResources()
    {
        return instance == null ? null : instance.getResources();
    }

    /**
     * Marks the recorder as connected when the current Wi-Fi SSID looks like one of its hotspots,
     * otherwise resets the connection state.
     */
    void reInitConnectState() {
        // Reads the current SSID; any exception in the check is caught and ignored, leaving
        // whatever state was set before it was thrown.
        try {
            WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String strSsidGet = wifiInfo.getSSID();
            if (strSsidGet != null && (strSsidGet.startsWith(strSsidStart) || strSsidGet.contains(strSsidStartVLT)
                    || strSsidGet.startsWith(strSsidStartCom) || strSsidGet.contains(strSsidStartAuto) || strSsidGet.contains(strSsidStartP) || strSsidGet.contains(strSsidStartMeHome))) {

                Log.e(TAG, "\u8fde\u63a5\u7684wifi\u662f \uff1a " + strSsidGet);
                // A matching SSID marks the recorder as connected and posts "wificonnected" for
                // listeners.
                Constant.CarRecordContant.bConnected = true;
                EventBus.getDefault().post(new BusEvent("wificonnected"));
            }
            else {
                Log.e(TAG, "\u8fde\u63a5\u7684wifi\u662fNull");
                // A non-matching SSID resets the connected flag, the address and the video list,
                // cancels the notification, and posts "wifistatechange"; if mVideoInfo is null
                // here, the caught exception skips the remaining steps.
                Constant.CarRecordContant.bConnected = false;
                ip = "192.168.1.1";
                Constant.CarRecordContant.mVideoInfo.clear();
                MeHomeService.CancelNoti(instance);

                EventBus.getDefault().post(new BusEvent("wifistatechange"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Created and registered in registerReceiver, and unregistered through this same reference in
     * onTerminate.
     */
    public ConnectionChangeReceiver myReceiver;

    /**
     * Listens for connectivity, Wi-Fi enable state, network state and scan result broadcasts, all
     * handled by one receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * Handles each broadcast by checking whether the Wi-Fi network is connected, whatever action
     * arrived.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiManager wifiManger = (WifiManager) getSystemService(WIFI_SERVICE);
            // If Wi-Fi is not connected, clears the connected flag and the video list (creating
            // the list when it is null), cancels the notification, and posts "wifistatechange"
            // both before and after these steps.
            if (!wifiNetInfo.isConnected()) {
                Log.e(TAG, "----\u7f51\u7edc\u4e0d\u53ef\u4ee5\u7528");
                EventBus.getDefault().post(new BusEvent("wifistatechange"));
                Constant.CarRecordContant.bConnected = false;
                if (Constant.CarRecordContant.mVideoInfo == null) {
                    Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
                }
                Constant.CarRecordContant.mVideoInfo.clear();
                MeHomeService.CancelNoti(instance);

                EventBus.getDefault().post(new BusEvent("wifistatechange"));
            }
            else {

                Log.e(TAG, "----wifi \u7f51\u7edc\u53ef\u4ee5\u7528");
                // If Wi-Fi is connected and enabled, posts "wifistatechange" and then rechecks the
                // SSID with reInitConnectState, which decides whether this network is a recorder.
                if(wifiManger.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    EventBus.getDefault().post(new BusEvent("wifistatechange"));
                    reInitConnectState();
                }
            }
        }
    }

    /**
     * Compares the class name of the top activity in the most recent task against the app's
     * package prefix; it reads element 0, so it relies on getRunningTasks returning at least one
     * task.
     */
    public static boolean isAppCurrentTop() {
        ActivityManager activityManager = (ActivityManager) VLCApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String aty_name = runningTaskInfos.get(0).topActivity.getClassName();
        if (aty_name.contains("com.lanbetro.tv.Carcam") ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Opens the identity-code screen and returns true only when the stored "Identi_Code_Need" flag
     * is set and a recorder is connected; otherwise it returns false and starts nothing.
     */
    public static boolean checkConnectAuth(Activity aty) {
        PreferencesUtil sup = new PreferencesUtil(aty);
        boolean needAuth = sup.getBoolean("Identi_Code_Need", false);
        if (needAuth && Constant.CarRecordContant.bConnected) {
            Intent intent = new Intent();
            intent.setClass(aty, activity_connect_auth_identycode.class);
            aty.startActivity(intent);
        }
        return (needAuth && Constant.CarRecordContant.bConnected );
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        PreferencesUtil sup = new PreferencesUtil(this);

        // Reapplies the "Language" preference on each configuration change: 2 selects English, 0
        // simplified Chinese and 1 traditional Chinese; -1 or any other value follows
        // SomeUtils.isZh.
        int langType = sup.getInt( "Language" ,-1);
        if (langType == 2) {
            toEnglish();
        }
        else if (langType == 0) {
            toChinese();
        }
        else if (langType == 1) {
            toChineseTW();
        }
        else if(SomeUtils.isZh(this) ){
            toChinese();
        }
        else {
            toEnglish();
        }
    }

    /**
     * Each of the three locale switches changes the live resources configuration in place and sets
     * the JVM default locale, so later lookups from this application's resources use the new
     * language.
     */
    public void toChineseTW() {
        Log.d("LocaleSwitch", "\u4f7f\u7528\u4e86\u53f0\u6e7e");
        Locale myLocale = Locale.TRADITIONAL_CHINESE;
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = Locale.TRADITIONAL_CHINESE;
        getResources().updateConfiguration(config, dm);
    }

   public void toChinese() {
       Log.d("LocaleSwitch", "\u4f7f\u7528\u4e86\u4e2d\u6587");
       Locale myLocale = Locale.SIMPLIFIED_CHINESE;
       Locale.setDefault(myLocale);
       Configuration config = getResources().getConfiguration();
       DisplayMetrics dm = getResources().getDisplayMetrics();
       config.locale = Locale.SIMPLIFIED_CHINESE;
       getResources().updateConfiguration(config, dm);
   }

    public void toEnglish() {
        Log.d("LocaleSwitch", "\u4f7f\u7528\u4e86\u82f1\u6587");
        Locale myLocale = Locale.ENGLISH;
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = Locale.ENGLISH;
        getResources().updateConfiguration(config, dm);
    }

}
