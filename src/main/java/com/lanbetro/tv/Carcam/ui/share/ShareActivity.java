/*
 * Lets a logged-in user post a photo with a short caption and a category. initData takes the image
 * path either from a "path" extra or from an ACTION_SEND stream Uri and shows the picture. For the
 * "path" extra it also reads GPS from the file on a worker thread and hands the converted point to
 * the main-thread handler, which starts an asynchronous reverse geocode that fills address. The
 * share button then chains a token request, a file upload and a share post, and every callback
 * reports back through handler messages that hide the progress bar, show a toast or finish the
 * screen. The category comes from t1/t2 taps or from a SquareType event on EventBus, which is
 * registered in LoadData and unregistered in onDestroy.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    @BindView(id = R.id.img)
    ImageView img;
    @BindView(id = R.id.descEdt)
    EditText descEdt;
    @BindView(id = R.id.shareBtn)
    Button shareBtn;
    @BindView(id = R.id.t1)
    TextView t1;
    @BindView(id = R.id.t2)
    TextView t2;
    @BindView(id = R.id.moretv)
    TextView moretv;
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.progress)
    ProgressBar progressBar;

    /**
     * Created in initData before LoadData wires the click listeners, so it is set by the time
     * shareBtn can be tapped and onClick asks it about login.
     */
    protected IUserDataPresenter uPresenter;    // 用户数据

    private PreferencesUtil preferencesUtil;
    /**
     * Category sent with the share as a string. 2 belongs to t1, 3 belongs to t2, and a SquareType
     * event can replace it with any id.
     */
    private int typeId = 2;                     //标签类型ID
    /**
     * Codes handled by handler. 0 (category refresh) and MESSAGE_START_MAP (10) are also in use,
     * so a new code must not reuse any of these values.
     */
    private final int MESSAGE_STOP_PROGRESS = 1;
    private final int MESSAGE_SHARE_SUCCESS = 2;
    private final int MESSAGE_SHARE_FAILERE = 3;
    /**
     * Read only when building deviceId for the share. If both are non-null, model wins over maker.
     */
    private String model;
    private String maker;

    private GeocodeSearch geocoderSearch;
    /**
     * Replaced in MESSAGE_START_MAP by the image's converted GPS point before getAddress is
     * called, so the geocode only ever runs on that replacement.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897, 113.80302509109464);


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mehome_share);
    }


    /**
     * Must run after the views are bound, because it attaches listeners to them. It copies the
     * intent's extras, action and "path" into fields that initData reads as soon as this returns.
     */
    private void LoadData() {
        // Paired with the unregister in onDestroy. While registered, SquareType events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        titleTv.setText(R.string.share_title);

        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        moretv.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        Intent intent = getIntent();
        extras = intent.getExtras();
        action = intent.getAction();
        path = intent.getStringExtra("path");

        preferencesUtil = new PreferencesUtil(this);

        // Strips newlines and tabs as they are typed and keeps the caption at no more than 48
        // characters.
        descEdt.addTextChangedListener(new TextWatcher() {
            private int textLength = 0;
            int selectionEnd = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLength = before + count;
                String editable = descEdt.getText().toString();
                String filtered = stringFilter(editable);
                // The comparison keeps setText from running when nothing was stripped. setText
                // re-enters this same watcher, and on that nested call the text is already clean,
                // so the recursion stops after one level.
                if (!editable.equals(filtered)) {
                    descEdt.setText(filtered);
                }
                // The caret is forced to the end after every change. textLength then holds the
                // full length that afterTextChanged tests.
                descEdt.setSelection(descEdt.length());
                textLength = descEdt.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 监听输入框事件
            @Override
            public void afterTextChanged(Editable s) {
                // Because onTextChanged left the caret at the end, the delete removes everything
                // past index 48. For example, 52 characters lose indices 48 to 51, leaving 48.
                if (textLength > 48) {
                    selectionEnd = descEdt.getSelectionEnd();
                    s.delete(48, selectionEnd);
                }
            }
        });
    }

    /**
     * 去掉换行符和制表符
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // The character class matches a single newline or tab, and replaceAll drops each match, so
        // "a\nb\tc" becomes "abc". Carriage returns are not in the class and are kept.
        String regEx = "[\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }


    /**
     * The order matters. The presenter is created first, then LoadData fills path, action and
     * extras, and then a "path" extra is displayed and its GPS loaded. For an ACTION_SEND launch,
     * path is derived from the stream Uri later in this method, so LoadGPS is not called for it.
     */
    @Override
    public void initData() {
        super.initData();
        uPresenter = INewBaseFactory.getUserDataPresenter(this);
        LoadData();
        if (path != null) {
            ImageLoader.getInstance().displayImage("file://" + path, img);
            Log.d("zwh","图片不为null获取图片的gps信息和来自...");
            LoadGPS();
        }
        if (Intent.ACTION_SEND.equals(action)) {
            // finish() does not return, so after a "type" of -1 the rest of this block still runs.
            if (extras.getInt("type") == -1) this.finish();

            //1.获取分享的图片
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri == null) {
                    this.finish();
                } else {
                    String str = uri.toString();
                    ImageLoader.getInstance().displayImage(str, img);
                    if (str.contains("file:///"))
                        path = str.replace("file://", "");
                    else
                        path = getRealFilePath(this, uri);
                    if (path != null) Log.d("zwh", "分享的是文件" + path);
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                // Plain-text shares have no image to post, so the screen closes.
                Log.d("zwh", "分享的是文本");
                this.finish();
            }
        }
    }
    /**
     * Written by the LoadGPS worker thread and read on the main thread in MESSAGE_START_MAP. The
     * map message is sent only after gaodeLatLng has been assigned.
     */
    String gpsRaw;
    String latiRaw;
    String lontiRaw;
    LatLng latLng;
    LatLng gaodeLatLng;

    /**
     * Runs a chain of GpsUtils calls on a new thread. It extracts raw GPS text from the file at
     * path, splits it into latitude and longitude strings, builds a LatLng and converts it. Any
     * exception, such as an image with no GPS data, is logged and swallowed. In that case no map
     * message is sent and address and mapUrl stay null.
     */
    private void LoadGPS(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gpsRaw = GpsUtils.extractGpsFromFile(path);
                    latiRaw = GpsUtils.parseLatiGPSFromReadLine(gpsRaw);
                    lontiRaw = GpsUtils.parseLontiGPSFromReadLine(gpsRaw);
                    latLng = GpsUtils.turnRawToLatLng(latiRaw, lontiRaw);
                    gaodeLatLng = GpsUtils.convertGPSToGaode(latLng);

                    Log.d("zwh", "gps数据：" + gpsRaw);
                    Log.d("zwh", "gps数据latiRaw：" + latiRaw+"--lontiRaw"+lontiRaw);
                    Log.d("zwh", "转换成百度gps数据后：" + gaodeLatLng.latitude+"," +gaodeLatLng.longitude);

                    // Reached only if every step and the log lines succeed. A null gaodeLatLng
                    // would throw in the log line above and land in the catch.
                    handler.sendEmptyMessage(MESSAGE_START_MAP);
                } catch (Exception e) {
                    Log.d("zwh", "The image date does not exit:");
                }
            }
        }).start();

    }
    private final int MESSAGE_START_MAP=10;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread during activity construction. That lets worker and network callbacks update views
     * safely through it.
     */
    Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_STOP_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MESSAGE_SHARE_SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.share_completed), Toast.LENGTH_SHORT).show();
                    ShareActivity.this.finish();
                    break;
                case MESSAGE_SHARE_FAILERE:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ShareActivity.this, getResources().getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                    break;
                // Sent by onEventMainThread. Id 3 highlights t2. Any other id writes "#name#" into
                // t1 and highlights it, so the name "Road" shows "#Road#".
                case 0:
                    if (typeId == 3) {
                        t2.setTextColor(getResources().getColor(R.color.lightOrange));
                        t1.setTextColor(getResources().getColor(R.color.light_gray));
                    } else {
                        t1.setText("#" + typeName + "#");
                        t1.setTextColor(getResources().getColor(R.color.lightOrange));
                        t2.setTextColor(getResources().getColor(R.color.light_gray));
                    }
                    break;
                case MESSAGE_START_MAP:
                    // Skips geocoding for a closing screen. isDestroyed exists only from API 17,
                    // so older devices throw NoSuchMethodError, which is caught before processing
                    // continues.
                    if (this != null && !ShareActivity.this.isFinishing()) {
                        try {
                            if (isDestroyed()) {
                                break;
                            }
                        } catch (NoSuchMethodError e) {
                            // isDestroyed() 在 API 17 以下不存在
                        }
                        // Longitude comes first, so longitude 120.5 and latitude 30.25 give
                        // "120.5,30.25".
                        mapUrl=gaodeLatLng.longitude+","+gaodeLatLng.latitude;
                        // A new GeocodeSearch is built on each map message with this activity as
                        // listener. Its answer arrives in onRegeocodeSearched.
                        geocoderSearch = new GeocodeSearch(ShareActivity.this);
                        geocoderSearch.setOnGeocodeSearchListener(ShareActivity.this);
                        latLonPoint = new LatLonPoint(gaodeLatLng.latitude,gaodeLatLng.longitude);
                        getAddress(latLonPoint);
                    }
                    break;

            }
        }
    };

    public String path = null;
    private String latitude = null;
    private String longitude = null;
    private String address = null;
    private String mapUrl = null;
    private String typeName;

    private String action = null; // 隐式启动的action
    private Bundle extras = null; // 活动界面传递过来的参数


    /**
     * Starts an asynchronous reverse geocode with radius 200 in the AMAP coordinate type. It
     * relies on geocoderSearch, which is set only in MESSAGE_START_MAP just before this call.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // Only the success code is accepted here. On any other code, or on a missing formatted
        // address, address stays null and the share is sent without it.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // 附近 is appended, so the posted address reads as "near" the formatted address.
                address = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
            }
        }
    }

    /**
     * This class never issues a forward geocode, so there is nothing to handle here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int geocodeCode) {

    }

    /**
     * t1 and t2 set typeId to 2 or 3 and swap the highlight colour. shareBtn runs the login check
     * and then the upload chain. moretv opens activity_vlook_select.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.t1:
                typeId = 2;
                t1.setTextColor(getResources().getColor(R.color.lightOrange));
                t2.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            case R.id.t2:
                typeId = 3;
                t2.setTextColor(getResources().getColor(R.color.lightOrange));
                t1.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            case R.id.shareBtn:
                // When not logged in, the user is prompted and the login screen opens with a
                // "type" extra of 1. No upload starts.
                if (!uPresenter.ifUserIsLogined()) {
                    Toast.makeText(this, R.string.login_please, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.setClass(this, activity_rewrite_login.class);
                    startActivity(intent);
                } else {
                    String content = descEdt.getText().toString().trim();

                    if (StringUtil.isEmpty(content)) {
                        Toast.makeText(this, R.string.enter_share_content, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The chain starts only for an existing file. With a null path or a missing
                    // file the tap does nothing and the progress bar stays hidden.
                    final File f = path == null ? null : new File(path);
                    if (f != null && f.exists()) {
                        Log.d("zwh", "开始上传图片到七牛");
                        progressBar.setVisibility(View.VISIBLE);
                        String phone = preferencesUtil.getString("userphone", null);
                        // Step 1 requests a token using the stored "userphone". A network failure
                        // shows the failure toast. A null body, or a token without data.key, only
                        // hides the progress bar.
                        ApiUtils.getQiNiuToken(new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                if (info != null && info.result != null) {
                                    Log.d("zwh", "获取七牛token成功：" + info.result);
                                    TokenResult result = JSON.parseObject(info.result, TokenResult.class);
                                    if (result.data != null && result.data.key != null)
                                        ApiUtils.uploadToQiNiu(f, System.currentTimeMillis() + "", result.data.key, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, com.qiniu.android.http.ResponseInfo response, JSONObject json) {
                                                if (response != null) {
                                                    Log.e(ShareActivity.this.TAG, "七牛上传的结果 ：" + response);
                                                }
                                                // A null JSON reply counts as a failed upload and
                                                // shows the failure toast.
                                                if (json == null) {
                                                    handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                                                    return;
                                                } else {
                                                    Log.e(ShareActivity.this.TAG, "七牛上传的结果 ：" + json.toString());
                                                    // The key from the upload reply is appended to a
                                                    // fixed URL prefix. The resulting imgUrl is passed
                                                    // in both URL positions of the share call.
                                                    QiNiuEntity result = JSON.parseObject(json.toString(), QiNiuEntity.class);
                                                    String imgUrl = "http://cdn.example/" + result.key;
                                                    Log.d("zwh", "请求成功图片地址=" + imgUrl);
                                                    // The caption is read again here, at upload
                                                    // completion, so edits made during the upload are
                                                    // sent. An empty caption is sent as null.
                                                    String desc = descEdt.getText().toString().trim();
                                                    if (StringUtil.isEmpty(desc))
                                                        desc = null;
                                                    String deviceId = null;
                                                    if (maker != null) deviceId = maker;
                                                    if (model != null) deviceId = model;
                                                    // Step 3 posts the share. A reply with a body shows
                                                    // the success toast and finishes the screen. An HTTP
                                                    // failure only hides the progress bar.
                                                    ApiUtils.SendShareData(new RequestCallBack<String>() {
                                                        @Override
                                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                                            if (responseInfo != null && responseInfo.result != null) {
                                                                Log.d("zwh", "分享成功" + responseInfo.result);
                                                                handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException e, String s) {
                                                            handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                                        }
                                                    }, preferencesUtil.getString("userid", null)
                                                            , desc
                                                            , imgUrl
                                                            , typeId + ""
                                                            , address, imgUrl
                                                            , deviceId
                                                            , mapUrl);
                                                }
                                            }
                                        });
                                    else
                                        handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                } else {
                                    handler.sendEmptyMessage(MESSAGE_STOP_PROGRESS);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
                            }
                        }, phone);
                    }
                }

                break;
            case R.id.moretv:
                showActivity(this, activity_vlook_select.class);
                break;
        }
    }

    /**
     * EventBus calls this method on the main thread because of its name. It stores the category
     * name and id, and message 0 then recolours the tags. A null event is ignored.
     */
    public void onEventMainThread(SquareType config) {
        if (config != null) {
            Log.d("zwh", "传递成功");
            typeName = config.name;
            typeId = config.id;
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 根据Uri获取真实文件路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    // 分享文本
    public void shareText(View view) {
        // Opens a system chooser titled 分享到 for a fixed plain-text ACTION_SEND.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    // 分享单张图片
    public void shareSingleImage(View view) {
        // The path is built from the external storage root plus test.jpg. The file's existence is
        // not checked before sharing.
        String imagePath = Environment.getExternalStorageDirectory()
                + File.separator + "test.jpg";
        Uri imageUri = Uri.fromFile(new File(imagePath));
        Log.d("share", "uri:" + imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    // 分享多张图片
    public void shareMultipleImage(View view) {
        // Three fixed file Uris are sent as a list under EXTRA_STREAM with ACTION_SEND_MULTIPLE.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        String path = Environment.getExternalStorageDirectory() + File.separator;
        imageUris.add(Uri.fromFile(new File(path + "australia_1.jpg")));
        imageUris.add(Uri.fromFile(new File(path + "australia_2.jpg")));
        imageUris.add(Uri.fromFile(new File(path + "australia_3.jpg")));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "分享到"));
    }
}
