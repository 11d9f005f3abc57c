/*
 * Implements the About screen. Three list views offer official web pages, app and
 * recorder-firmware updates, and a units entry, and the screen asks servers whether newer app or
 * firmware builds exist. The update-check threads and the HttpUtils downloads report through the
 * one handler, which shows prompts, progress and results. The KJHttp firmware query instead
 * updates the version adapter directly from its callback. An app update goes from a list click
 * through thread_updateApp, a confirm dialog, an HttpUtils download, an MD5 check and an install
 * intent. Firmware state is shared through the zzService preferences (model md, machine version
 * hv) and the FrameHardVersion preferences written after a firmware download.
 */
package com.lanbetro.tv.Carcam.ui.about;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.bean.AppBean;
import com.lanbetro.tv.Carcam.common.bean.FirmwareBean;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.UpdateUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.task.thead_updateFirmware;
import com.lanbetro.tv.Carcam.framework.net.task.thread_updateApp;
import com.lanbetro.tv.Carcam.ui.about.adapter.LanguageAdapter;
import com.lanbetro.tv.Carcam.ui.about.adapter.OfficalDataAdapter;
import com.lanbetro.tv.Carcam.ui.about.adapter.VersionAdapter;
import com.lanbetro.tv.Carcam.ui.setting.activity_speed_unit;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class activity_about_mehome extends BaseActivity {
    /**
     * Log tag, the simple class name.
     */
    private final String TAG = activity_about_mehome.class.getSimpleName();


    /**
     * Shows the installed app's version name; it is looked up by id in initData rather than bound
     * by annotation.
     */
    private TextView tv_app_ver;

    @BindView(id = R.id.titleTv)
    private TextView title;

    @BindView(id = R.id.lv_offical_data)
    private ListView lv_offical_data;

    @BindView(id = R.id.lv_version)
    private ListView lv_version;
    /**
     * Backs lv_version; its hw and app need-download flags are set by ProcessHwUpdateJson,
     * ProcessAppUpdateJson and the message_update_ui case, each followed by notifyDataSetChanged.
     */
    private VersionAdapter versionAdapter;
    /**
     * Single fixed path for the downloaded app package; it is deleted before each check and
     * prompt, so the installer does not pick up an older file left at this path.
     */
    private final String downloadedAppPath = Constant.SDPath.DOWNLOAD_APP_PATH;


    @BindView(id = R.id.lv_language_change)
    private ListView lv_language_change;

    /**
     * Compares the stored recorder model and hardware version with the server's firmware record.
     * When the model matches, an update is due and the model's firmware file is absent, it asks
     * the handler to flag the firmware row. Nothing is requested when no model code is stored.
     */
    private void updateNewRedPoint() {
        Log.e(TAG, "updateNewRedPoint");

        // md is the recorder model code and hv its hardware version, both read from the zzService
        // store.
        final SharedPreferences sp = getSharedPreferences("zzService", MODE_PRIVATE);
        final String md = sp.getString("md", null);
        final String machineVersion = sp.getString("hv", null);
        if (md != null) {
            // The request runs on a thread started with start(), so this callback reaches the UI
            // only by posting to handler.
            new thead_updateFirmware(md, new INetCallBack() {

                @Override
                public void onSuccess(HttpResponse response, int mode) {
                    HttpEntity entity = response.getEntity();
                    try {
                        String t = EntityUtils.toString(entity);
                        Log.e(TAG, "固件信息获取成功哦 : " + t);
                        JSONObject father = new JSONObject(t);
                        String ok = father.getString("ok");
                        // Only ok equal to "1", in any case, is acted on; any other value is
                        // dropped without a message.
                        if (ok.equalsIgnoreCase("1")) {

                            JSONObject data = father.getJSONObject("data");
                            final String hwver = data.getString("hwver");
                            final String name = data.getString("name");
                            Log.e(TAG, md + " : " + name);
                            Log.e(TAG, machineVersion + " : " + hwver);

                            //升级包型号和记录仪型号相同，且需要升级
                            if (md.equalsIgnoreCase(name)
                                    && UpdateUtils.newcheckIfUserShouldUpdate(hwver, machineVersion)) {
                                //固件文件不存在时显示小红点
                                if (md.equalsIgnoreCase("MC1")) {
                                    // Only MC1, MC2 and MC3 have a known firmware path; any other
                                    // model sends nothing even when an update is due. Example: md
                                    // "mc2" matches server name "MC2" case-insensitively, and if
                                    // the version check says update and MC2_sd_path is missing,
                                    // message_update_ui is sent.
                                    if (!SomeUtils.ifFileExist(Constant.z_constant.MC1_sd_path)) {
                                        handler.sendEmptyMessage(message_update_ui);
                                    }
                                } else if (md.equalsIgnoreCase("MC2")) {
                                    if (!SomeUtils.ifFileExist(Constant.z_constant.MC2_sd_path)) {
                                        handler.sendEmptyMessage(message_update_ui);
                                    }
                                } else if (md.equalsIgnoreCase("MC3")) {
                                    if (!SomeUtils.ifFileExist(Constant.z_constant.MC3_sd_path)) {
                                        handler.sendEmptyMessage(message_update_ui);
                                    }
                                }
                            } else {
                                Log.e(TAG, "记录仪固件版本和服务器请求的版本型号不对");
                            }
                        }
                    } catch (JSONException e) {
                        // Read and parse errors are logged and swallowed, so the firmware row
                        // simply stays unflagged.
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(HttpResponse response, int mode) {
                    Log.e(TAG, "固件信息获取失败哦 : ");
                }
            }).start();
        }


    }

    /**
     * FrameHardVersion store; GoDownloadFirmware writes the newPackageDownloaded flag and the
     * downloaded firmware's metadata here.
     */
    private SharedPreferences firmwareSharePerence;
    /**
     * Progress bar of whichever download dialog was built last; both dialog builders reassign it,
     * and every progress message writes to it.
     */
    private ProgressBar pb_downloading_hv;

    private PreferencesUtil preferencesUtil;
    /**
     * Separator that packs a download URL and its MD5 into one Message.obj; String.split reads it
     * as a regex, where "!" has no special meaning.
     */
    private String spiltFlag = "!";

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about_mehome);
    }


    /**
     * Same zzService store that updateNewRedPoint reads; here it supplies md for the firmware row
     * click.
     */
    private SharedPreferences zServiceSP;


    /**
     * Wires the views and adapters and caches the localized strings used later by the handler and
     * listeners. It then starts the firmware query when a model code is stored. The strings must
     * be cached before any listener can show a toast.
     */
    @Override
    public void initData() {
        super.initData();

        tv_app_ver = (TextView) findViewById(R.id.tv_app_ver);
        String version = StringUtil.getVersionName(this);

        tv_app_ver.setText(version);
        preferencesUtil = new PreferencesUtil(this);
        title.setText(getString(R.string.aboutMehome));
        zServiceSP = getSharedPreferences("zzService", MODE_PRIVATE);

        Log.e(TAG, Constant.z_constant.MC1_sd_path + "##" + Constant.z_constant.MC2_sd_path + "##" + Constant.z_constant.MC3_sd_path);


        versionAdapter = new VersionAdapter(this);
        firmwareSharePerence = getSharedPreferences("FrameHardVersion", MODE_PRIVATE);
        // Firmware package lives in app-private storage at files/machine/update.tar; every
        // firmware download writes this one path and every failure deletes it.
        localMachineHardWarePackageUri = getFilesDir().getAbsolutePath() + "/machine/update.tar";


        Resources res = getResources();
        you_not_have_internet = res.getString(R.string.you_not_have_internet);
        AppAlreadyLastest = res.getString(R.string.AppAlreadyLastest);

        OfficalDataAdapter officalDataAdapter = new OfficalDataAdapter(this);
        lv_offical_data.setAdapter(officalDataAdapter);
        lv_offical_data.setOnItemClickListener(new OfficalDataListener());

        UpdateTarAlreadyLastest = res.getString(R.string.UpdateTarAlreadyLastest);
        AskIfDownladNewFirmware = res.getString(R.string.AskIfDownladNewFirmware);


        lv_language_change.setAdapter(new LanguageAdapter(this));


        lv_version.setAdapter(versionAdapter);


        lv_language_change.setOnItemClickListener(new LanguageOnItemListener());


        // One shared listener blocks drag scrolling on all three lists.
        LvTouchListener ontouch = new LvTouchListener();
        lv_offical_data.setOnTouchListener(ontouch);
        lv_version.setOnTouchListener(ontouch);
        lv_language_change.setOnTouchListener(ontouch);

        lv_version.setOnItemClickListener(new VersionItemClick());

        //读取md提交服务器获取 最新升级信息
        String md = getSharedPreferences("zzService", MODE_PRIVATE).getString("md", null);
        if (md != null) {
            KJHttp HwKjh = new KJHttp();
            String targetUrl = "https://api.example/sys/hwupdate&md=" + md + "&cp=vonic";
            // KJHttp_HwCallBack hands the reply text to ProcessHwUpdateJson.
            HwKjh.get(targetUrl, new KJHttp_HwCallBack());

        }

    }

    /**
     * Row 0 checks for an app update; row 1 opens the firmware download screen.
     */
    class VersionItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both rows need a network. While Constant.CarRecordContant.bConnected is set, the
            // same no-internet toast is shown and nothing starts.
            if (!NetUtil.hasNet(activity_about_mehome.this)) {
                Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();
                return;
            }
            if (Constant.CarRecordContant.bConnected) {
                Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();
                return;
            }

            // Row 0 deletes any earlier package before starting the check thread, whose result
            // arrives as AskDownloadApp or NoNeedDownloadApp.
            switch (position) {
                case 0:
                    //删除历史版本安装包
                    SomeUtils.deleteFile(downloadedAppPath);
                    //APP更新
                    new thread_updateApp(activity_about_mehome.this, new HttpAppUpdateJsonCallBack()).start();
                    break;

                case 1:
                    //硬件固件下载
                    String md = zServiceSP.getString("md", null);
                    // Per the code's own note, a stored md marks that the phone has reached a
                    // recorder at least once; without it the user is told to connect first.
                    if (md == null) {
                        Toast.makeText(activity_about_mehome.this, getResources().getString(R.string.AtleastConnectMachineOnce), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //说明手机曾经成功连接上记录仪
                    showActivity(activity_about_mehome.this, activity_about_mehome_download_hw.class);
                    break;
            }

        }
    }

    /**
     * Returning true for ACTION_MOVE consumes drags so the lists do not scroll; other actions
     * return false, so taps still reach the list and item clicks still fire.
     */
    class LvTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    return true;

            }
            return false;
        }
    }

    /**
     * Each row opens activity_web with a type extra: row 0 sends 3, row 1 sends 0 and row 2 sends
     * 1.
     */
    class OfficalDataListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:

                    // With no network, or while bConnected is set, Wi-Fi is dropped through
                    // SomeUtils.DisconnectWifi and the no-internet toast replaces the page.
                    if (!NetUtil.hasNet(activity_about_mehome.this) || Constant.CarRecordContant.bConnected) {
                        SomeUtils.DisconnectWifi(activity_about_mehome.this);
                        Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();

                    } else {
                        Intent i = new Intent(activity_about_mehome.this, activity_web.class);
                        i.putExtra("type", 3);
                        startActivity(i);
                    }

                    break;


                case 1:
                    if (!NetUtil.hasNet(activity_about_mehome.this) || Constant.CarRecordContant.bConnected) {
                        SomeUtils.DisconnectWifi(activity_about_mehome.this);
                        Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();

                    } else {
                        Intent i = new Intent(activity_about_mehome.this, activity_web.class);
                        i.putExtra("type", 0);
                        startActivity(i);
                    }
                    break;

                case 2:
                    if (!NetUtil.hasNet(activity_about_mehome.this) || Constant.CarRecordContant.bConnected) {
                        SomeUtils.DisconnectWifi(activity_about_mehome.this);
                        Toast.makeText(activity_about_mehome.this, you_not_have_internet, Toast.LENGTH_SHORT).show();

                    } else {

                        Intent i = new Intent(activity_about_mehome.this, activity_web.class);
                        i.putExtra("type", 1);
                        startActivity(i);
                    }
                    break;
            }
        }
    }

    private String you_not_have_internet;


    private String AppAlreadyLastest;

    /**
     * What-codes switched on by handler, so each must stay distinct: 0 and 1 cover the firmware
     * prompt, 2 to 4 firmware progress and result, 5 to 9 the app update flow, 10 the firmware row
     * flag.
     */
    private final int NoNeedFirmwareDownload = 0;
    private final int NeedFirmwareDownload = 1;


    private final int message_hv_downloading_update = 2;
    private final int message_hv_downloading_success = 3;
    private final int message_hv_downloading_fail = 4;

    private final int AskDownloadApp = 5;
    private final int NoNeedDownloadApp = 6;
    private final int message_app_downloading = 7;
    private final int message_app_download_success = 8;
    private final int message_app_download_fail = 9;

    private final int message_update_ui = 10;


    /**
     * Set in initData; the handler deletes this file when a firmware download fails.
     */
    private String localMachineHardWarePackageUri;

    private String UpdateTarAlreadyLastest;
    private String AskIfDownladNewFirmware;
    /**
     * A Handler built without a Looper binds to the thread constructing the activity, the main
     * thread, so every case may touch views and dialogs. Download callbacks and update-check
     * threads post here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case NoNeedFirmwareDownload://不需要下载
                    Toast.makeText(activity_about_mehome.this, UpdateTarAlreadyLastest, Toast.LENGTH_SHORT).show();
                    break;
                case NeedFirmwareDownload://需要下载
                    Log.e(TAG, "需要下载固件");


                    // This case expects the FirmwareBean in the message's data Bundle under key
                    // "bean"; the prompt's confirm button passes it on to DownloadOnclickListener.
                    Bundle b = msg.getData();
                    final FirmwareBean FB = (FirmwareBean) b.getSerializable("bean");

                    // The open dialog is closed first so the single dialog field holds only the
                    // new one; the isFinishing check keeps a dialog from being shown on a closing
                    // activity.
                    killDialog();
                    if (!isFinishing()) {
                        dialog = new ErrorDialog(
                                activity_about_mehome.this,
                                AskIfDownladNewFirmware, 1,//询问是否要下载新的固件
                                new DownloadOnclickListener(FB));
                        dialog.show();
                    }
                    break;

                case message_hv_downloading_update:
                    //更新下载进度
                    pb_downloading_hv.setProgress((Integer) msg.obj);
                    break;
                case message_hv_downloading_success:

                    killDialog();
                    // The bar is reset to 0 so the next download starts from an empty bar.
                    pb_downloading_hv.setProgress(0);
                    Toast.makeText(activity_about_mehome.this, "固件下载成功", Toast.LENGTH_SHORT).show();


                    break;
                case message_hv_downloading_fail:
                    killDialog();
                    // The partial package is removed so it is not mistaken for a complete one.
                    SomeUtils.deleteFile(localMachineHardWarePackageUri);
                    pb_downloading_hv.setProgress(0);
                    Toast.makeText(activity_about_mehome.this, "固件下载失败", Toast.LENGTH_SHORT).show();


                    break;

                case AskDownloadApp:


                    killDialog();
                    // The old package is removed before prompting, so the new download writes to
                    // an empty path.
                    SomeUtils.deleteFile(downloadedAppPath);
                    String urlandmd5 = (String) msg.obj;
                    Log.e(TAG, urlandmd5);
                    // msg.obj has the form url!md5; for example "u!abc" splits into ["u", "abc"],
                    // giving url "u" and md5 "abc".
                    String[] temps = urlandmd5.split(spiltFlag);

                    String url = temps[0];
                    String md5 = temps[1];
                    if (url == null) {

                        Toast.makeText(activity_about_mehome.this, AppAlreadyLastest, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "APP_URL IS NULL\t");
                        return;
                    }
                    Log.e(TAG, url);
                    if (!isFinishing()) {
                        dialog = new ErrorDialog(
                                activity_about_mehome.this,
                                getResources().getString(R.string.AskIfDownloadApp), 1,
                                new AppDownloadClickListener(url, md5));
                        dialog.show();
                    }
                    break;
                case NoNeedDownloadApp:
                    Toast.makeText(activity_about_mehome.this, AppAlreadyLastest, Toast.LENGTH_SHORT).show();

                    break;

                case message_app_downloading:


                    // Same bar as the firmware download; the app download's onLoading actually
                    // posts message_hv_downloading_update, which sets this bar too.
                    int appProgress = (Integer) msg.obj;
                    pb_downloading_hv.setProgress(appProgress);
                    break;

                case message_app_download_success:

                    // The progress dialog closes before the installer starts; goInstallApp reads
                    // downloadedAppPath.
                    killDialog();
                    goInstallApp();
                    break;
                case message_app_download_fail:
                    killDialog();
                    Toast.makeText(activity_about_mehome.this, "下载失败", Toast.LENGTH_SHORT).show();
                    break;

                case message_update_ui:
                    // Marks the firmware row as needing a download and redraws the list.
                    versionAdapter.setHwNeedDownload(true);
                    versionAdapter.notifyDataSetChanged();
                    break;
            }


        }
    };

    /**
     * Parses the firmware query reply. ok "0" means no upgrade info. Otherwise, for the stored
     * model, it saves the server's hwver and message under key_<md>_LastVersion and
     * key_<md>_message, then flags the firmware row when <md>.tar is missing under
     * HardFirmWare_SD_PATH_HEAD or compareVersion(local, server) is true. Example: md "MC1" uses
     * key_MC1_LastVersion and MC1.tar. Malformed JSON throws to KJHttp_HwCallBack.
     */
    private void ProcessHwUpdateJson(String raw) throws Exception {

        JSONObject father = new JSONObject(raw);
        String ok = father.getString("ok");
        if (ok.equalsIgnoreCase("0")) {
            //没有硬件升级信息
            Log.e(TAG, "固件 升级信息获取0");
        } else {
//升级信息正常
            String ModelType = getSharedPreferences("zzService", MODE_PRIVATE).getString("md", null);
            if (ModelType == null) {
                Log.e(TAG, "还没有连接过记录仪");

            } else {
                //有连接过记录仪，
                JSONObject data = father.getJSONObject("data");
                String hwver = data.getString("hwver");
                String message = data.getString("message");


                preferencesUtil.setString("key_" + ModelType + "_LastVersion", hwver);
                preferencesUtil.setString("key_" + ModelType + "_message", message);


                String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD + ModelType + ".tar";
                // local_ver is null when no hardVersion was ever stored for this model; it is
                // passed to compareVersion as is.
                String local_ver = preferencesUtil.getString("key_" + ModelType + "_hardVersion", null);

                if (!SomeUtils.ifFileExist(path) || UpdateUtils.compareVersion(local_ver, hwver)) {
                    Log.e(TAG, "固件需要下载");
                    versionAdapter.setHwNeedDownload(true);
                    versionAdapter.notifyDataSetChanged();
                }


            }
        }
    }

    /**
     * Uses the same ok convention. When compareAppVersion(installed name, server appver) is true,
     * the app row is flagged and redrawn. A missing data or appver field throws JSONException to
     * the caller.
     */
    private void ProcessAppUpdateJson(String raw) throws JSONException {
        JSONObject father = new JSONObject(raw);
        String ok = father.getString("ok");
        if (ok.equalsIgnoreCase("0")) {
            Log.e(TAG, "app 升级信息获取0");
        } else {
            JSONObject data = father.getJSONObject("data");
            String appver = data.getString("appver");

            String versionName = StringUtil.getVersionName(this);
            if (StringUtil.compareAppVersion(versionName, appver)) {
                versionAdapter.setAppNeedDownload(true);
                versionAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued at destruction so their cases do not run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }


    /**
     * Wraps the view in a TranDialog-styled dialog; taps outside it do not dismiss it.
     */
    public Dialog getDialog(Context mContext, View view) {
        Dialog dialog = new Dialog(mContext, R.style.TranDialog);
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * The single dialog currently shown. Each prompt or progress dialog replaces it, and
     * killDialog clears it.
     */
    private Dialog dialog;


    /**
     * Dismisses the current dialog if it is showing. The finally clears the field even when
     * dismiss throws, so the next dialog starts from null.
     */
    private void killDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            dialog = null;
        }

    }

    /**
     * Handle of the running app download, assigned in AppDownloadClickListener and cancelled from
     * the progress dialog's button.
     */
    HttpHandler appDownloadHandler;

    /**
     * Cancel button of the app download dialog: closes it, stops the transfer and deletes the
     * partial package. appDownloadHandler is assigned right after that dialog is shown, within the
     * same click handling.
     */
    class AppOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            killDialog();
            appDownloadHandler.cancel();
            SomeUtils.deleteFile(downloadedAppPath);
        }
    }

    /**
     * Confirm button of the app update prompt; holds the server URL and MD5 unpacked in the
     * AskDownloadApp case.
     */
    class AppDownloadClickListener implements View.OnClickListener {
        private String url;
        private String md5;

        public AppDownloadClickListener(String url, String md5) {
            this.url = url;
            this.md5 = md5;
        }

        @Override
        public void onClick(View v) {
            killDialog();
            // The prompt is replaced by the progress dialog, and building it points
            // pb_downloading_hv at the new bar.
            dialog = getDialog(activity_about_mehome.this, getDownloadingAppDialog());
            dialog.show();
            //下载新版APP安装包
            HttpUtils http = new HttpUtils();
            // Writes directly to downloadedAppPath; all three callbacks report through handler.
            appDownloadHandler = http.download(url.trim(),
                    downloadedAppPath,
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Log.e(TAG, "APP下载成功");
//下载结束，验证md5

                            String fileMde = GpsUtils.getFUCKMD5(new File(downloadedAppPath));
                            // A null digest counts as failure. Otherwise the file's MD5 must equal
                            // the server's, compared case-insensitively, before
                            // message_app_download_success leads to installation.
                            if (fileMde == null) {
                                //下载失败
                                handler.sendEmptyMessage(message_app_download_fail);
                            } else if (fileMde.equalsIgnoreCase(md5)) {
                                Log.e(TAG, "md5 一样");
                                //下载成功
                                handler.sendEmptyMessage(message_app_download_success);
                            } else {
                                Log.e(TAG, "MD5 不一样");
                                //下载失败
                                handler.sendEmptyMessage(message_app_download_fail);
                            }

                        }

                        @Override
                        public void onFailure(HttpException e,
                                              String strMsg) {
                            Log.e(TAG, "APP下载失败 : " + strMsg);
                            handler.sendEmptyMessage(message_app_download_fail);
                        }

                        @Override
                        public void onLoading(long total,
                                              long current,
                                              boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // Percent of bytes received: 512 of 2048 gives 25.0, sent as 25. If
                            // total is 0, the double division gives NaN or Infinity, which
                            // intValue turns into 0 or Integer.MAX_VALUE.
                            Double position = (((double) current) / total) * 100;


                            Message msg = Message.obtain();
                            msg.what = message_hv_downloading_update;
                            msg.obj = position.intValue();
                            handler.sendMessage(msg);


                        }
                    });

        }
    }

    /**
     * Hands the package to the system installer through ACTION_VIEW with the APK MIME type and a
     * file URI. The existence check only logs; the intent is started either way.
     */
    private void goInstallApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = new File(downloadedAppPath);
        Uri uri = Uri.fromFile(file);

        if (file.exists()) {
            Log.e(TAG, "安装文件存在");
        } else {
            Log.e(TAG, "安装文件没有");
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Reads the update reply into an AppBean. When compareAppVersion(installed, server appver) is
     * true, it posts AskDownloadApp carrying url!md5; otherwise it posts NoNeedDownloadApp. Any
     * exception is logged and no message is sent, so the user then sees nothing.
     */
    class HttpAppUpdateJsonCallBack implements INetCallBack {

        @Override
        public void onSuccess(HttpResponse response, int mode) {
            HttpEntity entity = response.getEntity();
            try {
                String t = EntityUtils.toString(entity);
                Log.e(TAG, "更新app接口：" + t);
                AppBean bean = JsonUtils.parseAppUpdateJson(t);

                String versionName = StringUtil.getVersionName(activity_about_mehome.this);
                Log.e(TAG, "md5 = " + bean.getMd5());
                Log.e(TAG, "version=" + versionName);
                Log.e(TAG, "ser_version=" + bean.getAppver());
                Log.e(TAG, "return " + StringUtil.compareAppVersion(versionName, bean.getAppver()));


                if (StringUtil.compareAppVersion(versionName, bean.getAppver())) {

                    Message msg = Message.obtain();
                    msg.what = AskDownloadApp;

                    // One Message.obj carries both values, joined by spiltFlag and split again in
                    // the handler.
                    msg.obj = bean.getDownload_url() + spiltFlag + bean.getMd5();

                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(NoNeedDownloadApp);
                }

            } catch (Exception e) {
                Log.e(TAG, "解析app更新json ：" + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(HttpResponse response, int mode) {

        }
    }

    /**
     * Only row 0 acts, opening the speed-unit settings screen; other rows do nothing.
     */
    class LanguageOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    showActivity(activity_about_mehome.this, activity_speed_unit.class);
                    break;

                default:
                    break;
            }
        }
    }

    private void GoDownloadFirmware(FirmwareBean bean) {
        SomeUtils.deleteFile(localMachineHardWarePackageUri);


        StringBuilder sb = new StringBuilder(bean.getHwver());
        sb.deleteCharAt(1);
        sb.deleteCharAt(2);
        sb.deleteCharAt(3);


        // Copied into finals so the anonymous callback can store them after the transfer.
        final String hardVersion = sb.toString();
        final String updateMessage = bean.getMessage();
        final String download_url = bean.getDownloadUrl();
        final String machine_update_mode = bean.getMode();
        final String md5 = bean.getMd5();
        final String romfilename = bean.getName();

        HttpUtils http = new HttpUtils();
        http.download(bean.getDownloadUrl(),
                localMachineHardWarePackageUri,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.e(TAG, "开始下载固件");

                        // Cleared when the transfer starts, so FrameHardVersion does not report an
                        // earlier package as the new one while this download runs.
                        SharedPreferences.Editor edit = firmwareSharePerence.edit();
                        edit.putBoolean("newPackageDownloaded", false);
                        edit.commit();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Log.e(TAG, "固件下载成功byte");
                        // The flag and metadata are committed together only on success; the stored
                        // hardVersion is the compacted form.
                        SharedPreferences.Editor edit = firmwareSharePerence.edit();
                        edit.putBoolean("newPackageDownloaded", true);
                        edit.putString("hardVersion", hardVersion);
                        edit.putString("updateMessage", updateMessage);
                        edit.putString("download_url", download_url);
                        edit.putString("machine_update_mode", machine_update_mode);
                        edit.putString("md5", md5);
                        edit.putString("romFileName", romfilename);
                        edit.commit();

                        handler.sendEmptyMessage(message_hv_downloading_success);

                    }

                    @Override
                    public void onFailure(HttpException e,
                                          String s) {
                        Log.e(TAG, "固件下载失败");
                        // The handler's failure case deletes the partial file and resets the bar.
                        handler.sendEmptyMessage(message_hv_downloading_fail);

                    }

                    @Override
                    public void onLoading(long total,
                                          long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                        // Same percentage as the app download; 300 of 1200 bytes gives 25.
                        Double position = (((double) current) / total) * 100;


                        Message msg = Message.obtain();
                        msg.what = message_hv_downloading_update;
                        msg.obj = position.intValue();
                        handler.sendMessage(msg);


                    }
                });

    }

    /**
     * Builds the app download progress view, wires its cancel button to AppOnclickListener and
     * reassigns pb_downloading_hv.
     */
    private View getDownloadingAppDialog() {
        View view = View.inflate(this, R.layout.dialog_downloading_hv, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        tv.setText(getString(R.string.tip_downloading_firmware));
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new AppOnclickListener());
        pb_downloading_hv = (ProgressBar) view.findViewById(R.id.pb_downloading_hv);
        return view;
    }


    /**
     * Firmware variant of the same layout. It also reassigns pb_downloading_hv, so progress
     * messages go to whichever dialog was built last.
     */
    private View getDownloadingHVDialog() {
        View view = View.inflate(this, R.layout.dialog_downloading_hv, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        tv.setText(getString(R.string.tip_downloading_firmware));
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        pb_downloading_hv = (ProgressBar) view.findViewById(R.id.pb_downloading_hv);
        return view;
    }

    /**
     * Confirm button of the firmware prompt. With a bean, it swaps the prompt for a progress
     * dialog, clears the old package and starts GoDownloadFirmware. With a null bean, it only
     * logs.
     */
    class DownloadOnclickListener implements View.OnClickListener {
        private FirmwareBean bean;

        public DownloadOnclickListener(FirmwareBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (bean != null) {
                Log.e(TAG, "开始下载固件");
                killDialog();
                dialog = getDialog(activity_about_mehome.this, getDownloadingHVDialog());
                dialog.show();
                SomeUtils.deleteFile(localMachineHardWarePackageUri);
                GoDownloadFirmware(bean);

            } else {
                Log.e(TAG, "bean is null");
            }
        }
    }

    /**
     * On success, forwards the body to ProcessHwUpdateJson and logs and discards any exception it
     * throws, such as malformed JSON or a missing field. On failure, it only logs.
     */
    class KJHttp_HwCallBack extends HttpCallBack {
        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);

            try {
                ProcessHwUpdateJson(t);


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }

        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);

            Log.e(TAG, "固件获取json 失败 : " + strMsg);
        }
    }
}
