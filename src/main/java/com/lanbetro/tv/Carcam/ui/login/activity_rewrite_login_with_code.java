/*
 * Runs a phone-number login screen that uses a one-time SMS code, or binds the phone to a
 * third-party account when the launching intent carries BindThird. A code can be sent two ways.
 * SendCode posts straight to sdcode. ScrollVerify opens a slide-verify dialog and then chains a
 * cktel phone check, a signed gttk token request whose token is stored under SMSTokenKey, and
 * sdcode in GetCC. The certain button posts the phone and code to login or wxbind, and the JSON
 * replies are saved to preferences and the user presenter. Network callbacks post message codes to
 * handler instead of touching views, and a Timer started after each send drives the countdown
 * label through EventBus events.
 */
package com.lanbetro.tv.Carcam.ui.login;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.vonic.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ReFreshUIMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.MD5Util;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.ui.login.DialogFragment.fragment_scrollverify;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.videolan.libvlc.VLCApplication;

/**
 * Also serves as an INetCallBack, whose onSuccess picks its branch by comparing the mode against
 * the application's mode_sendMsg and mode_login values.
 */
public class activity_rewrite_login_with_code extends BaseActivity implements
		INetCallBack {

	private final String TAG = "activity_rewrite_login_with_code";
	/**
	 * Preference key under which certain stores the typed phone before any request;
	 * Login_Callback_Sucess_Helper reads it back as the saved user's phone.
	 */
	private final String tempTelephoneKey = "telephoneUseForLogin";

	@BindView(id = R.id.TV_Error)
	private TextView TV_Error;

	private String error_internet;
	private String phone_formate_wrong;
	private String send_code_error;

	/**
	 * Codes dispatched by handleMessage below; a code with no case falls to default and is
	 * ignored.
	 */
	private final int MESSAGE_NOINTERNET = 1;
	private final int MESSAGE_PHONEFORMATE_WRONG = 2;
	private final int MESSAGE_SENDCODE_ERROR = 3;
	private final int MESSAGE_LOGIN_SUCCESS = 5;
	private final int MESSAGE_LOGIN_FAIL = 6;
	private final int MESSAGE_VERIFY_ERROR = 7;

	private VLCApplication app;
	private PreferencesUtil preferencesUtil;

	@BindView(id = R.id.ET_Telephone)
	private EditText ET_Telephone;
	@BindView(id = R.id.code)
	private EditText code;

	@BindView(id = R.id.certain, click = true)
	private Button certain;

	private IUserDataPresenter uPresenter;
	private Timer timer;
	private String telephone_num;

	/**
	 * Created without a Looper, so it binds to the thread that builds the activity (the main
	 * thread). This lets network callbacks change TV_Error or switch screens just by posting a
	 * code here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_NOINTERNET:
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(error_internet);
				break;
			case MESSAGE_PHONEFORMATE_WRONG:
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(phone_formate_wrong);
				break;
			case MESSAGE_SENDCODE_ERROR:
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(send_code_error);
				break;
			case MESSAGE_VERIFY_ERROR:
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(getString(R.string.yanzhengma_error));
				break;
			case MESSAGE_LOGIN_SUCCESS:
				skipActivity(activity_rewrite_login_with_code.this,
						MainActivity.class);
				break;
			case MESSAGE_LOGIN_FAIL:
				// Only MESSAGE_LOGIN_FAIL carries a payload, and obj must be a String or this cast
				// throws.
				String error_info = (String) msg.obj;
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(JsonUtils.decodeUnicode(error_info));
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_rewrite_code_login);
	}

	/**
	 * EventBus calls this on the main thread because of its name. Only events labelled countdown
	 * are handled, and getMode is read as the seconds left.
	 */
	public void onEventMainThread(ReFreshUIMessage event) {
		if (event.getLabel().equals("countdown")) {
			countdownEventHelper(event.getMode());
		}
	}

	/**
	 * Example: mode 12 shows "12s" in the identi_countdown format with white text and sets
	 * if_countting, so SendCode ignores taps. Zero or less cancels and clears the timer, restores
	 * the idle text and colours, and allows sending again.
	 */
	private void countdownEventHelper(int mode) {
		if (mode > 0) {
			String left = Integer.toString(mode) + "s";
			String temp = getResources()
					.getString(R.string.identi_countdown, left);
			tv_send_code.setText(temp);
			tv_send_code.setTextColor(getResources().getColor(R.color.white));
			tv_send_code.setBackgroundColor(getResources().getColor(
					R.color.couting_background));
			if_countting = true;
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
				Log.d("activity_login", "timer停掉");
			}
			tv_send_code.setText(getResources().getString(R.string.id_code));
			tv_send_code.setTextColor(getResources().getColor(R.color.black));
			tv_send_code.setBackgroundColor(getResources().getColor(
					R.color.white));
			if_countting = false;
		}

	}

	@Override
	public void initData() {
		super.initData();
		// Paired with the unregister in onDestroy; without it the countdown events would never
		// reach this activity.
		EventBus.getDefault().register(this);
		uPresenter = INewBaseFactory
				.getUserDataPresenter(activity_rewrite_login_with_code.this);
		preferencesUtil = new PreferencesUtil(
				activity_rewrite_login_with_code.this);
		Resources res = getResources();
		error_internet = res.getString(R.string.error_internet);
		phone_formate_wrong = res.getString(R.string.phone_formate_wrong);
		send_code_error = res.getString(R.string.send_code_error);

		// The cast requires the application object to be a VLCApplication; app supplies the mode
		// values compared in onSuccess.
		app = (VLCApplication) getApplicationContext();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops messages already queued, so a queued success cannot start MainActivity after this
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) timer.cancel();   // 倒计时不能留给别的界面(找回密码)
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.certain:

			// Hides any earlier error so that only the outcome of this attempt is shown.
			TV_Error.setVisibility(View.INVISIBLE);
			String phone = ET_Telephone.getText().toString().trim();
			String pwd = code.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty phone, then a format
			// rejected by SomeUtils.checkPhoneFormate, then an empty code.
			if (phone.length() < 1) {
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(R.string.phone_not_null);
			} else if (!SomeUtils.checkPhoneFormate(phone)) {
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(R.string.phone_error);
			} else if (pwd.length() < 1) {
				TV_Error.setVisibility(View.VISIBLE);
				TV_Error.setText(R.string.verfy_not_null);
			}

			else {
				// Saved before the request so Login_Callback_Sucess_Helper can read the phone back
				// when the reply arrives.
				preferencesUtil.setString(tempTelephoneKey, phone);
				boolean ifThirdBind = false;
				String token = "";
				// The launching extras choose the path. BindThird true binds the typed phone using
				// wxToken; missing extras mean a normal code login.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					ifThirdBind = bundle.getBoolean("BindThird", false);
					token = bundle.getString("wxToken", "");
					Log.e(TAG, "绑定token ：" + (token.length() > 0 ? "***" : ""));
				}

				Log.e(TAG, ifThirdBind ? "第三方绑定" : "正常手机登录");
				if (ifThirdBind) {
					// The bind request sends the phone as ut, the code as cc and the token as tk.
					// A failed request is only logged, so the user sees no error.
					KJHttp kjh = new KJHttp();
					HttpParams params = new HttpParams();
					params.put("ut", phone);
					params.put("cc", pwd);
					params.put("tk", token);
					kjh.post("https://camera.vendor.example/user/wxbind", params, new HttpCallBack() {
						@Override
						public void onSuccess(String text) {
							super.onSuccess(text);
							Log.e(TAG, "绑定微信结果 : " + text);
							ProcessThirdBindJson(text);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							Log.e(TAG, strMsg);
						}
					});
				} else {
					Log.e(TAG, "验证码登陆");
					// Code login sends the code as pw with pt dynamicpsw, plus the token
					// ProcessSMSTokenJson stored, or an empty string if none was stored.
					KJHttp kjh = new KJHttp();
					HttpParams params = new HttpParams();
					params.put("ut", phone);
					params.put("pw", pwd);
					params.put("pt", "dynamicpsw");
					params.put("tk", preferencesUtil.getString("SMSTokenKey", ""));
					kjh.post("https://camera.vendor.example/user/login", params, new HttpCallBack() {
						@Override
						public void onSuccess(String text) {
							super.onSuccess(text);
							Log.e(TAG, "验证码登陆json : " + text);
							try {
								ProcessMehomeLogin(text);
							} catch (Exception e1) {
								e1.printStackTrace();
								Log.e(TAG, e1.toString());
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							handler.sendEmptyMessage(MESSAGE_NOINTERNET);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Treats ok "0" as failure and any other value as success. Example: ok "0" with msg "bad code"
	 * posts MESSAGE_LOGIN_FAIL carrying that text. Success requires data with name, tel, icon and
	 * id; a missing field throws to the caller. The fields are stored in preferences and the
	 * presenter before success is posted.
	 */
	private void ProcessMehomeLogin(String text) throws Exception {
		JSONObject father = new JSONObject(text);
		if (father.getString("ok").equalsIgnoreCase("0")) {
			String msg = father.getString("msg");
			Message message = Message.obtain();
			message.what = MESSAGE_LOGIN_FAIL;
			message.obj = msg;
			handler.sendMessage(message);
		} else {
			JSONObject data = father.getJSONObject("data");
			String name = data.getString("name");
			String tel = data.getString("tel");
			String icon_url = data.getString("icon");
			String id = data.getString("id");
			preferencesUtil.setString("userphone", tel);
			preferencesUtil.setString("username", name);
			preferencesUtil.setString("userhead", icon_url);
			preferencesUtil.setString("userid", id);

			// The presenter's second argument is the fixed string "123", not anything the user
			// typed.
			uPresenter.saveMehomeUser(name, "123", tel);
			String icon = data.getString("icon");
			// Saved only when longer than one character, so an empty icon field is skipped.
			if (icon != null && icon.length() > 1) {
				uPresenter.saveUserIconUrl(icon);
			}
			Message MM = Message.obtain();
			MM.what = MESSAGE_LOGIN_SUCCESS;
			handler.sendMessage(MM);
		}
	}

	/**
	 * Only ok "1" counts as success here, and any other value shows the verification error. Unlike
	 * ProcessMehomeLogin, it stores neither username nor userhead. Parse failures are printed and
	 * nothing is shown.
	 */
	private void ProcessThirdBindJson(String text) {
		try {
			JSONObject father = new JSONObject(text);
			if (father.getString("ok").equalsIgnoreCase("1")) {
				JSONObject data = father.getJSONObject("data");
				String nickname = data.getString("name");
				String tel = data.getString("tel");

				uPresenter.saveMehomeUser(nickname, "123", tel);
				preferencesUtil.setString("userphone", tel);
				preferencesUtil.setString("userid", data.getString("id"));
				String icon = data.getString("icon");
				if (icon != null && icon.length() > 1) {
					uPresenter.saveUserIconUrl(icon);
				}
				Message MM = Message.obtain();
				MM.what = MESSAGE_LOGIN_SUCCESS;
				handler.sendMessage(MM);
			} else {
				handler.sendEmptyMessage(MESSAGE_VERIFY_ERROR);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Label that countdownEventHelper rewrites on each countdown event.
	 */
	@BindView(id = R.id.tv_send_code)
	private TextView tv_send_code;
	/**
	 * True while a countdown is showing; SendCode does nothing while it is set.
	 */
	private boolean if_countting = false;

	/**
	 * Shows the no-internet error when there is no network or when
	 * Constant.CarRecordContant.bConnected is set. Otherwise it opens the slide-verify dialog, and
	 * only its success callback goes on to SendSMS.
	 */
	public void ScrollVerify(View view) {
		if (!NetUtil.hasNet(activity_rewrite_login_with_code.this)
				|| Constant.CarRecordContant.bConnected) {
			handler.sendEmptyMessage(MESSAGE_NOINTERNET);
		} else {
			fragment_scrollverify fragment = new fragment_scrollverify();
			fragment.setScrollResult(new fragment_scrollverify.ScrollResult() {

				@Override
				public void OnSuccess() {
					Log.e(TAG, "验证成功:发送验证码");
					SendSMS();

				}

				@Override
				public void OnFail() {
					Log.e(TAG, "验证成功");

				}
			});
			fragment.show(getFragmentManager(), "dialog");
		}
	}

	/**
	 * Checks only that the field is non-empty, not its format. It posts the phone to cktel and
	 * requests a token only when ok is "1". Other ok values end the chain silently, while parse
	 * errors and request failures show the no-internet error.
	 */
	private void SendSMS() {
		String phone = ET_Telephone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			handler.sendEmptyMessage(MESSAGE_PHONEFORMATE_WRONG);
		} else {
			KJHttp kjh = new KJHttp();
			HttpParams params = new HttpParams();
			params.put("ut", phone);
			kjh.post("https://camera.vendor.example/user/cktel", params, new HttpCallBack() {
				public void onSuccess(String text) {
					super.onSuccess(text);
					Log.e(TAG, text);
					try {
						JSONObject father = new JSONObject(text);
						String check = father.getString("ok");
						if (check.equalsIgnoreCase("1"))
						{
							GetSMSToken();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MESSAGE_NOINTERNET);
					}
				};

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					handler.sendEmptyMessage(MESSAGE_NOINTERNET);
				}
			});
		}

	}

	/**
	 * Signs the token request with the MD5 of a fixed prefix, today's date as yyyyMMdd in the
	 * device's time zone, and the Unix time in seconds. That seconds value is also sent as t.
	 */
	private void GetSMSToken() {
		SimpleDateFormat simpleDateFormate = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(System.currentTimeMillis());
		String day = simpleDateFormate.format(date);
		Log.e(TAG, "day : " + day);
		// Integer division drops the milliseconds; for example, 1234567 ms becomes "1234".
		Long temp = System.currentTimeMillis() / 1000;
		String timeStamp = temp.toString();
		Log.e(TAG, "timeStamp : " + timeStamp);
		String rawSign = "A" + day + timeStamp;
		String md5 = MD5Util.getMD5(rawSign);
		Log.e(TAG, "md5 : " + md5);

		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("sign", md5);
		params.put("t", timeStamp);
		kjh.post("https://camera.vendor.example/user/gttk", params, new HttpCallBack() {
			public void onSuccess(String text) {
				super.onSuccess(text);
				Log.e(TAG, "获取发送SMS token json :" + text);
				try {
					ProcessSMSTokenJson(text);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MESSAGE_NOINTERNET);
				}
			};

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				handler.sendEmptyMessage(MESSAGE_NOINTERNET);
			}
		});
	}

	/**
	 * On ok "1", stores the token for the later code login and then requests the SMS. A missing
	 * token field throws JSONException to GetSMSToken's handler; other ok values show the
	 * no-internet error.
	 */
	private void ProcessSMSTokenJson(String text) throws JSONException {
		JSONObject father = new JSONObject(text);
		if (father.getString("ok").equalsIgnoreCase("1")) {
			String token = father.getString("token");
			preferencesUtil.setString("SMSTokenKey", token);
			GetCC(token);
		} else {
			handler.sendEmptyMessage(MESSAGE_NOINTERNET);
		}
	}

	/**
	 * Sends a dynamicpsw code to the phone currently in the field. The reply is parsed but its
	 * value is not acted on.
	 */
	private void GetCC(String token) {
		String phone = ET_Telephone.getText().toString().trim();
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("st", "dynamicpsw");
		params.put("ut", phone);
		params.put("tk", token);
		kjh.post("https://camera.vendor.example/user/sdcode", params, new HttpCallBack() {
			public void onSuccess(String text) {
				super.onSuccess(text);
				Log.e(TAG, "发送短信json : " + text);
				try {
					JSONObject father = new JSONObject(text);
					father.getString("ok");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});

		// 开启倒计时
		{
			// Cancels any earlier timer first, so only one countdown ticks at a time.
			if (timer != null) timer.cancel();
			timer = new Timer();
			TimerTask task_2 = new LoginCountDownTimerTask(30,
					new ReFreshUIMessage("countdown"));
			// First run is immediate, then every 1000 ms, with 30 passed as the task's starting
			// value.
			timer.schedule(task_2, 0, 1000);
		}
	}

	/**
	 * Direct send path with no slide verification, ignored while a countdown runs. It checks the
	 * network and bConnected first, then the phone format, each failure showing its own error.
	 * Binding sends st "code" with wxToken as tk; normal login sends st "dynamicpsw" with no
	 * token.
	 */
	public void SendCode(View v) {
		Log.d(TAG, "触发发送验证码");
		if (!if_countting) {
			TV_Error.setVisibility(View.INVISIBLE);
			if (!NetUtil.hasNet(activity_rewrite_login_with_code.this)
					|| Constant.CarRecordContant.bConnected) {
				handler.sendEmptyMessage(MESSAGE_NOINTERNET);
			} else if (!SomeUtils.checkPhoneFormate(ET_Telephone.getText()
					.toString().trim())) {
				handler.sendEmptyMessage(MESSAGE_PHONEFORMATE_WRONG);
			} else {
				telephone_num = ET_Telephone.getText().toString();

				boolean ifThirdBind = false;
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					ifThirdBind = bundle.getBoolean("BindThird", false);
				}
				KJHttp kjh = new KJHttp();
				HttpParams params = new HttpParams();
				params.put("ut", telephone_num);
				if (ifThirdBind) {
					// bundle is non-null here, because ifThirdBind can only be true when extras
					// were present.
					String token = bundle.getString("wxToken", "");
					params.put("st", "code");
					params.put("tk", token);
				} else {
					params.put("st", "dynamicpsw");
				}
				kjh.post("https://camera.vendor.example/user/sdcode", params, new HttpCallBack() {
					public void onSuccess(String text) {
						super.onSuccess(text);
						Log.e(TAG, "发送验证码结果:" + text);
						try {
							JSONObject father = new JSONObject(text);
							String check = father.getString("ok");
							// Only an explicit ok other than "1" or an unparsable reply shows the
							// send error; a failed request is merely logged.
							if (!check.equalsIgnoreCase("1")) {
								handler.sendEmptyMessage(MESSAGE_SENDCODE_ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MESSAGE_SENDCODE_ERROR);
						}

					};

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Log.e(TAG, strMsg);

					}
				});

				// 开启倒计时
				{
					// The countdown starts at once, whatever the request's outcome.
					timer = new Timer();
					TimerTask task_2 = new LoginCountDownTimerTask(30,
							new ReFreshUIMessage("countdown"));
					timer.schedule(task_2, 0, 1000);
				}

			}
		}

	}

	/**
	 * Close and Back both return to activity_rewrite_login through skipActivity instead of
	 * finishing normally.
	 */
	public void close(View v) {
		skipActivity(activity_rewrite_login_with_code.this,
				activity_rewrite_login.class);
	}

	@Override
	public void onBackPressed() {
		skipActivity(activity_rewrite_login_with_code.this,
				activity_rewrite_login.class);
	}

	/**
	 * For mode_sendMsg, only a reply whose ok is not "1" shows the send error. For mode_login, the
	 * response goes to Login_Callback_Sucess_Helper. Other modes are ignored, and parse errors are
	 * only logged.
	 */
	@Override
	public void onSuccess(HttpResponse response, int mode) {
		if (mode == app.mode_sendMsg) {
			HttpEntity entity = response.getEntity();
			try {
				String result = EntityUtils.toString(entity);

				JSONObject father = new JSONObject(result);
				String succ = father.getString("ok");
				if (!succ.equalsIgnoreCase("1")) {
					if (result == null)
						result = "result is null";
					Log.e(TAG, result);
					handler.sendEmptyMessage(MESSAGE_SENDCODE_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
		} else if (mode == app.mode_login) {
			Login_Callback_Sucess_Helper(response);

		}

	}

	@Override
	public void onFail(HttpResponse response, int mode) {
		Log.e(TAG, "网络连接失败");
		handler.sendEmptyMessage(MESSAGE_NOINTERNET);
	}

	/**
	 * Parses the body into a flat map. On ok "1", it saves nickname with the phone stored under
	 * tempTelephoneKey and posts success. On ok "0", it shows the verification error when msg
	 * contains "token" in any case, and otherwise shows msg. Other ok values do nothing, and a
	 * missing ok throws and is only logged.
	 */
	private void Login_Callback_Sucess_Helper(HttpResponse response) {
		HttpEntity e = response.getEntity();
		try {
			String raw = EntityUtils.toString(e);
			Log.d(TAG, "登录网络交互成功" + raw);
			Map<String, String> map = JsonUtils.parseJson_internet_works(raw);
			String ok = map.get("ok");
			String msg = map.get("msg");
			Log.d(TAG, ok);
			if (ok.equals("1")) {
				String nickname = map.get("nickname");
				String icon_url = map.get("icon_url");
				String phone = preferencesUtil.getString(tempTelephoneKey,
						null);
				uPresenter.saveMehomeUser(nickname, "123", phone);
				if (icon_url != null) {
					uPresenter.saveUserIconUrl(icon_url);
				}

				Message MM = Message.obtain();
				MM.what = MESSAGE_LOGIN_SUCCESS;
				handler.sendMessage(MM);
			} else if (ok.equals("0")) {
				Log.e(TAG, "登录有问题" + msg);
				if (msg.toLowerCase().contains("token")) {
					handler.sendEmptyMessage(MESSAGE_VERIFY_ERROR);
				} else {
					Message mm_fail = Message.obtain();
					mm_fail.obj = msg;
					mm_fail.what = MESSAGE_LOGIN_FAIL;
					handler.sendMessage(mm_fail);
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(TAG, e1.toString());
		}
	}

}
