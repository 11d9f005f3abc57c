/*
 * Signs a user in, by phone number and password posted to the login server or by WeChat
 * authorization through ShareSDK whose identity is then sent to the server. A third route arrives
 * through the INetCallBack methods when a request with the login mode answers. Each route parses
 * the JSON reply, stores the user in PreferencesUtil and the user-data presenter, and posts a
 * message to the handler, which shows a toast and closes the screen or moves on. initData must run
 * first, since it loads the strings, presenter, preferences and application object that the later
 * steps use.
 */
package com.lanbetro.tv.Carcam.ui.login;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.custom.vonic.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.videolan.libvlc.VLCApplication;

public class activity_rewrite_login extends BaseActivity implements INetCallBack {
    private final String TAG = "activity_rewrite_login";
    /**
     * Message codes read by the handler's switch; a message with any other code is ignored.
     */
    private final int MESSAGE_NOINTERNET = 1;
    private final int MESSAGE_LOGIN_SUCCESS = 2;
    private final int MESSAGE_LOGIN_FAIL = 3;
    private final int MESSAGE_ERROR_NO_CLIENT = 5;

    /**
     * Stays -1 until initData reads the "type" extra; afterwards 1, the default, makes a
     * successful login just finish this screen, and any other value opens MainActivity instead.
     */
    private int type = -1;
    @BindView(id = R.id.telephone)
    private EditText telephone;
    @BindView(id = R.id.pwd)
    private EditText pwd;
    @BindView(id = R.id.tv_forgetpwd)
    private TextView tv_forgetpwd;
    @BindView(id = R.id.tv_registerrightnow)
    private TextView tv_registerrightnow;
    @BindView(click = true, id = R.id.login)
    private Button login;
    private PreferencesUtil preferencesUtil;
    /**
     * 登陆所需的用户信息
     */
    private String telephone_num;

    private String login_success;
    private String error_internet;
    private String phone_formate_wrong;
    private String please_input_pwd;


    /**
     * Needed only for its mode_login value, which onSuccess compares against the mode of the
     * finished request.
     */
    private VLCApplication app;
    private IUserDataPresenter uPresenter;

    @Override
    public void setRootView() {
        this.setContentView(R.layout.activity_rewrite_login);
    }

    @Override
    public void back(View view) {
        skipActivity(this, MainActivity.class);
    }


