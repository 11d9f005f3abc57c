/*
 * Shows a pager of recorder device models and switches between an online and an offline layout
 * depending on Constant.CarRecordContant.bConnected and the current Wi-Fi SSID. The model list
 * starts as three built-in entries. It is replaced by a hardware list cached in preferences or
 * fetched through ApiUtils.GetHwList, and rebuilt again when downloaded icons arrive. EventBus
 * texts received in onEventMainThread drive the refreshes through onLoadItem and initNetView.
 * forSetCurrentDevice selects the page whose model name matches TCPCommService.ProductModel. Taps
 * on the pager or the status label open the live video activity, unless an entry in the shared
 * mVideoInfo list is running, in which case NoticeLive asks first. The static nCurItem and the
 * lists in Constant.CarRecordContant are shared with other code; onDestroy unregisters and
 * unbinds, and when the app is not on top it clears those lists and ends the process.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.net.wifi.WifiInfo;

import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PagerAdapter;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.layout.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

public class TabRecordDevice extends KJFragment  implements View.OnClickListener {
    static final String TAG ="TabRecordDevice";
    @BindView(id = R.id.SmartTitle)
    private TextView SmartTitle;
    @BindView(id = R.id.center_icon)
    private ImageView center_icon;
    @BindView(id = R.id.text_connect_guid)
    private TextView text_connect_guid;
    @BindView(id = R.id.isonline)
    private TextView isonline;
    @BindView(id = R.id.help_parent)
    private RelativeLayout help_parent;
    @BindView(id = R.id.device_name)
    private TextView tvdevice_name;
    @BindView(id = R.id.device_ssid)
    private TextView tvdevice_ssid;
    @BindView(id = R.id.mainBgRl)
    private PercentLinearLayout mainBgRl;
    @BindView(id = R.id.viewpager_device)
    private ViewPager viewPager;
    @BindView(id = R.id.model_Image)
    private ImageView model_Image;
    /**
     * Backs the pager adapter and is indexed by currentPage and nCurItem; it is rebuilt in
     * initData and again on each DownDevicePicFinish event.
     */
    private List<DeviceInfo> images;
    @BindView(id = R.id.tipsBox)
    private LinearLayout tipsBox;
    /**
     * Holds one dot per entry in images; onPageSelected indexes it by page position, so its length
     * must follow images whenever the list changes.
     */
    private ImageView[] tips;
    private View rootView =null;
    /**
     * Index of the highlighted dot; onPageSelected reads it to clear the old dot before storing
     * the new position.
     */
    private int currentPage = 0;
    /**
     * downP and curP tell a tap from a drag: only an up or cancel event at exactly the down
     * coordinates counts as a tap.
     */
    private PointF downP = new PointF();
    /**
     * When this is true at a wificonnected event, live view opens once and the flag is reset;
     * initData and onPause both clear it.
     */
    private boolean bSelect = false;
    private PointF curP = new PointF();
    /**
     * Set by the got_sys_info handler before forSetCurrentDevice; setModelInfo skips its body
     * while it is set and clears it on every call, so a true value suppresses exactly one call.
     */
    private boolean bconnect_set = false;
    private String strTem="";
    /**
     * Selected page index, held statically; it is passed as "currentIndex" to the guide activity
     * and read by setModelInfo and initNetView.
     */
    public static int nCurItem= 0;
    /**
     * ServiceConnection bound in initData and unbound in onDestroy; the two calls must stay
     * paired.
     */
    private TCPService mTCPService;
    private String offline;
    private String online;
    /**
     * Only dismissed here, when a wificonnected event arrives while it is showing.
     */
    private AlertDialog dialog;
    /**
     * Inflates tab_record_device without attaching it to the container; the view is also kept in
     * rootView.
     */
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView=inflater.inflate(R.layout.tab_record_device, container, false);
        return rootView;


    }

    /**
     * Builds the page list and binds the TCP service, then registers for events and installs the
     * pager listeners; the final onLoadItem lays out the online or offline view for the current
     * connection state.
     */
    @Override
    protected void initData() {
        super.initData();
        strTem= getResources().getString(R.string.device_mc);
        // The binding uses the application context, so it outlives this fragment until onDestroy
        // unbinds it.
        mTCPService = new TCPService();
        // BIND_AUTO_CREATE creates TCPCommService if it is not already running.
        getActivity().getApplicationContext().bindService(new Intent(getActivity(), TCPCommService.class), mTCPService, Context.BIND_AUTO_CREATE);

        bSelect = false;
        // Paired with the unregister in onDestroy; from here on BusEvent posts reach
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        isonline.setOnClickListener(this);
        help_parent.setOnClickListener(this);

        images = new ArrayList<DeviceInfo>();

        Resources res = getResources();
        online = res.getString(R.string.online);
        offline = res.getString(R.string.offline);
        // The three defaults read indices 0 to 2, so planets_arry must hold at least three items
        // or device[2] throws.
        String[] device = res.getStringArray(R.array.planets_arry);
        DeviceInfo mc1 = new DeviceInfo();
        mc1.setObjectName(res.getString(R.string.MC1aMC2));
        mc1.set_icon_local("drawable://" + R.drawable.mc1);
        mc1.set_name(device[0]);
        images.add(mc1);
        DeviceInfo mc3 = new DeviceInfo();
        mc3.setObjectName(res.getString(R.string.MC3));
        mc3.set_icon_local("drawable://" + R.drawable.mc3);
        mc3.set_name(device[1]);
        images.add(mc3);
        DeviceInfo mc6 = new DeviceInfo();
        mc6.setObjectName(res.getString(R.string.MC6));
        mc6.set_icon_local("drawable://" + R.drawable.mc6);
        mc6.set_name(device[2]);
        images.add(mc6);
        // A hardware list cached from an earlier GetHwList response replaces the defaults only
        // when it parses; the rebuilt list then comes from Constant.CarRecordContant.mDeviceData.
        String result = new PreferencesUtil(getActivity()).getString("GetHwList", null);
        if (result != null) {
            boolean isOk = JsonUtils.parseHwList(result);
            if (isOk) {
                images.clear();
                for (DeviceInfo deviceInfo : Constant.CarRecordContant.mDeviceData) {
                    // An entry whose downloaded icon file exists is kept as is. Otherwise a name
                    // containing mc1, mc2, mc3 or mc6 gets a bundled drawable, with mc2 sharing
                    // the mc1 image, and any other entry is left out of the pager. For example
                    // "MC2-Pro" lowercases to "mc2-pro", fails the mc1 test, matches mc2 and gets
                    // the mc1 drawable; a name like "mc12" would match mc1 first.
                    if (new File(deviceInfo.get_icon_local()).exists()) {
                        images.add(deviceInfo);
                    } else {
                        String name = deviceInfo.get_name().toLowerCase();
                        if (name.contains("mc1")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc1);
                            images.add(deviceInfo);
                        } else if (name.contains("mc2")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc1);
                            images.add(deviceInfo);
                        } else if (name.contains("mc3")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc3);
                            images.add(deviceInfo);
                        } else if (name.contains("mc6")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc6);
                            images.add(deviceInfo);
                        }
                    }
                }
            }

        }
        // initPoint must run after images is final, because the dot array is sized from it.
        initPoint();

        PagerAdapter adapter = new PagerAdapter(getActivity(), images);
        viewPager.setAdapter(adapter);
        // Fetches a fresh list asynchronously; a good response is cached and starts icon
        // downloads, which later rebuild the pager through DownDevicePicFinish.
        getDevice();
        if (NetUtil.hasNet(getActivity())) {
            // Posted only when a network is present; onEventMainThread here has no branch for this
            // text.
            EventBus.getDefault().post(new BusEvent("GetDeviceList"));
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the highlight from the old dot to the new one and publishes the position
                // in nCurItem. Any exception is caught and ignored, so nCurItem and setModelInfo
                // are skipped for that page when an index fails.
                try {


                    tips[currentPage].setBackgroundResource(R.drawable.not_cur_sel);
                    currentPage = position;
                    tips[position].setBackgroundResource(R.drawable.cur_sel);
                    nCurItem = position;
                    setModelInfo();
                } catch (Exception e) {
                }
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The latest point is recorded on every event, and the down point only on
                // ACTION_DOWN. For example, down at (100,200) and up at (100,200) is a tap that
                // calls itemclick and is consumed; up at (140,200) returns bConnected instead.
                curP.x = event.getX();
                curP.y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downP.x = event.getX();
                    downP.y = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (downP.x == curP.x && downP.y == curP.y) {
                        // a tap without movement opens the live view
                        itemclick();
                    } else {
                        // Returning bConnected consumes the gesture while connected, so the
                        // ViewPager does not get the drag; when disconnected it returns false and
                        // the pager scrolls normally.
                        return Constant.CarRecordContant.bConnected;
                    }
                    return true;
                }
                return Constant.CarRecordContant.bConnected;
            }
        });
        onLoadItem();
    }

    /**
     * On success with a parseable body, stores the raw JSON under "GetHwList", which initData
     * reads on the next start, and then downloads help files and icons. A failure leaves the
     * current list untouched.
     */
    private void getDevice() {
        ApiUtils.GetHwList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String strGet = responseInfo.result;
                boolean isOk = JsonUtils.parseHwList(strGet);
                if (isOk) {
                    Log.e("dbg", "型号请求成功：" + strGet);
                    new PreferencesUtil(getActivity()).setString("GetHwList", strGet);
                    DownLoadDevicePic();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }


    /**
     * Downloads, for every entry in mDeviceData, the help document and the icon to their local
     * paths. Each pair is fetched only when both its URL and its path are non-null. A null list is
     * replaced by an empty one, so the loop then runs zero times.
     */
    public void DownLoadDevicePic() {
        if(Constant.CarRecordContant.mDeviceData==null)
        {
            Constant.CarRecordContant.mDeviceData=new ArrayList<>();
            Constant.CarRecordContant.mDeviceData.clear();
        }
        Configuration conf = getResources().getConfiguration();
        for (int i = 0; i < Constant.CarRecordContant.mDeviceData.size(); i++) {
            String strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp();
            String strPath = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp_local();
            String iconUrl = Constant.CarRecordContant.mDeviceData.get(i).get_icon();
            String iconPath = Constant.CarRecordContant.mDeviceData.get(i).get_icon_local();
            // Only the language is compared, so en_US and en_GB both take the English help URL and
            // path; every other language takes the cnhelp pair.
            if (conf.locale != null && Locale.ENGLISH.getLanguage().equals(conf.locale.getLanguage())) {
                strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp();
                strPath = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp_local();
            }
            if (strUrl != null && strPath != null) {
                DownFile(strUrl, strPath);
            }
            if (iconUrl != null && iconPath != null) {
                DownFile(iconUrl, iconPath);
            }
        }
    }

    /**
     * Creates the icon directory, then downloads on a new thread. Each successful download posts
     * DownDevicePicFinish, so N files can lead to up to N pager rebuilds; failures are silent and
     * a null URL does nothing.
     */
    public void DownFile(String strUrl, String strFileName) {
        if (strUrl != null) {
            try {
                FileUtils.makeDir(Constant.CarRecordContant.CONFIG_ICONPATH);
                final String finalStrUrl = strUrl;
                final String finalStrFileName = strFileName;
                new Thread() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.download(finalStrUrl, finalStrFileName,
                                new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        EventBus.getDefault().post(new BusEvent("DownDevicePicFinish"));
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                    }
                                });
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One dot per page in tipsBox, the current page's dot highlighted.
     */
    private void initPoint() {
        // The array is recreated, but dots are appended to tipsBox, so a caller that rebuilds must
        // clear tipsBox first, as the DownDevicePicFinish handler does with removeAllViews.
        tips = new ImageView[images.size()];
        for (int i = 0; i < tips.length; i++) {
            tips[i] = new ImageView(getActivity());
            tips[i].setBackgroundResource(i == currentPage ? R.drawable.cur_sel : R.drawable.not_cur_sel);
            tipsBox.addView(tips[i]);
        }
    }




    /**
     * Only when neither bconnect_set nor bConnected is set does it read the selected entry, which
     * needs nCurItem to be below images.size().
     */
    void setModelInfo() {
        if (!bconnect_set) {
            if(!Constant.CarRecordContant.bConnected) {
                String model = images.get(nCurItem).getObjectName();
                String txtModelName = getResources().getString(R.string.device_mc);
                if (model.equals("unknow")) {

                } else {
                }
            }
        }
        bconnect_set=false;
    }

    /**
     * Returns null when NetUtil gives no Wi-Fi info; initNetView passes the value through
     * StringUtil.formatSSID before showing it.
     */
    private String getSSID() {
        WifiInfo wifiInfo = NetUtil.checkWifiSsd(getActivity());
        return wifiInfo == null ? null : wifiInfo.getSSID();
    }

    /**
     * Opens live view only when the connected flag is set, an SSID is present and Wi-Fi reports
     * connected. It starts TCPCommService first and waits 500 ms before launching the player; if
     * any video entry is running it shows NoticeLive instead.
     */
    void itemclick() {
        if (Constant.CarRecordContant.bConnected) {
            if (getSSID() != null) {
                if(NetUtil.checkWifiIsConnect(getActivity()))
                {
                    Log.e(TAG,"TCPCommService isTcpCommRunning: " + TCPCommService.isTcpCommRunning());
                    Log.e(TAG,"start TCPCommService");
                    getActivity().getApplicationContext().startService(new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));
                    if (!Downning()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                    } else {
                        //提示
                        NoticeLive();
                    }

                }
            }

        }


    }


    /**
     * Tapping the status label while connected follows the same download check and 500 ms pause as
     * itemclick, but without the SSID and Wi-Fi checks and without starting TCPCommService; while
     * disconnected it opens the system Wi-Fi settings screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.isonline:
                if (Constant.CarRecordContant.bConnected) {
                    if (!Downning()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d("dbg", "下标是几" + viewPager.getCurrentItem());
                        MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);

                    } else {
                        //提示
                        NoticeLive();
                    }

                } else {
                    //弹出无线设置界面
                    Intent intentwifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intentwifi);
                }
                break;

            case R.id.help_parent:
                // Starts Connect_Guid_Activity from a background thread with the current page
                // index. Any exception is swallowed, including the one raised when getActivity()
                // returns null after the fragment is detached.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            System.gc();
                            Intent intent = new Intent(getActivity(), Connect_Guid_Activity.class);
                            intent.putExtra("currentIndex", nCurItem);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }.start();
                break;
            default:
                break;
        }
    }



    /**
     * Sets the status label's text and its text colours from a colour state list resource.
     */
    private void setOnlineText(String text, int text_color_id, int bg) {
        Resources resource = getActivity().getResources();
        isonline.setText(text);
        ColorStateList textColor = resource.getColorStateList(text_color_id);
        isonline.setTextColor(textColor);
    }

    /**
     * Has three outcomes. When bConnected is false it shows the offline layout; when it is true
     * but no SSID is available nothing changes; otherwise it shows the online layout and picks a
     * page. Any exception is caught and ignored, leaving the layout partly updated.
     */
    void initNetView() {
        try {
            if (Constant.CarRecordContant.bConnected) {
                String strSsidGetNew = getSSID();
                if (strSsidGetNew != null) {
                    // The online layout swaps the centre icon for the model image and the pager
                    // and shows the formatted SSID.
                    model_Image.setVisibility(View.VISIBLE);
                    ModelImageLoad.loadMedelImage(getContext(),model_Image);
                    viewPager.setVisibility(View.VISIBLE);
                    center_icon.setVisibility(View.GONE);
                    setOnlineText(online, R.color.white, R.drawable.bg_statec);
                    mainBgRl.setBackgroundColor(getResources().getColor(R.color.white));
                    SmartTitle.setTextColor(getResources().getColor(R.color.setting_title));
                    tvdevice_ssid.setText(StringUtil.formatSSID(strSsidGetNew));
                    if(NetUtil.checkWifiIsConnect(getActivity()))
                    {
                        Log.e(TAG,"TCPCommService isTcpCommRunning: " + TCPCommService.isTcpCommRunning());
                        Log.e(TAG,"start TCPCommService");
                        getActivity().getApplicationContext().startService(new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));
                        String txtModelName = getResources().getString(R.string.device_mc);
                        Log.e(TAG,"----TCPCommService.ProductModel: " + TCPCommService.ProductModel);
                        // For the "unknow" model a default page is chosen. The first entry whose
                        // object name contains "/" wins and stops the loop. Failing that, an entry
                        // containing the lowercased MC2 string is selected without stopping, so
                        // the last such entry wins: if entries 1 and 3 both contain it and none
                        // has a slash, index 3 is chosen. With no match the previous selection
                        // stays.
                        if (TCPCommService.ProductModel.equals("unknow")) {
                            //select device mc2 as defualt
                            int i =0;
                            for(DeviceInfo deviceInfo : images){
                                String deviceName = deviceInfo.getObjectName().toLowerCase();
                                Log.d("dbg","循环我的型号 "+deviceName);
                                if(deviceName.contains("/")){
                                    viewPager.setCurrentItem(i);
                                    currentPage=i;
                                    nCurItem = i;
                                    break;
                                }else if(deviceName.contains(getString(R.string.MC2).toLowerCase())){
                                    viewPager.setCurrentItem(i);
                                    currentPage=i;
                                    nCurItem = i;

                                }
                                i++;
                            }

                            viewPager.getAdapter().notifyDataSetChanged();
                            String model = images.get(nCurItem).getObjectName();
                            getResources().getString(R.string.device_mc);
                        }
                        else {
                            // A known model is matched against the entry names.
                            forSetCurrentDevice();
                        }

                    }else {

                        // With an SSID but Wi-Fi not reported as connected, the label asks the
                        // user to select a device.
                        tvdevice_ssid.setText(getResources().getString(R.string.sel_device));
                        viewPager.setClickable(true);
                        setModelInfo();

                    }
                    // Runs after both Wi-Fi branches, so the pager ends up not clickable and the
                    // dots and help area hidden whenever an SSID is present.
                    if (viewPager != null)
                        viewPager.setClickable(false);
                    if (tipsBox != null) {
                        tipsBox.setVisibility(View.INVISIBLE);
                    }
                    if (help_parent != null) {
                        help_parent.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // The offline layout restores the centre icon, the offline label, the dots and the
                // help area; the background drawable is applied only when help_parent is bound.
                model_Image.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                center_icon.setVisibility(View.VISIBLE);
                setOnlineText(offline, R.color.white, R.drawable.bg_state);
                SmartTitle.setTextColor(getResources().getColor(R.color.white));
                tvdevice_ssid.setText(getResources().getString(R.string.sel_device));
                viewPager.setClickable(true);
                if (tipsBox != null) {
                    tipsBox.setVisibility(View.VISIBLE);
                }
                if (help_parent != null) {
                    help_parent.setVisibility(View.VISIBLE);
                    mainBgRl.setBackgroundResource(R.drawable.main_device_bg);
                }
                setModelInfo();

            }
        } catch (Exception e) {
        }
    }
    /**
     * Walks images in order and stops at the first match. A name with a slash is split into two
     * halves and matches when ProductModel, lowercased, equals either half, or else contains
     * either half. For example "mc1/mc2" with ProductModel "MC2S" gives "mc2s", which is not equal
     * to either half but contains "mc2", so that page is selected.
     */
    private void forSetCurrentDevice(){
        String[] models;

        Log.e(TAG,"forSetCurrentDevice : ProductModel : " + TCPCommService.ProductModel);
        int i = 0;
        for (DeviceInfo deviceInfo : images) {
            String deviceName = deviceInfo.getObjectName().toLowerCase();
            Log.e(TAG,deviceName);
            if(deviceName.contains("/")){
                models = deviceName.split("/");
                if(TCPCommService.ProductModel.toLowerCase().equals(models[0].toLowerCase()) ||
                        TCPCommService.ProductModel.toLowerCase().equals(models[1].toLowerCase())){
                    viewPager.setCurrentItem(i);
                    currentPage=i;
                    nCurItem = i;
                    break;
                }else if(TCPCommService.ProductModel.toLowerCase().contains(models[0].toLowerCase()) ||
                        TCPCommService.ProductModel.toLowerCase().contains(models[1].toLowerCase()) ){
                    viewPager.setCurrentItem(i);
                    currentPage=i;
                    nCurItem = i;
                    break;
                }
            }else {
                Log.e(TAG,"寻找匹配"+deviceName+"---------------"+TCPCommService.ProductModel);
                if (deviceName.equals(TCPCommService.ProductModel.toLowerCase())) {
                    viewPager.setCurrentItem(i);
                    nCurItem = i;
                    currentPage=i;
                    break;
                }else if (deviceName.contains(TCPCommService.ProductModel.toLowerCase())) {
                    viewPager.setCurrentItem(i);
                    nCurItem = i;
                    currentPage=i;
                    break;
                }else if (deviceName.length()>3){
                    String newName = deviceName.substring(0,3);
                    Log.e(TAG,"新名字："+newName);
                    if(TCPCommService.ProductModel.toLowerCase().contains(newName)){
                        viewPager.setCurrentItem(i);
                        nCurItem = i;
                        currentPage=i;
                        break;
                    }else {
                        // The reverse test compares the prefix with ProductModel as given, without
                        // lowercasing it.
                        if(newName.toLowerCase().contains(TCPCommService.ProductModel)){
                            viewPager.setCurrentItem(i);
                            nCurItem = i;
                            currentPage=i;
                            break;
                        }
                    }
                    // When a long name matches nothing, the first entry containing "mc2" is
                    // selected. The break here leaves only this inner loop, so later entries can
                    // still override the choice. An empty ProductModel makes the contains test
                    // succeed on the first name without a slash.
                    for (int k=0;k<images.size();k++){
                        DeviceInfo deviceInfo2 = images.get(k);
                        String deviceName2 = deviceInfo2.getObjectName().toLowerCase();
                        if(deviceName2.toLowerCase().contains("mc2")){
                            viewPager.setCurrentItem(k);
                            nCurItem = k;
                            currentPage=k;
                            break;
                        }
                    }
                }
            }
            // i advances once per entry, so it always equals the entry's position in images.
            i++;
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Dispatches on the event text, case-insensitively. "wifistatechange" is tested twice: the
     * earlier branch handles it while disconnected and the later one only while connected.
     */
    public void onEventMainThread(BusEvent event) {
        Log.e(TAG,"----" + event.getText());
        if (event.getText().equalsIgnoreCase("wificonnected")) {
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            // Runs asynchronously. On success it reads each key named in machine_ini_fields from
            // the "funcset" section of the system ini file and stores it in preferences under the
            // same key; parse and IO errors are only logged.
            ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
                @Override
                public void downloadSuccess() {
                    PreferencesUtil preferencesUtil  = new PreferencesUtil(getActivity());
                    String filePath = Constant.SDPath.PATH_SYSTEM_INI;
                    File file = new File(filePath);
                    if (file.exists()) {
                        try {
                            Wini iniFile = new Wini(file);
                            String[] machine_infos = getResources().getStringArray(R.array.machine_ini_fields);
                            String value;
                            for(int i =0 ; i<machine_infos.length; i++){
                                value = iniFile.get("funcset", machine_infos[i]);
                                Log.e(TAG,machine_infos[i] +" : "+value);
                                preferencesUtil.setString(machine_infos[i],value);
                            }
                        } catch (InvalidFileFormatException e) {
                            Log.e(TAG,e.toString());
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            Log.e(TAG,e.toString());
                            e.printStackTrace();
                        } catch (IOException e) {
                            Log.e(TAG,e.toString());
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void downloadFail() {

                }
            });

            // The view refresh runs at once and does not wait for the ini download.
            onLoadItem();
            if (bSelect) {
                bSelect = false;
                if (!Downning()) {
                    MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                } else {
                    //提示
                    NoticeLive();
                }

            }
        } else if (event.getText().equalsIgnoreCase("wifistatechange") && !Constant.CarRecordContant.bConnected) {
            //断开WiFi
            new PreferencesUtil(getActivity()).setBoolean("Identi_Code_Need", false);
            // On disconnection the "Identi_Code_Need" preference is reset and the shared video
            // list is emptied before the offline layout is drawn.
            Constant.CarRecordContant.mVideoInfo.clear();
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("AllDownComplete")) {
            MeHomeService.CancelNoti(getActivity());
        } else if (event.getText().equalsIgnoreCase("isRunning")) {
            MeHomeService.setNotiType();
        } else if (event.getText().equalsIgnoreCase("isNotRunning")) {
            MeHomeService.CancelNoti(getActivity());
        } else if (event.getText().equalsIgnoreCase("DeviceListChange")) {
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("Message_SharedPerence_Devices_Update")) {
            onLoadItem();
        }else if(event.getText().equalsIgnoreCase("got_sys_info") ||
                event.getText().equalsIgnoreCase("got_sys_info_2")){
            // A non-blank model sets bconnect_set and reselects the page, so the next setModelInfo
            // call, such as one from the page change that setCurrentItem may cause, is skipped.
            // The selection itself reads TCPCommService.ProductModel; strModel only decides
            // whether it runs.
            String strModel = event.getModel();

            Log.e(TAG,"----event.getModel():" + strModel);
            if ((strModel != null) && !strModel.trim().equalsIgnoreCase("")) {

                if(tvdevice_name!=null){
                    String model = strModel;
                    if (model.equals("unknow")) {

                    }
                    bconnect_set = true;
                    forSetCurrentDevice();
                }else {
                    Log.d("dbg", "tvdevice_nam为null");
                }

            }
        }else if (event.getText().equalsIgnoreCase("DownDevicePicFinish") && Constant.CarRecordContant.mDeviceData != null) {
            currentPage = viewPager.getCurrentItem();
            images.clear();
                for (DeviceInfo deviceInfo : Constant.CarRecordContant.mDeviceData) {
                    if (new File(deviceInfo.get_icon_local()).exists()) {
                          images.add(deviceInfo);
                    } else {
                        String name = deviceInfo.get_name().toLowerCase();
                        if (name.contains("mc1")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc1);
                            images.add(deviceInfo);
                        } else if (name.contains("mc2")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc1);
                            images.add(deviceInfo);
                        } else if (name.contains("mc3")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc3);
                            images.add(deviceInfo);
                        } else if (name.contains("mc6")) {
                            deviceInfo.set_icon_local("drawable://" + R.drawable.mc6);
                            images.add(deviceInfo);
                        }

                    }
                }
            // Old dots are removed before initPoint appends new ones; the dots and adapter are
            // rebuilt only while the fragment is still attached.
            tipsBox.removeAllViews();

            if (getActivity() != null) {
                initPoint();
                PagerAdapter adapter = new PagerAdapter(getActivity(), images);
                viewPager.setAdapter(adapter);
                int nTipCount = images.size();
                // The page is restored only if it is still in range: with currentPage 1 and three
                // entries it goes back to 1, and with currentPage 2 and two entries the new
                // adapter starts at 0.
                if (images.size() > currentPage) {
                    viewPager.setCurrentItem(currentPage);
                }


            }
        }
    }


    /**
     * Stops the two services, then kills this process; nothing after the call runs.
     */
    void KillMySelful() {
        // Uses VLCApplication's context rather than getActivity(), which can be null during
        // teardown.
        VLCApplication.getAppContext().stopService(new Intent(VLCApplication.getAppContext(), zzService.class));
        VLCApplication.getAppContext().stopService(new Intent(VLCApplication.getAppContext(), MeHomeService.class));
        int nPid;
        nPid = android.os.Process.myPid();
        android.os.Process.killProcess(nPid);
    }

    /**
     * Acts only when no video entry is running: it empties the shared lists, sets them to null and
     * then ends the process. While a download runs nothing is cleared and the process keeps going.
     * Exceptions are swallowed.
     */
    void Clean() {
        try {
            if (!Downning()) {
                if (Constant.CarRecordContant.mVideoInfo != null) {
                    Constant.CarRecordContant.mVideoInfo.clear();
                    Constant.CarRecordContant.mVideoInfo =null;
                }
                if (Constant.CarRecordContant.VideoTotalTime != null) {
                    Constant.CarRecordContant.VideoTotalTime.clear();
                    Constant.CarRecordContant.VideoTotalTime = null;
                }
                if (Constant.CarRecordContant.VideoTimeRange != null) {
                    Constant.CarRecordContant.VideoTimeRange.clear();
                    Constant.CarRecordContant.VideoTimeRange = null;
                }
                if(Constant.CarRecordContant.CuteList!=null){
                    Constant.CarRecordContant.CuteList.clear();
                    Constant.CarRecordContant.CuteList=null;
                }
                if(Constant.CarRecordContant.CombineList!=null){
                    Constant.CarRecordContant.CombineList.clear();
                    Constant.CarRecordContant.CombineList=null;
                }
                KillMySelful();
            }
        } catch (Exception e) {
        }


    }

    @Override
    public void onPause() {
        // Clearing this stops a later wificonnected event from opening live view on its own.
        bSelect = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters and unbinds before anything else. Clean, which can end the process, runs
        // only when the app is not in the foreground.
        EventBus.getDefault().unregister(this);
        getActivity().getApplicationContext().unbindService(mTCPService);
        super.onDestroy();
        bconnect_set = false;
        if (!VLCApplication.isAppCurrentTop()) {
            MeHomeService.CancelNoti(getActivity());
            Clean();
        }


    }

    /**
     * Returns true when any entry in mVideoInfo is marked running, and false for an empty list. A
     * null list is replaced by an empty one, so callers can read it afterwards without a null
     * check.
     */
    public boolean Downning() {
        boolean bHaveDown = false;
        if (Constant.CarRecordContant.mVideoInfo == null) {
            Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
            Constant.CarRecordContant.mVideoInfo.clear();
        }
        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
            if (Constant.CarRecordContant.mVideoInfo.get(i).isRunning) {
                bHaveDown = true;
                break;
            }
        }
        return bHaveDown;
    }

    /**
     * Single refresh entry point used by initData and the event handlers.
     */
    private void onLoadItem() {
        initNetView();
    }

    /**
     * Cancel only dismisses the dialog. OK marks every video entry as not running, cancels the
     * notification and opens live view; when mVideoInfo is null, OK does nothing.
     */
    private void NoticeLive() {
        final ErrorDialog errorDialog = new ErrorDialog(getActivity(), getString(R.string.notice_down_live), 1);
        errorDialog.show();
        errorDialog.getBtn_1().setText(getString(R.string.Cancel));
        errorDialog.getBtn_2().setText(getString(R.string.ok));
        errorDialog.getBtn_2().setTextColor(getActivity().getResources().getColor(R.color.frameActivityBlack));
        errorDialog.setBtn1Listener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                }
        );
        errorDialog.setBtn2Listener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constant.CarRecordContant.mVideoInfo != null) {
                            for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                                Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                            }
                            MeHomeService.CancelNoti(getActivity());
                            MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                        }
                    }
                }
        );
    }
}
