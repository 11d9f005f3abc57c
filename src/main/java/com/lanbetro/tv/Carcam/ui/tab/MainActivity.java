/*
 * Runs the main tab screen and the recorder firmware update. It asks a server for firmware info
 * and downloads the package to a .tar file. Before pushing, it checks the file's MD5 against the
 * one saved in preferences. It then sends the package to the recorder through the bound TCP
 * service on a worker thread. Every update dialog is held in dialog_hv, and getDialog dismisses
 * the previous one before building the next, so only one is tracked at a time. hvHandler is the
 * meeting point: download setup and button clicks post message codes to it, and it updates
 * progress or swaps dialogs on the main thread. EventBus events switch tabs, start the ad image
 * download and report the recorder's reply code, which is turned into a result dialog.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.AdImage;
import com.lanbetro.tv.Carcam.common.bean.FirmwareBean;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.UpdateUtils;
import com.lanbetro.tv.Carcam.framework.callback.IMoreHwCallback;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.tab.base.BaseFragmentActivity;
import com.lanbetro.tv.Carcam.ui.tab.biz.NewDownloadHVpackageLisnter;
import com.lanbetro.tv.Carcam.ui.tab.biz.XutilsCallback;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;

/**
 * 主页面
 *
 */
public class MainActivity extends BaseFragmentActivity implements
		OnClickListener, INetCallBack, IMoreHwCallback {
	public static final String TAG = "MainActivity";
	/**
	 * Callback for the package download in downloadHVpackage; init hands it hvHandler, and
	 * downloadHVpackage gives it the version string before each download.
	 */
	private XutilsCallback xCallBack;
	/**
	 * Handle of the most recent firmware download, from either download method. It is kept so
	 * cancel_download_hw_listener can stop it; each new download overwrites it.
	 */
	HttpHandler xHttpHandler;
	/*
	 * 以下为更新固件版本相关的变量
	 */
	private Dialog dialog_hv;
	/**
	 * These two views are assigned only in getHVdialogView, so they stay null until the first
	 * download dialog has been built.
	 */
	private ProgressBar pb_downloading_hv; // 进度条
	private TextView tv_tip_downloading; // 显示提示精度和进度的TextView
	private String hv_download_success2; // 下载成功提示字符串
	private String hv_download_fail2; // 下载失败提示字符串
	private IUserDataPresenter udp;
	/**
	 * Package path under internal storage, used only by jsonProcessHardVersion and
	 * downloadHVpackage; the other flow writes to HardFirmWare_SD_PATH_HEAD + md + ".tar" instead.
	 */
	private String localMachineHardWarePackageUri;
	/**
	 * 1001 and 1002 lie outside the codes 1 to 4 handled in the same switch, so the two sets never
	 * collide.
	 */
	private final int MESSAGE_HV_PUSH_TIP = 1001;
	private final int MESSAGE_HV_STARTING_PUSH = 1002;
	private TCPService mTCPService;
	private PreferencesUtil preferencesUtil;
	/**
	 * Created as a field of the activity, so it binds to the main looper and every case below runs
	 * on the UI thread. xCallBack and NewDownloadHVpackageLisnter are both given this handler.
	 */
	private Handler hvHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj must be an Integer, because the cast unboxes it: a value of 42 sets the
				// bar to 42 and the text to "42%". Case 2 must have run first, since it is what
				// creates the two views written here.
				int zprogress = (int) msg.obj;
				pb_downloading_hv.setProgress(zprogress);
				tv_tip_downloading.setText(zprogress + "%");
				break;
			case 2:
				// The isFinishing check keeps a dialog from being attached to an activity that is
				// already closing.
				if (!isFinishing()) {
					dialog_hv = getDialog(MainActivity.this,
							getHVdialogView());
					dialog_hv.setCanceledOnTouchOutside(false);
					dialog_hv.show();
				}
				break;
			case 3:
				if (!isFinishing()) {
					// 关闭升级对话框
					dialog_hv.dismiss();
					if (!MainActivity.this.isFinishing()) {
						dialog_hv = getDialog(MainActivity.this,
								getHwDownloadSuccessDialog(getString(R.string.hv_download_success)));
						dialog_hv.show();
					}
				}
				break;
			case 4:
				if (!isFinishing()) {
					dialog_hv.dismiss();
					dialog_hv = getDialog(MainActivity.this,
							getHwDownloadSuccessDialog(getString(R.string.hv_download_fail)));
					dialog_hv.show();

					// The broken package is deleted so that the next server check finds no file
					// and downloads again. The path uses the md stored in zzService: for an md of
					// A1 it is HardFirmWare_SD_PATH_HEAD + "A1.tar".
					String md = MainActivity.this.getSharedPreferences(
							"zzService", Context.MODE_PRIVATE).getString("md",
							null);
					String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD
							+ md + ".tar";
					SomeUtils.deleteFile(path);// 删除已经下载的有问题的升级包
				}
				break;
			// Shows the prompt that lets the user choose whether to push the local package to the
			// recorder.
			case MESSAGE_HV_PUSH_TIP:
				KillHvDialog();
				dialog_hv = getDialog(MainActivity.this,
						CreateDialogViewFirmWarePushTip());
				dialog_hv.show();
				break;
			// Arrives from the prompt's confirm button, after the prompt has been dismissed.
			case MESSAGE_HV_STARTING_PUSH:
				sendUpdateRomeToMachine();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Runs four checks in order: the .tar file exists, an expected MD5 is stored, the file's MD5
	 * matches it, and the recorder socket is connected. Each failing check except the last shows a
	 * result dialog and returns. The MD5 failures also delete the file and set "update_downloaded"
	 * to false. Only when all four pass does it start the send thread.
	 */
	private void sendUpdateRomeToMachine() {

		SharedPreferences spzzService = getSharedPreferences(
				"zzService", Context.MODE_PRIVATE);
		String rom_md = spzzService.getString("md", null);
		String sd_path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD
				+ rom_md + ".tar";
		if (!SomeUtils.ifFileExist(sd_path)) {
			Log.e(TAG, "升级包为null");
			KillHvDialog();
			dialog_hv = getDialog(MainActivity.this,
					getHwDownloadSuccessDialog(getString(R.string.firware_error_not_complete)));
			dialog_hv.show();
			return;
		}
		// 升级包存在，下面验证MD5.
		SharedPreferences sp = preferencesUtil.getPreferences();
		// The expected MD5 is stored per package under key_<md>_md5. For example, an md of A1
		// reads key_A1_md5.
		String md5 = sp.getString("key_" + rom_md + "_md5", null);
		if (md5 == null) {
			Log.e(TAG, "md5 is null");
			SomeUtils.deleteFile(sd_path);
			preferencesUtil.setBoolean("update_downloaded", false);
			KillHvDialog();
			dialog_hv = getDialog(MainActivity.this,
					getHwDownloadSuccessDialog(getString(R.string.firware_error_md5)));
			dialog_hv.show();
			return;
		}
		// md5数据存在
		String fmd5 = GpsUtils.getFUCKMD5(new File(sd_path));
		// The match ignores case, so an upper-case hex digest equals the same digest stored in
		// lower case.
		if (fmd5 == null || !fmd5.equalsIgnoreCase(md5)) {
			Log.e(TAG, "MD5 错误 : " + sd_path);
			SomeUtils.deleteFile(sd_path);
			preferencesUtil.setBoolean("update_downloaded", false);
			dialog_hv = getDialog(MainActivity.this,
					getHwDownloadSuccessDialog(getString(R.string.firware_error_md5)));
			dialog_hv.show();
			return;
		}

		// MD5 正确
		if (!Constant.CarRecordContant.bTCPCommSocketConnected) {
			return;
		} else {
			// 开始发送升级包。
			SharedPreferences tempSP = preferencesUtil
					.getPreferences();
			String romFileName = tempSP.getString(
					"key_" + rom_md + "_romFileName", null);
			String rom_md5 = tempSP.getString("key_" + rom_md + "_md5",
					null);
			String rom_version = tempSP.getString(
					"key_" + rom_md + "_hardVersion", null);
			String buff = tempSP.getString("key_" + rom_md + "_mode", null);
			// The mode defaults to 0 when no key_<md>_mode entry exists. A stored value must be a
			// decimal integer, or parseInt throws NumberFormatException.
			int send_mode = 0;
			if (buff == null) {
				send_mode = 0;
			} else {
				send_mode = Integer.parseInt(buff);
			}

			StringBuilder sb = new StringBuilder(rom_version);
			sb.deleteCharAt(1);
			sb.deleteCharAt(2);
			sb.deleteCharAt(3);
			rom_version = sb.toString();

			Log.e(TAG, "开启线程发送 :" + romFileName + " : " + rom_md5 + " : "
					+ rom_version + " : " + send_mode);

			// The transfer runs on its own thread to keep socket work off the UI thread. Its
			// outcome is shown later, when an update_reply_code event reaches onEventMainThread.
			laoxieThread thread = new laoxieThread(
					mTCPService.getmTCPCommService(), romFileName,
					sd_path, rom_md5, rom_version, send_mode);
			thread.start();
			// 弹框阻止点击，直至完成。
			dialog_hv = getDialog(MainActivity.this,
					getHwPushingDialog());
			dialog_hv.show();
		}

	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registering with EventBus lets onEventMainThread receive BusEvent posts; onDestroy
		// unregisters. MeHomeService is started rather than bound, so it is not tied to this
		// activity's binding.
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		preferencesUtil = new PreferencesUtil(MainActivity.this);
		preferencesUtil.getString("ly_uid", null);
		init();
		EventBus.getDefault().register(this);
		startService(new Intent(this, MeHomeService.class));
	}

	/**
	 * 绑定TCP通信服务
	 */
	private void BindLaoXieService() {
		// A new connection object is made on each call, and onPause unbinds the current one. This
		// keeps one bind and one unbind for each resume/pause cycle.
		Log.e(TAG, "BindLaoXieService");
		mTCPService = new TCPService();
		bindService(new Intent(MainActivity.this, TCPCommService.class),
				mTCPService, BIND_AUTO_CREATE);
	}

	/**
	 * Fetches ad info and downloads the HD image only when the server timestamp differs from the
	 * stored "adtime". The link and timestamp are saved before the image download starts.
	 */
	private void downloadAd() {
		Log.e(TAG, "downloadAd");
		ApiUtils.GetAdImgs(new RequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if (responseInfo == null || responseInfo.result == null) {

				} else {
					// A body that does not parse into AdImage yields null and only logs.
					AdImage adimgs = JSON.parseObject(
							((String) responseInfo.result), AdImage.class);
					if (adimgs == null) {
						Log.e(MainActivity.TAG, "下载图片失败");
					} else {
						if (adimgs.data != null) {
							String lastTime = preferencesUtil.getString(
									"adtime", "");
							// lastTime defaults to an empty string, so it is never null here. On a
							// first run nothing is stored, so the ad counts as changed and the
							// image is fetched.
							if (!lastTime.equals(adimgs.data.time)) {
								Log.e("ad_debug", "广告变了，开始下载");
								if (adimgs.data.link != null) {
									// 服务器上广告的链接
									preferencesUtil.setString("adimg",
											adimgs.data.link);
								}
								if (adimgs.data.time != null) {
									// 服务器上广告的时间戳
									preferencesUtil.setString("adtime",
											adimgs.data.time);
								}
								if (adimgs != null) {
									HttpUtils http = new HttpUtils();
									if (adimgs.data.images_hd != null) {

										// Downloads to PATH_AD_IMAGE + ".tmp" and renames the file
										// only in onSuccess. A failed download therefore leaves
										// the existing image untouched.
										http.download(
												adimgs.data.images_hd,
												new File(
														Constant.SDPath.PATH_AD_IMAGE
																+ ".tmp")
														.getAbsolutePath(),
												new RequestCallBack<File>() {

													@Override
													public void onSuccess(
															ResponseInfo<File> responseInfo) {
														Log.e(MainActivity.TAG,
																"广告图片下载成功");
														// The old image is removed first so the .tmp file
														// can take over its name.
														if (FileUtils
																.isExist(new File(
																		Constant.SDPath.PATH_AD_IMAGE))) {
															FileUtils
																	.deleteFile(new File(
																			Constant.SDPath.PATH_AD_IMAGE));
														}
														boolean isOk = FileUtils
																.renameToNewFile(
																		Constant.SDPath.PATH_AD_IMAGE
																				+ ".tmp",
																		Constant.SDPath.PATH_AD_IMAGE);
														if (isOk) {
															Log.e("ad_debug",
																	"下载广告后文件重命名成功");
														}
													}

													@Override
													public void onFailure(
															HttpException e,
															String s) {
														Log.e(MainActivity.TAG,
																"广告图片下载失败");
													}
												});
									}
								}
							} else {
								Log.e("ad_debug", "广告没变，不用下载");
							}
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	private void uploadMachineInfo() {
		// Posts the user's telephone on EventBus as a ZServiceMessage on every resume; whatever
		// subscribes to that type picks it up.
		udp = INewBaseFactory
				.getUserDataPresenter(MainActivity.this);
		String telephone = udp.getUserTelephone();
		ZServiceMessage msg = new ZServiceMessage();
		msg.setTelephone(telephone);
		EventBus.getDefault().post(msg);
	}

	private void init() {
		// 初始化界面
		Resources res = getResources();
		hv_download_success2 = res.getString(R.string.hv_download_success);
		hv_download_fail2 = res.getString(R.string.hv_download_fail);
		localMachineHardWarePackageUri = getFilesDir().getAbsolutePath()
				+ "/machine/update.tar";

		xCallBack = new XutilsCallback(MainActivity.this);
		xCallBack.setHandler(hvHandler);
		preferencesUtil = new PreferencesUtil(MainActivity.this);
		/**
		 * 1 如果有网络且记录仪未连接： 去检测固件版本信息 2
		 * 否则：对比本机固件包版本号与记录仪版本号，决定是否弹框推送升级包。
		 **/
		if (NetUtil.hasNet(this)
				&& !Constant.CarRecordContant.bConnected) {

			checkHardVersion();

		} else {

			SharedPreferences sp_about_update = preferencesUtil
					.getPreferences();
			SharedPreferences sp = MainActivity.this.getSharedPreferences(
					"zzService", Context.MODE_PRIVATE);
			String md = sp.getString("md", null);
			if (md != null) {
				// Compares the package version stored under key_<md>_hardVersion with the "hv"
				// value from zzService. "UnKnow" is used when hv was never saved. A true result
				// leads to the push prompt.
				boolean result = SomeUtils
						.CompareFirmWareVersionCanPush(
								sp_about_update.getString(
										"key_" + md + "_hardVersion",
										null), sp.getString(
										"hv", "UnKnow"));
				if (result) {
					// Posting through the handler defers building the dialog until after the
					// current onCreate pass returns.
					hvHandler
							.sendEmptyMessage(MESSAGE_HV_PUSH_TIP);
				}
			}
		}
	}

	/**
	 * EventBus 主线程事件回调
	 * 
	 * @param event
	 */
	public void onEventMainThread(BusEvent event) {
		// event.getText() must not be null, because equalsIgnoreCase is called on it. Only four
		// texts trigger an action in this chain.
		if (event.getText().equalsIgnoreCase("record_device")) {
			selTabIndex(0);
		} else if (event.getText().equalsIgnoreCase("workover")) {
			selTabIndex(1);
		} else if (event.getText().equalsIgnoreCase("tofind")) {
			selTabIndex(2);
		}else if(event.getText().equalsIgnoreCase("downloadAd")){
			downloadAd();
		}
		/*
		 * 根据记录仪返回的升级结果码更新dialog显示。
		 */
		if (event.getText().equalsIgnoreCase(
				"update_reply_code")) {
			if (dialog_hv == null) dialog_hv = new Dialog(this);	// a push started on another screen: nothing to dismiss yet

			// The code comes from a static field, not from the event; the event only signals that
			// the field has changed. Codes 0 to 11 and 20 to 25 each replace the current dialog
			// with a result dialog. Any other code leaves the current dialog as it is.
			switch (Constant.CarRecordContant.UpdateReplyCode) {
			case 0:
				// Code 0 is the only case that uses a localized resource string; the rest pass
				// fixed text.
				Log.e(TAG, "记录仪::升级包传输完成");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(
						MainActivity.this,
						getHwDownloadSuccessDialog(getString(R.string.hv_download_success)));
				dialog_hv.show();
				break;
			case 1:
				Log.e(TAG, "记录仪::升级包名非法");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("升级包名非法"));
				dialog_hv.show();
				break;

			case 2:
				Log.e(TAG, "记录仪::升级包md5校验错误");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("升级包md5校验错误"));
				dialog_hv.show();
				break;

			case 3:
				Log.e(TAG, "记录仪::升级包版本不符合升级要求");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("记录仪上已是最新版本"));
				dialog_hv.show();
				break;
			case 4:
				Log.e(TAG, "记录仪::升级包内容不符合要求");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("升级包内容不符合要求"));
				dialog_hv.show();
				break;
			case 5:
				Log.e(TAG, "记录仪::升级包拷贝出错");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("升级包拷贝出错"));
				dialog_hv.show();

				break;
			case 6:
				Log.e(TAG, "记录仪::升级包消息头错误");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("升级包消息头错误"));
				dialog_hv.show();
				break;
			case 7:
				Log.e(TAG, "记录仪::其他错误");
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("其他错误"));
				dialog_hv.show();
				break;
			case 8:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("接收文件超时"));
				dialog_hv.show();
				break;

			case 9:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("记录仪存储卡空间不足"));
				dialog_hv.show();
				break;
			case 10:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("升级包内容没有配置型号"));
				dialog_hv.show();
				break;
			case 11:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("升级包型号与当前机器型号不一致"));
				dialog_hv.show();
				break;

			case 20:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("消息头较验出错,请重新升级"));
				dialog_hv.show();
				break;
			case 21:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("消息头错误"));
				dialog_hv.show();
				break;
			case 22:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("记录仪升级连接出错，请重新升级"));
				dialog_hv.show();
				break;
			case 23:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("请等待记录仪重启"));
				dialog_hv.show();
				break;
			case 24:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("未知错误，请重新升级"));
				dialog_hv.show();
				break;

			case 25:
				if (dialog_hv.isShowing()) {
					dialog_hv.dismiss();
				}
				dialog_hv = getDialog(MainActivity.this,
						getHwDownloadSuccessDialog("未知错误"));
				dialog_hv.show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onResume() {
		// Binds the TCP service, reapplies the language setting when the device is in Chinese, and
		// re-sends machine info, all before the superclass resumes.
		Log.e(TAG, "onResume");
		BindLaoXieService();
		if(SomeUtils.isZh(this)){
			StringUtil.SetLanguageLocale(this);
		}
		
		uploadMachineInfo();

		super.onResume();
	}

	protected void onPause() {
		// mTCPService is set by every onResume, so the null check only matters if the activity
		// pauses without having resumed.
		super.onPause();
		Log.e(TAG, "onPause");
		if (mTCPService != null) {
			unbindService(mTCPService);
		}
	}

	/**
	 * 方法: 检查固件版本信息。 动作: 1 从服务器获取最新固件信息，根据版本决定重新下载或推送升级包。 2
	 * 获取失败时，根据本地新旧版本决定是否推送。
	 * 
	 * @return void
	 */
	private void checkHardVersion() {
		// Does nothing when no md is stored in zzService. If the request fails, it falls back to
		// the same local version check that init uses offline.
		String md = MainActivity.this.getSharedPreferences(
				"zzService", Context.MODE_PRIVATE).getString("md", null);
		if (md != null) {

			Log.e(TAG, "检查固件 : " + md);

			// TIMEOUT is a static field, so this value stays set for later KJHttp requests as
			// well.
			HttpConfig.TIMEOUT = 500;
			Log.e(TAG, "TIME OUR :" + HttpConfig.TIMEOUT);

			KJHttp kjh = new KJHttp();
			// md is sent as a query parameter. A successful body goes to
			// newjsonProcessHardVersion.
			String targetUrl = "https://updates.example/sys/hwupdate" + "&md=" + md + "&cp="
					+ "vonic";
			kjh.get(targetUrl, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					newjsonProcessHardVersion(t);
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					Log.e(TAG, "获取固件升级信息失败" + strMsg);
					// 根据本地新旧版本决定是否推送
					SharedPreferences sp_about_update = preferencesUtil
							.getPreferences();
					SharedPreferences sp = MainActivity.this
							.getSharedPreferences("zzService",
									Context.MODE_PRIVATE);
					String md = sp.getString("md", null);
					if (md != null) {
						boolean result = SomeUtils
								.CompareFirmWareVersionCanPush(
										sp_about_update.getString(
												"key_" + md + "_hardVersion",
												null), sp.getString(
												"hv", "UnKnow"));
						if (result) {
							hvHandler
									.sendEmptyMessage(MESSAGE_HV_PUSH_TIP);
						}
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Dropping pending messages stops hvHandler from building dialogs for a destroyed
		// activity.
		hvHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onSuccess(HttpResponse response, int mode) {
		/**
		 * 从服务器返回数据。不用拼接了。直接使用。
		 */
		if (mode == 2) { // 获取记录仪信息以后需要获取最新固件信息
			// Only mode 2 is handled; responses for any other mode are ignored.
			Log.d(TAG, "获取最新记录仪固件版本-----网络交互成功");
			HttpEntity entity = response.getEntity(); // 获取响应实体
			try {
				// Reads the whole body as a string. Parse and I/O failures are only printed, so a
				// bad response ends the flow here.
				String result = EntityUtils.toString(entity);
				jsonProcessHardVersion(result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 方法: 处理新的固件版本信息。 动作: 1 如果本地固件包存在且版本无需更新，则根据本地新旧版本决定是否推送。
	 * 2 否则重新下载固件包。
	 * 
	 * @param raw
	 *            --服务器返回的固件信息数据
	 * @return void
	 */
	private void newjsonProcessHardVersion(String raw) {
		// A null bean means nothing usable was parsed, and the method does nothing.
		FirmwareBean bean = JsonUtils.newjsonProcessHardVersion(
				MainActivity.this, raw);
		if (bean != null) {
			// Here the server's package name, not the md stored in zzService, names the .tar file
			// and the preference keys.
			String md = bean.getName();
			String local_ver = preferencesUtil.getString("key_" + md
					+ "_hardVersion", null);
			// Because of ||, compareVersion runs only when the .tar file exists. A missing file
			// always leads to a new download; otherwise the result of compareVersion decides.
			if (!SomeUtils.ifFileExist(Constant.z_constant.HardFirmWare_SD_PATH_HEAD + md+".tar")
					|| UpdateUtils.compareVersion(local_ver,
							bean.getHwver())) {

				newDownloadHVpackage(md,
						bean.getDownloadUrl(), bean.getMd5(), bean.getMode(),
						bean.getMessage(), bean.getHwver(),bean.getRomfilename());

			} else {
				// 根据本地新旧版本决定是否推送
				SharedPreferences sp_about_update = preferencesUtil
						.getPreferences();
				SharedPreferences sp = MainActivity.this
						.getSharedPreferences("zzService",
								Context.MODE_PRIVATE);
				// The push check in this branch reads md from zzService rather than using
				// bean.getName().
				String mdz = sp.getString("md", null);
				if (mdz != null) {
					boolean result = SomeUtils
							.CompareFirmWareVersionCanPush(
									sp_about_update.getString(
											"key_" + mdz + "_hardVersion",
											null), sp.getString(
											"hv", "UnKnow"));
					if (result) {
						hvHandler
								.sendEmptyMessage(MESSAGE_HV_PUSH_TIP);

					}
				}
			}
		}

	}

	/**
	 * 方法: 处理服务器返回的固件版本数据， 动作:
	 * 1.固件版本没有变化且升级包已下载，则不用下载 2.否则保存最新固件信息并重新下载升级包
	 * 
	 * @param raw
	 *            --服务器返回的固件信息数据
	 * @return void
	 */
	private void jsonProcessHardVersion(String raw) {
		// Handles responses that reach onSuccess with mode 2. It uses the "FrameHardVersion"
		// preferences and the internal package path, not the SD-card .tar file.
		FirmwareBean bean = JsonUtils.newjsonProcessHardVersion(
				MainActivity.this, raw);
		if (bean != null) {
			/**
			 * 从服务器获取的固件版本号格式为：1.0.0.0，与机器获取到的版本号1000做比较前需要去除小数点
			 * 先去除小数点，变成1000，然后于本地保存的FrameHardVersion中的版本号比较
			 */
			StringBuilder sb = new StringBuilder(bean.getHwver());
			sb.deleteCharAt(1);
			sb.deleteCharAt(2);
			sb.deleteCharAt(3);
			String hardVersion = sb.toString();

			SharedPreferences sp = MainActivity.this
					.getSharedPreferences("FrameHardVersion",
							Context.MODE_PRIVATE);
			// All three must hold to skip the download: the same version, the downloaded flag set,
			// and the file present. If any one fails, the info is saved and the package is fetched
			// again.
			if (hardVersion.equals(sp.getString("hardVersion", ""))
					&& sp.getBoolean("newPackageDownloaded", false)
					&& FileUtils.isExist(new File(
							localMachineHardWarePackageUri))) {
				// 固件版本没有变化且文件存在，不用下载
				Log.e(TAG, "固件版本没变化");
			} else {
				// 保存最新固件信息
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("updateMessage", bean.getMessage());
				edit.putString("download_url", bean.getDownloadUrl());
				edit.putString("machine_update_mode", bean.getMode());
				edit.putString("md5", bean.getMd5());
				edit.putString("romFileName", bean.getRomfilename());
				// commit writes the values before downloadHVpackage reads download_url back from
				// these same preferences.
				edit.commit();
				// 下载升级包
				downloadHVpackage(hardVersion);
			}
		}
	}

	/**
	 * 方法: 下载固件更新
	 * 
	 * @param String
	 *            targetUrl 下载链接
	 * @param String
	 *            md5 md5校验码
	 * @param String
	 *            hvmode 升级方式 0:向导升级、1：静默升级
	 * @param String
	 *            update_message 升级内容描述
	 * @param String
	 *            newVer 新版本固件版本
	 * @param String
	 *            romFileName 升级包名
	 * @return void
	 */
	private void newDownloadHVpackage(String md, String targetUrl, String md5,
			String hvmode, String update_message, String newVer,
			String romFileName) {

		// Runs only on Wi-Fi with no recorder link; in any other state it logs and returns.
		Log.e(TAG, "开始下载固件");

		if (NetUtil.isWifi(this)
				&& !Constant.CarRecordContant.bConnected) {
			HttpUtils http = new HttpUtils();
			// The old file is removed so the download starts with an empty target.
			SomeUtils.deleteFile(Constant.z_constant.HardFirmWare_SD_PATH_HEAD +md+".tar");
			NewDownloadHVpackageLisnter listener = new NewDownloadHVpackageLisnter(
					MainActivity.this);
			// The listener receives all the metadata for this package, so it has what it needs
			// once the download ends.
			listener.setModelType(md);
			listener.setHandler(hvHandler);
			listener.setMd5(md5);
			listener.setNewVer(newVer);
			listener.setUpdate_message(update_message);
			listener.setMode(hvmode);
			listener.setDownloadMode(220);
			listener.setRomFileName(romFileName);
			// Message 2 shows the progress dialog and creates the views that case 1 updates. It is
			// queued before the download starts, so any later message to hvHandler is handled
			// after it.
			hvHandler.sendEmptyMessage(2);
			xHttpHandler = http.download(targetUrl,
					Constant.z_constant.HardFirmWare_SD_PATH_HEAD +md+".tar", listener);

		} else {
			Log.e(TAG, "非外网wifi状态,取消下载");
		}

	}

	/**
	 * 方法: 下载固件升级包，下载结果由XutilsCallback处理
	 * 
	 * @param hardVersion
	 *            固件升级包版本号
	 * @return void
	 */
	private void downloadHVpackage(String hardVersion) {
		// 在记录仪连接的情况下，不进行后台下载
		if (NetUtil.isWifi(this)
				&& !Constant.CarRecordContant.bConnected) {
			// Same Wi-Fi and no-recorder-link condition as newDownloadHVpackage.
			Log.e(TAG, "开始下载");
			FileUtils.deleteFile(new File(localMachineHardWarePackageUri));
			// The progress dialog is requested before download_url is read.
			hvHandler.sendEmptyMessage(2);
			SharedPreferences sp = MainActivity.this
					.getSharedPreferences("FrameHardVersion",
							Context.MODE_PRIVATE);
			String downloadUrl = sp.getString("download_url", null);
			if (downloadUrl != null) {
				// The version is handed to xCallBack before the download starts.
				xCallBack.setHardVersion(hardVersion);
				HttpUtils http = new HttpUtils();
				xHttpHandler = http.download(downloadUrl, new File(
						localMachineHardWarePackageUri).getAbsolutePath(),
						xCallBack);
				if (xHttpHandler == null) {
					Log.e(TAG, "XhTTP IS NULL");

				} else {
					Log.e(TAG, "XhTTP IS NOT NULL");
				}
			}
		} else {
			Log.e(TAG, "非外网wifi状态,取消下载");
		}
	}

	@SuppressLint("InflateParams")
	private View getHwPushingDialog() {
		// A waiting view with its cancel area hidden, so the user cannot close it while the
		// package is sent. A later getDialog call replaces it.
		final View view = View.inflate(MainActivity.this,
				R.layout.dialog_checking_hv, null);
		TextView tv_hv_check_getdialog = ((TextView) view
				.findViewById(R.id.tv_hv_check_getdialog));
		tv_hv_check_getdialog.setText(getString(R.string.fireware_keep_connection));
		RelativeLayout rl_cancel = ((RelativeLayout) view
				.findViewById(R.id.rl_cancel));
		rl_cancel.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * 方法: 固件升级--结果提醒
	 * 
	 * @return View v
	 */
	@SuppressLint("InflateParams")
	private View getHwDownloadSuccessDialog(String info) {
		// One layout serves both success and error messages: the spinner is hidden, the check
		// image is shown and the button reads "certain". Pressing the button closes dialog_hv.
		final View view = View.inflate(MainActivity.this,
				R.layout.dialog_checking_hv, null);
		TextView tv_hv_check_getdialog = ((TextView) view
				.findViewById(R.id.tv_hv_check_getdialog));
		tv_hv_check_getdialog.setText(info);
		TextView tv_cancel = ((TextView) view.findViewById(R.id.tv_cancel));
		tv_cancel.setText(getString(R.string.certain));
		ProgressBar ck_spinner = ((ProgressBar) view
				.findViewById(R.id.ck_spinner));
		ck_spinner.setVisibility(View.GONE);
		ImageView yes_yel = ((ImageView) view.findViewById(R.id.yes_yel));
		yes_yel.setVisibility(View.VISIBLE);
		RelativeLayout rl_cancel = ((RelativeLayout) view
				.findViewById(R.id.rl_cancel));
		rl_cancel.setOnClickListener(new downloadSuccessListener());
		return view;
	}

	private void KillHvDialog() {
		// Any exception from dismiss is logged rather than passed on, so getDialog can call this
		// with any dialog_hv.
		try {
			if (dialog_hv != null)
				dialog_hv.dismiss();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private View CreateDialogViewFirmWarePushTip() {
		// Builds the push prompt: cancel only closes it, and confirm closes it and starts the
		// push.
		final View view = View.inflate(MainActivity.this,
				R.layout.dialog_checking_hv_pushtip, null);
		RelativeLayout rl_cancel = ((RelativeLayout) view
				.findViewById(R.id.rl_cancel));
		RelativeLayout rl_certain = ((RelativeLayout) view
				.findViewById(R.id.rl_certain));
		rl_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消推送,关闭升级框
				KillHvDialog();
			}
		});
		rl_certain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 推送升级包,取消升级推送框,开始显示进度框
				Log.e(TAG, "推送升级包");
				// The push is posted as MESSAGE_HV_STARTING_PUSH instead of being called here, so
				// it runs after this click handler returns.
				KillHvDialog();
				// 发送升级包
				/**
				 * 校验md是否存在，升级包是否完整。
				 */
				hvHandler.sendEmptyMessage(MESSAGE_HV_STARTING_PUSH);

			}
		});
		return view;
	}

	/**
	 * 方法: 获取下载最新版固件的一般信息框
	 * 
	 * @return View v
	 */
	private View getHVdialogView() {
		// Sets pb_downloading_hv and tv_tip_downloading as a side effect; hvHandler case 1 depends
		// on them.
		final View view = View.inflate(MainActivity.this,
				R.layout.dialog_hardversion_download, null);
		pb_downloading_hv = ((ProgressBar) view
				.findViewById(R.id.pb_downloading_hv));
		pb_downloading_hv.setVisibility(View.VISIBLE);
		view.findViewById(R.id.division).setVisibility(View.GONE);
		tv_tip_downloading = ((TextView) view
				.findViewById(R.id.tv_hardversion_downloading_progress));
		RelativeLayout btn_cancel = ((RelativeLayout) view
				.findViewById(R.id.rl_cancel));
		btn_cancel.setOnClickListener(new cancel_download_hw_listener());
		return view;
	}

	/**
	 * 方法: 点击取消下载最新版固件信息框--取消下载
	 * 
	 * @return void
	 */
	class cancel_download_hw_listener implements OnClickListener {
		/**
		 * 方法: 取消下载固件监听
		 * 
		 * @return void
		 */
		@Override
		public void onClick(View v) {
			// Acts only when a download handle exists; in that case it cancels the download,
			// closes the dialog and deletes the partial file.
			Log.e(TAG, "取消固件下载触发");
			if (xHttpHandler != null) {
				xHttpHandler.cancel();
				if (dialog_hv != null) {
					dialog_hv.dismiss();
				}
				// Rebuilds the path from the md in zzService, in the same way as hvHandler case 4.
				String md = MainActivity.this.getSharedPreferences(
						"zzService", Context.MODE_PRIVATE).getString("md",
						null);
				String path = Constant.z_constant.HardFirmWare_SD_PATH_HEAD
						+ md + ".tar";
				SomeUtils.deleteFile(path);// 删除已经下载的文件
			} else {
				Log.e(TAG, "XhTTP IS NULL");
			}
		}
	}

	class downloadSuccessListener implements OnClickListener {
		/**
		 * 方法: 提醒界面，"好"按钮点击监听
		 * 
		 * @return void
		 */
		@Override
		public void onClick(View v) {
			// Exceptions from dismiss are logged, the same way KillHvDialog handles them.
			try {
				if (dialog_hv != null)
					dialog_hv.dismiss();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Holds the send arguments captured in sendUpdateRomeToMachine, so the worker thread does not
	 * read preferences itself.
	 */
	class laoxieThread extends Thread {
		TCPCommService laoxieService;
		String romfilename;
		String filePath;
		String md5;
		String hv;
		int update_mode;

		public laoxieThread(TCPCommService ser, String romfilename,
				String filePath, String md5, String hv, int update_mode) {
			laoxieService = ser;
			this.romfilename = romfilename;
			this.filePath = filePath;
			this.md5 = md5;
			this.hv = hv;
			this.update_mode = update_mode;
		}

		@Override
		public void run() {
			try {
				// A return value of -1 counts as failure, and any other value as success. Both are
				// only logged.
				if (-1 == laoxieService.SendUpdateRomToCarcam(
						romfilename, filePath, md5, hv, update_mode)) {
					Log.e(TAG, "SendUpdateRomToCarcam 报错");
				} else {
					Log.e(TAG, "SendUpdateRomToCarcam OK");
				}
			} catch (NullPointerException e) {
				// A null service reference surfaces here as a NullPointerException, which is
				// logged and ends the thread.
				Log.e(TAG, e.toString());
			}
			super.run();
		}

	}

	@Override
	public void onFail(HttpResponse response, int mode) {

	}

	@Override
	public void MoreSuccess(String info) {
		// Firmware info that arrives through this callback takes the same path as a successful
		// server check.
		newjsonProcessHardVersion(info);
	}

	@Override
	public void MoreFail(String error) {
		Log.e(TAG, "获取最新固件信息失败:" + error);
	}

	@Override
	public void onClick(View v) {
	}

	public Dialog getDialog(Context context, View v) {
		// Dismisses the tracked dialog first. Callers then store the returned dialog in dialog_hv,
		// so only one update dialog is tracked.
		KillHvDialog();
		Dialog dialog = new Dialog(context, R.style.TranDialog);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
		// Reapplies the Chinese language setting after a configuration change; the two log lines
		// show the language before and after.
		Log.e(TAG, "onConfigurationChanged : "+newConfig.locale.getLanguage());
	    super.onConfigurationChanged(newConfig);  
	    if(SomeUtils.isZh(this)){
	    	StringUtil.SetLanguageLocale(this);
	    }
	    Log.e(TAG, getResources().getConfiguration().locale.getLanguage());  
	}  
}