    @Override
    public void initData() {
        super.initData();
        ShareSDK.initSDK(this);
        Resources res = getResources();
        // With no "type" extra the screen behaves as type 1 and simply finishes after login.
        type = getIntent().getIntExtra("type", 1);
        login_success = res.getString(R.string.loginSuccess);
        error_internet = res.getString(R.string.error_internet);
        phone_formate_wrong = res.getString(R.string.phone_formate_wrong);
        please_input_pwd = res.getString(R.string.please_input_pwd);
        uPresenter = INewBaseFactory.getUserDataPresenter(this);
        preferencesUtil = new PreferencesUtil(this);
        app = (VLCApplication) activity_rewrite_login.this.getApplicationContext();



    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Checks run in order and stop at the first failure: with a bad phone number only the
            // format toast shows, even if the password is empty too.
            case R.id.login:
                telephone_num = telephone.getText().toString().trim();
                // Trimming makes a password of spaces count as empty, so "   " gives length 0 and
                // the please-input toast.
                String password = pwd.getText().toString().trim();
                if (!SomeUtils.checkPhoneFormate(telephone_num)) {
                    Toast.makeText(this, phone_formate_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.length() < 1) {
                    Toast.makeText(this, please_input_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request is sent only while Constant.CarRecordContant.bConnected is false and
                // NetUtil reports a network; otherwise the network-error toast appears and nothing
                // is posted.
                if (Constant.CarRecordContant.bConnected == false && NetUtil.hasNet(this)
                        && Constant.CarRecordContant.bConnected == false) {
                    Log.e(TAG, "登陆 ： " + telephone_num);
                    KJHttp kjh = new KJHttp();
                    HttpParams params = new HttpParams();
                    params.put("ut", telephone_num);
                    params.put("pw", password);
                    // "pt" is the fixed value "password", which marks this as the password form of
                    // the login request.
                    params.put("pt", "password");
                    kjh.post("https://camera.dashco.example/user/login", params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Log.e(TAG, "登陆: " + t);

                            try {
                                // A reply with ok "0" raises LoginException, whose msg becomes the
                                // toast; any other exception, such as a missing JSON key, sends
                                // its own text to the same fail message.
                                ProcessMehomeLogin(t);
                            } catch (LoginException e1) {
                                Message mm_fail = Message.obtain();
                                mm_fail.obj = e1.msg;
                                mm_fail.what = MESSAGE_LOGIN_FAIL;
                                handler.sendMessage(mm_fail);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.e(TAG, "Dashco登陆 : " + e1.toString());
                                Message mm_fail = Message.obtain();
                                mm_fail.obj = e1.toString();
                                mm_fail.what = MESSAGE_LOGIN_FAIL;
                                handler.sendMessage(mm_fail);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            // A failed request is only logged here, so the user sees no toast on
                            // this route.
                            super.onFailure(errorNo, strMsg);
                            Log.e(TAG, strMsg);
                        }
                    });
                } else {
                    Toast.makeText(this, error_internet, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     *  处理服务器返回的登陆数据
     */
    private void ProcessMehomeLogin(String t) throws Exception {
        JSONObject father = new JSONObject(t);
        // ok is compared as a string, so "0" means rejection whatever its case; any other value
        // falls through and the "data" object must then exist or getJSONObject throws.
        if (father.getString("ok").equalsIgnoreCase("0")) {
            String msg = father.getString("msg");
            throw new LoginException(msg);
        }
        JSONObject data = father.getJSONObject("data");
        String name = data.getString("name");
        String tel = data.getString("tel");
        String icon_url = data.getString("icon");
        String id = data.getString("id");
        preferencesUtil.setString("userphone",tel);
        preferencesUtil.setString("username",name);
        preferencesUtil.setString("userhead",icon_url);
        preferencesUtil.setString("userid",id);
        // The second argument is always the literal "123", not the typed password.
        uPresenter.saveMehomeUser(name, "123", tel);
        String icon = data.getString("icon");
        // An icon string of length 0 or 1, such as "", is not saved as the user's icon URL, though
        // "userhead" above still stores it.
        if(icon != null && icon.length() > 1)
        {
            uPresenter.saveUserIconUrl(icon);
        }
        // Success goes through the handler so the toast and navigation happen on the thread the
        // handler was created on.
        Message MM = Message.obtain();
        MM.what = MESSAGE_LOGIN_SUCCESS;
        handler.sendMessage(MM);
    }

    public void GoFindPwd(View v) {
        skipActivity(this, activity_forget_pwd.class);
    }

    public void GoRegister(View v) {
        skipActivity(this, activity_rewrite_register.class);
    }

    public void GoLoginWithCode(View view) {
        Log.e(TAG, "GoLoginWithCode");
        skipActivity(this, activity_rewrite_login_with_code.class);
    }

    /**
     * 处理微信授权登陆操作
     */
    public void LoginWithWechat(View view) {

        Log.e(TAG, "LoginWithWechat");
        // WeChat login is allowed only when there is a network and the recorder flag is false;
        // otherwise a timeout toast shows.
        if (NetUtil.hasNet(this) && Constant.CarRecordContant.bConnected == false) {
            Log.e(TAG, "开始授权");
            final Platform WechatLogin = ShareSDK.getPlatform(Wechat.NAME);
            WechatLogin.SSOSetting(false);
            // The listener is set before authorize() is called, so every result of that call
            // reaches these methods.
            WechatLogin.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
                    Log.e(TAG, platform.getName() + " : " + "onComplete");
                    // onComplete alone is not enough; the user id, name, token and icon are read
                    // from the platform's PlatformDb only when isAuthValid() confirms the
                    // authorization.
                    if (WechatLogin.isAuthValid()) {
                        Log.e(TAG, "授权成功 ");
                        PlatformDb db = WechatLogin.getDb();
                        String id = db.getUserId();
                        String name = db.getUserName();
                        String token = db.getToken();
                        // Final so the HTTP callback below can pass it on to ProcessWXLoginJson as
                        // the avatar address to download.
                        final String icon = db.getUserIcon();
                        Log.e(TAG, id + "\n" + name + "\n" + icon + "\n");

                        KJHttp kjh = new KJHttp();
                        HttpParams params = new HttpParams();
                        params.put("wxnn", name);
                        params.put("wxtk", token);
                        params.put("wxid", id);
                        kjh.post("https://camera.dashco.example/user/wxlogin", params, false, new HttpCallBack() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                Log.e(TAG, t);
                                ProcessWXLoginJson(t, icon);
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                // Unlike the password route, a failed WeChat request shows the
                                // error text as a toast.
                                ToastUtil.getShortToastByString(activity_rewrite_login.this,strMsg);
                            }
                        });

                    } else {
                        Log.e(TAG, "授权失败");
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.e(TAG, platform.getName() + "错误代码 :" + i + " : " + throwable.toString());
                    // Every authorization error, whatever its code, is reported to the user as the
                    // no-WeChat-client toast.
                    handler.sendEmptyMessage(MESSAGE_ERROR_NO_CLIENT);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.e(TAG, platform.getName() + " : " + "onCancel");
                }
            });
            WechatLogin.authorize();
        } else {
            ToastUtil.getShortToast(this, R.string.network_timeout);
        }


    }

    /**
     * 处理微信授权登陆后返回的数据
     *
     * @param raw raw json data
     */
    private void ProcessWXLoginJson(String raw, String wxiconurl) {
        try {
            JSONObject father = new JSONObject(raw);
            String ok = father.getString("ok");
            // ok "0" means the WeChat account has no linked phone yet; ok "1" means login
            // succeeded; any other value does nothing.
            if (ok.equalsIgnoreCase("0")) {
                String token = father.getString("token");
                Log.e(TAG, "微信上报返回的token");
                //开始下载图片
                KJHttp kjh = new KJHttp();
                WxHttpCallBack wxHttpCallBack = new WxHttpCallBack();
                // The avatar download runs on its own and only logs its result, so the next screen
                // opens without waiting for it.
                kjh.download(Constant.SDPath.PATH_PROFILE_IMAGE,wxiconurl,wxHttpCallBack);

                Bundle extra = new Bundle();
                // BindThird and wxToken tell the code-login screen to link the phone number it
                // verifies to this WeChat account.
                extra.putBoolean("BindThird", true);
                extra.putString("wxToken", token);
                showActivity(this, activity_rewrite_login_with_code.class, extra);

            } else if (ok.equalsIgnoreCase("1")) {
                JSONObject data = father.getJSONObject("data");
                String name = data.getString("name");
                String tel = data.getString("tel");
                Log.e(TAG, name + " : " + tel);
                // The WeChat name and the server's phone number are saved with the same "123"
                // second argument as the password route.
                uPresenter.saveMehomeUser(name, "123", tel);
                String id = data.getString("id");
                preferencesUtil.setString("userphone",tel);
                preferencesUtil.setString("userid",id);
                String icon = data.getString("icon");
                if(icon != null && icon.length() > 1)
                {
                    uPresenter.saveUserIconUrl(icon);
                }
                Message MM = Message.obtain();
                MM.what = MESSAGE_LOGIN_SUCCESS;
                handler.sendMessage(MM);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing key or malformed JSON becomes a fail message whose obj is the exception
            // text, shown as a toast.
            handler.sendMessage(handler.obtainMessage(MESSAGE_LOGIN_FAIL, e.toString()));
        }
    }

    /**
     * Created with the activity, so every message posted from a network or ShareSDK callback is
     * handled on the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_NOINTERNET:
                    Toast.makeText(activity_rewrite_login.this, error_internet, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_LOGIN_SUCCESS:
                    String path = Constant.SDPath.PATH_PROFILE_IMAGE;
                    // Any file at the profile image path is deleted before the screen closes or
                    // moves on.
                    SomeUtils.deleteFile(path);
                    Toast.makeText(activity_rewrite_login.this, login_success, Toast.LENGTH_SHORT).show();
                    if (type == 1) {
                        finish();
                    } else {
                        skipActivity(activity_rewrite_login.this, MainActivity.class);
                    }
                    break;
                case MESSAGE_LOGIN_FAIL:
                    // Every sender of this code puts a String in obj, which the cast relies on.
                    String error_info = (String) msg.obj;
                    Toast.makeText(activity_rewrite_login.this, error_info, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_ERROR_NO_CLIENT:
                    ToastUtil.getShortToast(activity_rewrite_login.this, R.string.nowxclient);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSuccess(HttpResponse response, int mode) {
        // Replies for other modes are ignored here.
        if (mode == app.mode_login) {
            Login_Callback_Sucess_Helper(response);
        }

    }

    /**
     * 网络交互失败的回调
     */
    @Override
    public void onFail(HttpResponse response, int mode) {
        // Any failure, whatever its mode, is shown as the no-internet toast.
        handler.sendEmptyMessage(MESSAGE_NOINTERNET);
    }

    /**
     * 登录网络交互成功后的回调
     */
    private void Login_Callback_Sucess_Helper(HttpResponse response) {
        HttpEntity e = response.getEntity();
        try {
            String raw = EntityUtils.toString(e);
            Log.e(TAG, "登录网络交互成功" + raw);
            // JsonUtils flattens the reply into string pairs, so "name", "icon", "id" and "token"
            // are read from the same map as "ok" and "msg".
            Map<String, String> map = JsonUtils.parseJson_internet_works(raw);
            String ok = map.get("ok");
            String msg = map.get("msg");
            Log.d(TAG, ok);
            // If the map has no "ok", the equals call throws and the catch below only logs it, so
            // the user sees no toast.
            if (ok.equals("1")) {
                String nickname = map.get("name");
                String icon_url = map.get("icon");
                String id = map.get("id");
                String token = map.get("token");
                // The stored phone is telephone_num from the last login click, so that click must
                // run before this reply arrives.
                preferencesUtil.setString("userphone",telephone_num);
                preferencesUtil.setString("username",nickname);
                preferencesUtil.setString("userhead",icon_url);
                preferencesUtil.setString("userid",id);
                preferencesUtil.setString("token",token);
                uPresenter.saveMehomeUser(nickname, "123", telephone_num);
                // Only a null icon is skipped here; an empty string is still saved, unlike the
                // length check on the other routes.
                if(icon_url != null)
                {
                    uPresenter.saveUserIconUrl(icon_url);
                }
                Message MM = Message.obtain();
                MM.what = MESSAGE_LOGIN_SUCCESS;
                handler.sendMessage(MM);

            } else if (ok.equals("0")) {
                Log.e(TAG,"登录有问题");
                Message mm_fail = Message.obtain();
                mm_fail.obj = msg;
                mm_fail.what = MESSAGE_LOGIN_FAIL;
                handler.sendMessage(mm_fail);

            }

        } catch (Exception e1) {
            // Read and parse errors are logged only; no message reaches the handler.
            e1.printStackTrace();
            Log.e(TAG, e1.toString());
        }
    }

    /**
     * 微信登陆成功后：下载头像
     */
    class WxHttpCallBack extends HttpCallBack{
        @Override
        public void onSuccess(byte[] t) {
            super.onSuccess(t);
            Log.e(TAG,"微信头像下载成功");

        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);
            Log.e(TAG,"微信头像下载失败 : " + strMsg);
        }
    }

}
