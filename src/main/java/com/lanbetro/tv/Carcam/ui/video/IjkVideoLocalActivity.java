/*
 * Plays one recorded driving video through ijkplayer, either a local file or the stream URL in
 * Constant.CarRecordContant.strUrlPlay. It also moves a marker along the GPS track stored for that
 * recording, on an AMap 2D map or a Google map chosen by whether the device language is Chinese.
 * At setup an RxJava task on the io scheduler reads the start stamp and length from the file name,
 * finds the stored GPS text and fills LatLngList. During playback a once-a-second runnable calls
 * showVideoTime, which updates the clock and seek bar and passes the position to zHandler to move
 * the marker. Download state is shared with other screens through the static lists in
 * Constant.CarRecordContant and through EventBus posts.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.custom.vonic.Carcam.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.tab.RxBusEvent;
import com.lanbetro.tv.Carcam.ui.view.CustomTitleView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * As the View click listener it serves every button registered in initData and setupView. As the
 * geocode listener it receives the reverse-geocode answers that getAddress starts.
 */
public class IjkVideoLocalActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    @BindView(id = R.id.all_screen_capturet)
    TextView captureText;
    @BindView(id = R.id.all_screen_sharet)
    TextView shareText;
    @BindView(id = R.id.all_screen_downt)
    TextView downloadText;
    /**
     * Both map views are created and receive each lifecycle call from this activity (onCreate,
     * onResume, onPause, onSaveInstanceState, onDestroy), even though only one of them is visible.
     */
    private MapView AMapView;
    private com.google.android.gms.maps.MapView GMapView;
    @BindView(id = R.id.tv_location)
    private TextView tv_location;
    private MarkerOptions gmarkerOptions;
    private com.amap.api.maps2d.model.MarkerOptions markerOptions;
    /**
     * Holds one point per second of video. initGps fills it on the io thread and zHandler reads it
     * on the main thread. Entry n is the position n seconds in, counting only the lines that
     * parsed.
     */
    private List<LatLng> LatLngList = new ArrayList<LatLng>();
    private GeocodeSearch geocoderSearch;
    private OfflineMapManager offlineMapManager;
    @BindView(id = R.id.container_map)
    private RelativeLayout container_map;
    /**
     * First point of the track. Message 12 centres both maps on it and reverse-geocodes it.
     */
    public LatLng currentlatLng;
    /**
     * Message codes for zHandler only. handlerRecord has its own codes, so the two sets only need
     * to be distinct within each handler.
     */
    private final int MESSAGE_REFRESH_GAODE = 12347;
    private final int MESSAGE_NO_GPS = 12348;
    private final int MESSAGE_NO_OFFLINE_MAP = 12349;
    /**
     * Markers from the previous refresh tick. Each tick removes the old one before adding the new
     * one, so the moving marker leaves no trail.
     */
    Marker NowMarker = null;
    private AMap aMap;
    private GoogleMap gMap;
    com.google.android.gms.maps.model.Marker gNowMarker = null;
    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread. That lets initGps on the io thread and showVideoTime both reach the maps
     * and toasts safely from the UI thread's point of view.
     */
    private Handler zHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_GAODE:
                    // msg.obj is the playback position in milliseconds, boxed by showVideoTime.
                    // Dividing by 1000 turns it into a track index, so 12500 ms selects point 12.
                    int progress = (int) msg.obj;
                    int accuracy = (progress / 1000);
                    Log.e(TAG, "刷新地图 : " + accuracy + " : " + LatLngList.size());

                    /**
                     * 在Maps2D的AMap里面标记位置
                     */
                    try {
                        // When the index is past the end of the track (the GPS record is shorter
                        // than the video, or no track has loaded yet), the whole refresh is
                        // skipped, the Google map included. Both markers then stay on their last
                        // point.
                        if (accuracy < LatLngList.size()) {
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLngList.get(accuracy), 15), 250, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            if (NowMarker != null) {
                                NowMarker.remove();
                            }
                            // NowMarker keeps the marker that will be removed on the next tick.
                            NowMarker = aMap.addMarker(markerOptions.position(LatLngList.get(accuracy)));
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        // A failure on the AMap side also ends the message before the Google map
                        // is touched.
                        Log.e(TAG, e.toString());
                        break;
                    }
                    // gMap stays null until getMapAsync delivers it, so a tick that arrives
                    // earlier throws here and is ignored.
                    try {
                        /**
                         * 在MapsAndroid的GMap里面进行标记
                         */
                        com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(LatLngList.get(accuracy).latitude, LatLngList.get(accuracy).longitude);
                        gMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 17), 250, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        if (gNowMarker != null) {
                            gNowMarker.remove();
                        }
                        // As with the AMap marker, the marker added here is removed on the next tick.
                        gNowMarker = gMap.addMarker(gmarkerOptions.position(latLng));
                    } catch (Exception e) {
                    }
                    break;
                // Sent from initGps when no track is stored for the video, or when no line carries
                // the video's start stamp.
                case MESSAGE_NO_GPS:
                    ToastUtil.getShortToast(IjkVideoLocalActivity.this, R.string.no_gps_found);
                    break;
                case MESSAGE_NO_OFFLINE_MAP:
                    ToastUtil.getShortToast(IjkVideoLocalActivity.this, R.string.noNetnoOffmap);
                    break;
            }
        }
    };

    @BindView(id = R.id.mainlv2)
    private RelativeLayout mainlv2;
    @BindView(id = R.id.tohertooly)
    private LinearLayout tohertooly;
    ImageView downorstop;

    boolean bPlayEvent = false;
    private OnlineVideoBean bean = null;
    public String address = "";

    public static final String TAG = "IjkVideoLocalActivity";
    String strVideoUrl = null;
    /**
     * -1 means strVideoUrl is a local file path that can be shared. Any other value means the
     * video is played from Constant.CarRecordContant.strUrlPlay and offers the download button
     * instead.
     */
    int type = -1;
    private boolean isRunRecording;
    @BindView(id = R.id.video_view)
    private IjkVideoView videoView;
    private RelativeLayout mainlv;
    private LinearLayout play_iconLy, play_iconBtn;
    @BindView(id = R.id.shareBtn)
    private LinearLayout shareBtn;
    @BindView(id = R.id.snapShotBig)
    private LinearLayout snapShotBig;
    private ImageView btnPlayPause, play_icon_big, fullscrImg;
    @BindView(id = R.id.share_btn)
    private ImageView share_btn;
    @BindView(id = R.id.camera_icon)
    private ImageView camera_icon;
    @BindView(id = R.id.wei_btn)
    private ImageView wei_btn;
    ImageView prethumbnail;
    /**
     * mTextTime, mTotalTime and sBar are static. setupView in each new instance of this activity
     * reassigns them, so they point at the views of the instance created last.
     */
    private static TextView mTextTime;
    private static TextView mTotalTime;
    ProgressBar progress;
    public TextView play_state;
    public static SeekBar sBar = null;
    /**
     * Used by showVideoTime while the player still reports position 0. It grows by 500 per call
     * and, after reaching 5000, drives an estimated clock.
     */
    static int nTimeCurrent = 0;//播放时间递增
    private View mLayout;
    private View rescan;
    private View snapShot, del_localfile;
    @BindView(id = R.id.downloadBtn)
    private LinearLayout downloadBtn;
    @BindView(id = R.id.textframe)
    private RelativeLayout textframe;
    @BindView(id = R.id.downloadIcon)
    ImageView downloadIcon;
    View mback;
    @BindView(id = R.id.back2)
    View mback2;

    /**
     * When true, showVideoTime and the common tail of handlerRecord stop updating the clock and
     * seek bar.
     */
    static boolean bLive = false;
    public static int nGalleryCur = 0;

    /**
     * Static and shared by every instance. The play button resumes in place only when this is
     * PAUSED; any other value makes it reopen the source.
     */
    static int nPlayState = 6;

    /**
     * OPENING also serves as handlerRecord's message code for showing the loading spinner.
     */
    private final static int OPENING = 6;//正在播放
    private final static int LIVING = 7;//播放状态
    private final static int PLAYRECOEDED = 8;//已播放
    private final static int PAUSED = 9;//暂停
    private static final int SHOW_TIME_VIEW = 4;
    private static final int HIDE_TIME_VIEW = 5;
    private static final LatLng SYDNEY = new LatLng(-33.86759, 151.2088);
    /**
     * handlerRecord message: obj 0 shows the low-resolution label and obj 1 the high-resolution
     * label.
     */
    private final int MESSAGE_SET_RESOLUTION = 999;

    private TextView curtimetv;
    private TextView title;
    CustomTitleView myView;
    private TextView tv_resolution;
    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView() {
        super.setContentView(R.layout.activity_ijk_localplayer);
    }

    /**
     * Sets up the map panel: the show and hide animations on the location label, marker icons for
     * both map kinds, the two map views, and which of the two is visible.
     */
    @Override
    public void initWithSavedInstanceState(Bundle saveInstanceState) {
        super.initWithSavedInstanceState(saveInstanceState);

        // The container is made visible when the show animation starts and hidden only when the
        // vanish animation ends, so it stays on screen while either animation runs.
        Animation map_vanish = AnimationUtils.loadAnimation(this, R.anim.map_vanish);
        Animation man_showup = AnimationUtils.loadAnimation(this, R.anim.map_showup);

        map_vanish.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "地图隐藏动画结束");
                container_map.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        man_showup.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e(TAG, "地图显示动画结束");
                container_map.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle checks visibility. A tap during the vanish animation still finds the
                // container VISIBLE, so it starts the vanish animation again.
                if (container_map.getVisibility() != View.VISIBLE) {
                    container_map.startAnimation(man_showup);
                } else {
                    container_map.startAnimation(map_vanish);
                }
            }
        });


        // MapsInitializer prepares Google Maps factories such as BitmapDescriptorFactory. A
        // failure is ignored, and the later Google calls sit inside try blocks.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
        }

        markerOptions = new com.amap.api.maps2d.model.MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.realtime_marker));
        markerOptions.draggable(false);

        // Guarded because the Google BitmapDescriptorFactory throws if the Maps library was not
        // initialized.
        try {
            gmarkerOptions = new MarkerOptions();
            gmarkerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.realtime_marker));
            gmarkerOptions.draggable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initGaoDeMap(saveInstanceState);

        //根据不同的语言而显示或者隐藏
        if (SomeUtils.isZh(this)) {
            // Chinese locales see the AMap view and every other language sees the Google map. Both
            // maps still receive every update.
            AMapView.setVisibility(View.VISIBLE);
            GMapView.setVisibility(View.GONE);
        } else {
            AMapView.setVisibility(View.GONE);
            GMapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the intent extras and loads the ijkplayer native libraries before the player views are
     * configured. It then wires the buttons and registers for EventBus; the matching unregister is
     * in onDestroy.
     */
    @Override
    public void initData() {
        super.initData();

        camera_icon.setOnClickListener(this);
        snapShotBig.setOnClickListener(this);
        strVideoUrl = getIntent().getStringExtra("videourl");
        type = getIntent().getIntExtra("type", -1);
        bean = (OnlineVideoBean) getIntent().getSerializableExtra("bean");
        Log.d("zwh", "播放地址" + strVideoUrl);
        // The native ijkplayer libraries must be loaded before IjkVideoView can open a source.
        // loadLibrariesOnce lets repeat calls from later instances do nothing.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        setupView();
        // Local files (type -1) get the share button. Recorder videos get the snapshot/download
        // button instead and hide wei_btn.
        if (type == -1) {
            snapShot.setVisibility(View.GONE);
            share_btn.setVisibility(View.VISIBLE);
        } else {
            snapShot.setVisibility(View.VISIBLE);
            share_btn.setVisibility(View.INVISIBLE);
            wei_btn.setVisibility(View.GONE);
        }
        share_btn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // CuteList is static and is read by ProEvent, so it must exist before the first progress
        // event arrives.
        if (Constant.CarRecordContant.CuteList == null)
            Constant.CarRecordContant.CuteList = new ArrayList<Integer>();
        mback = findViewById(R.id.back);
        mback.setOnClickListener(this);
        mback2.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds both map views, the geocoder and the offline map manager, then starts reading the GPS
     * track off the main thread. With type -1 the file path comes from strVideoUrl; otherwise it
     * comes from strUrlPlay.
     */
    private void initGaoDeMap(Bundle saveInstanceState) {
        Log.e(TAG, "gps数据开始初始化");
        offlineMapManager = new OfflineMapManager(this, new MOfflineMapListener());
        AMapView = (MapView) findViewById(R.id.AMapView);
        AMapView.onCreate(saveInstanceState);

        if (aMap == null) {
            aMap = AMapView.getMap();
        }

        GMapView = (com.google.android.gms.maps.MapView) findViewById(R.id.map_en);
        GMapView.onCreate(saveInstanceState);
        // The Google map arrives later through this callback. Until then gMap is null, which is
        // why every use of it is wrapped in try.
        GMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;
                gMap.getUiSettings().setZoomControlsEnabled(false);
            }
        });
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // AMap starts at 0,0 with zoom 15 until message 12 moves it to the first GPS point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 15));
        aMap.getUiSettings().setZoomControlsEnabled(false);


        //如果是回放数据需要进行提取
        String VideoName;
        final String resultVideo;
        if (type == -1) {
            VideoName = strVideoUrl;
        } else {
            VideoName = Constant.CarRecordContant.strUrlPlay;
        }
        Log.e(TAG, "视频路径  :" + VideoName);
        resultVideo = VideoName;

        // Parsing, database reads and preference reads run on the io scheduler. Results reach the
        // UI only through zHandler, handlerRecord and runOnUiThread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String strUrlPlay = Constant.CarRecordContant.strUrlPlay;
                // The last path segment must have the form stamp_seconds. For example, X_60.MP4
                // gives the stamp X and 60000 ms. Only an upper-case .MP4 suffix is stripped; any
                // other suffix makes parseInt throw, and the task ends in the empty onError with
                // no track.
                String temps[] = resultVideo.split("/");
                String name = temps[temps.length - 1];
                Log.e(TAG, "多媒体文件名 : " + name);
                String[] array = name.split("_");

                //"_" 的后面就是视频持续时间部分 可能带有.MP4后缀
                String duration = array[1];
                if (duration.endsWith(".MP4")) {
                    duration = duration.substring(0, duration.indexOf("."));
                }
                int miliseconds = Integer.parseInt(duration) * 1000;
                Log.e(TAG, "duration : " + miliseconds);
                initGps(miliseconds, array[0]);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Object object) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Finds the stored GPS text for the video and locates the first line whose 14-byte stamp
     * equals videoDateRaw. From there it takes at most one line per second of video, converts each
     * line to an AMap LatLng in LatLngList, and asks handlerRecord to show the first point. It
     * runs on the io thread.
     */
    private void initGps(int miliseconds, String videoDateRaw) {
        Log.e(TAG, "initGps函数启动");
        LatLngList.clear();
        /**
         * 首先确定视频的开始的年月日时分秒
         * 在数据库里面找到对应的记录
         * 然后确定从哪根gps绳开始索取
         */
        NotesDataHelper notesDB = new NotesDataHelper(this);
        // The database maps the video's start stamp to a key, and the track text is then read from
        // preferences under that key.
        String dataRaw = notesDB.getDateLowerTargetDateRaw(videoDateRaw);
        // The stored GPS text for the matched record is read whole and scanned byte by byte.
        String track = new PreferencesUtil(this).getString(dataRaw, null);
        byte[] path = track == null ? null : track.getBytes();
        // A missing key yields a null string, which shows the no-GPS toast and ends the method.
        if (path == null) {
            Log.e(TAG, "没有找到gps数据");
            zHandler.sendEmptyMessage(MESSAGE_NO_GPS);
            return;
        } else {
            Log.e(TAG, "确认叹号的坐标 ");
            /**
             * 首先获取特定符号的位置
             */
            List<Integer> flagIndex = new ArrayList<>();
            // Every '!' marks the start of a GPS line. flagIndex holds their byte offsets in
            // order, after a -1 for the first line, which has no '!' before it.
            flagIndex.add(-1);
            // If every line is 41 bytes followed by '!', flagIndex becomes -1, 41, 83 and so on.
            // Each entry plus one is then the first byte of a line.
            for (int i = 0; i < path.length; i++) {
                if ((char) path[i] == '!') {
                    flagIndex.add(i);
                }
            }
            Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");
            Log.e(TAG, "开始寻找当前视频对应的数据");

            //准备一个日期标记检测是否找到数据
            int StartIndex = -1;
            //拿到当前视频的开始时间戳
            String VideoDateStamper = videoDateRaw;
            //检验第一根绳的日期
            String FirstTanHaoStamper = new String(subBytes(path, 0, 14));
            //如果第一根的日期和所点击的视频的日期一样 说明GPS数据是从第一根开始的
            if (FirstTanHaoStamper.equalsIgnoreCase(VideoDateStamper)) {
                // StartIndex counts lines in flagIndex; 0 is the first line.
                StartIndex = 0;
            } else {
                //由于第一根并不匹配 应该往下面找
                for (int i = 0; i < flagIndex.size(); i++) {
                    // The loop starts at entry 0, the -1, which checks the first line again. A
                    // stamp closer than 14 bytes to the end makes subBytes throw; this is logged
                    // and the search goes on.
                    try {
                        //获取!叹号的位置
                        int init = flagIndex.get(i);

                        //让init加1就得到了该根绳子日期的起点
                        init++;
                        //取14个字节作为该根绳子的日期
                        String temp = new String(subBytes(path, init, 14));

                        // Case is ignored and the first match wins, so StartIndex is the flagIndex
                        // position of the earliest line with this stamp.
                        if (temp.equalsIgnoreCase(VideoDateStamper)) {
                            Log.e(TAG, "匹配到目的日期 : " + temp);
                            StartIndex = i;
                            //只取第一根匹配的绳子
                            break;
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }

            //当找到这根的时候才进行提取
            if (StartIndex != -1) {
                Log.e(TAG, "开始提取对应的gps数据");
                List<String> gpsRawList = new ArrayList<>();
                int number = 0;
                //假如gps数据并不是完整的数据 不足视频的时长 有多少提取多少
                for (int i = StartIndex; i < flagIndex.size(); i++) {
                    //确定还剩多少可以提取
                    number++;
                    // number passes miliseconds / 1000 on the line after the last one needed, so a
                    // 60000 ms video keeps at most 60 lines starting from StartIndex.
                    if (number > miliseconds / 1000) {
                        break;
                    }

                    //获取!叹号的位置
                    try {
                        // A line whose 41 bytes run past the end of the text throws in subBytes
                        // and is skipped with a log entry.
                        int init = flagIndex.get(i);

                        //让init加1就得到了该根绳子的起点
                        init++;

                        //从起点取41个字节就得到了一根绳子
                        String temp = new String(subBytes(path, init, 41));

                        gpsRawList.add(temp);
                        Log.e(TAG, temp);

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                // GpsUtils splits each kept line into date, latitude, longitude and two symbols,
                // then turns them into an AMap LatLng. A line that fails to parse is skipped, so
                // each later point moves up one slot and is shown one second earlier in the video.
                if (gpsRawList.size() != 0) {
                    CoordinateConverter converter = new CoordinateConverter(this);
                    converter.from(CoordinateConverter.CoordType.GPS);
                    int i = 0;
                    for (String line : gpsRawList) {
                        try {
                            String date = GpsUtils.parseDateFromReadLine(line);
                            String latiRaw = GpsUtils.parseLatiGPSFromReadLine(line);
                            String lontiRaw = GpsUtils.parseLontiGPSFromReadLine(line);
                            String startSymbol = GpsUtils.getLatiSymbol(line);
                            String completeSymbol = GpsUtils.getLontiSymbol(line);
                            LatLng latLng = GpsUtils.turnRawToGaodeLatLngEx(latiRaw, lontiRaw, startSymbol, completeSymbol);
                            if (i == 0) {
                                currentlatLng = latLng;
                            }
                            LatLngList.add(latLng);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, "gps数据提取完毕");
                    Log.e(TAG, "第一个点的坐标是：" + currentlatLng.latitude + "----------" + currentlatLng.longitude);
                    // Message 12 is handled on the main thread. It moves both maps to
                    // currentlatLng, adds a marker and starts the reverse geocode.
                    handlerRecord.sendEmptyMessage(12);

                    /**-----------------------地图显示 开始------------------------------------------*/

                    final String[] cities = notesDB.getCitiesByDateRaw(FirstTanHaoStamper.split(",")[0]);
                    // The city pair is looked up by the part of the first line's stamp before any
                    // comma. The label shows cities[0] if present, otherwise cities[1].
                    if (cities != null) {
                        // tv_location is set on the main thread, as views must be. The
                        // reverse-geocode result may replace this text later.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cities[0] != null) {
                                    tv_location.setText(cities[0]);
                                } else {
                                    if (cities[1] != null) {
                                        tv_location.setText(cities[1]);
                                    }
                                }
                            }
                        });
                    }

                    if (cities == null && !NetUtil.hasNet(this)) {
                        Log.e(TAG, "起点终点城市是null");
                        return;
                    }

                    // When hasNetEx reports no network, OfflineMapManager is asked whether both
                    // cities have a downloaded offline map. The result is only written to the log.
                    if (!NetUtil.hasNetEx(this)) {
                        if (cities == null) {
                            Log.e(TAG, "城市是null");
                            return;
                        }
                        try {
                            Log.e(TAG, cities[0] + " : " + cities[1]);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        //检查起点和终点城市是否都已有离线地图 (状态4)
                        OfflineMapCity offlineItemStart = offlineMapManager.getItemByCityName(cities[0]);
                        OfflineMapCity offlineItemComplete = offlineMapManager.getItemByCityName(cities[1]);
                        boolean StartCityHasOff = offlineItemStart.getState() == OfflineMapStatus.SUCCESS;
                        boolean CompleteCityHasOff = offlineItemComplete.getState() == OfflineMapStatus.SUCCESS;

                        if (StartCityHasOff && CompleteCityHasOff) {
                            Log.e(TAG, "有离线地图");
                        }
                    }
                }
            } else {
                // A track exists, but none of its lines carries the video's start stamp.
                zHandler.sendEmptyMessage(MESSAGE_NO_GPS);
            }
        }
    }

    /**
     * 截取字节的函数
     *
     * @param src   完整的字节
     * @param begin 开始的位置
     * @param count 截取的数量
     * @return 截取到的字节
     */
    public byte[] subBytes(byte[] src, int begin, int count) {
        // Copies count bytes from begin onward, so begin 42 with count 41 copies bytes 42 to 82. A
        // range past either end of src throws ArrayIndexOutOfBoundsException, which the calls in
        // initGps's search and extraction loops catch.
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) bs[i - begin] = src[i];
        return bs;
    }


    /**
     * EventBus 2 calls this method by its name on the main thread for each posted BusEvent. Texts
     * starting with "persent:" go to ProEvent. A Wi-Fi change while not connected clears
     * isRunRecording.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("play")) {


        } else if (event.getText().startsWith("persent:")) {
            ProEvent(event);
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            if (!Constant.CarRecordContant.bConnected) {
                isRunRecording = false;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || strVideoUrl == null || strVideoUrl.equalsIgnoreCase("")) {
        }
    }


    /**
     * Cleared again on pause, on back, on destroy and on a Wi-Fi loss event.
     */
    protected void ListenRecording() {
        isRunRecording = true;
    }


    /**
     * Called when the first frame renders (message 11). It hides the preview thumbnail together
     * with the spinner, but only when the spinner was showing.
     */
    private void HideProgressView() {
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);

            if (prethumbnail != null&&prethumbnail.getVisibility() == View.VISIBLE) {
                prethumbnail.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reached through handlerRecord's OPENING message, sent right after a source is opened.
     */
    private void ShowProgressView() {
        if (progress.getVisibility() != View.VISIBLE)
            progress.setVisibility(View.VISIBLE);
    }

    private void HideTimeView() {

    }

    private void ShowTimeView() {

    }

    /**
     * Looks up the controls that are not bound by annotation, and installs the player's completion
     * and info listeners, the seek handling and the touch handler. It also makes sure the capture
     * and video folders exist.
     */
    private void setupView() {
        tv_resolution = (TextView) findViewById(R.id.tv_resolution);
        videoView.setOnClickListener(this);
        // On completion the clock goes back to 0:00 and the player is fully released. The next
        // press of play must therefore reopen the source, and it does, because nPlayState is left
        // at OPENING rather than PAUSED.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                Log.d("zwh", "播放结束");
                Log.i(TAG, "------MediaPlayerEndReached1");
                mTextTime.setText(millisToString(0));
                mTextTime.setVisibility(View.VISIBLE);
                prethumbnail.setVisibility(View.VISIBLE);
                tv_resolution.setVisibility(View.INVISIBLE);
                sBar.setProgress(0);

                btnPlayPause.setImageResource(R.drawable.gplaybtn);
                play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                if (videoView != null) {
                    videoView.pause();
                    videoView.stopPlayback();
                    videoView.release(true);
                }
                // Clearing startTime stops the once-a-second runnable from rescheduling itself.
                startTime = false;
            }
        });

        // Rendering start means the first frame is on screen. Message 11 then hides the spinner
        // and thumbnail and starts the clock.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        handlerRecord.sendEmptyMessage(11);
                        break;
                }
                return false;
            }
        });
        mLayout = findViewById(R.id.video_player_overlay);
        mainlv = (RelativeLayout) findViewById(R.id.mainlv);
        btnPlayPause = (ImageView) findViewById(R.id.play_icon);
        play_iconBtn = (LinearLayout) findViewById(R.id.play_iconBtn);
        play_icon_big = (ImageView) findViewById(R.id.play_icon_big);
        play_iconLy = (LinearLayout) findViewById(R.id.play_iconLy);
        mTextTime = (TextView) findViewById(R.id.video_player_time);
        play_iconLy.setOnClickListener(this);
        snapShot = findViewById(R.id.snapShot);
        snapShot.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        del_localfile = findViewById(R.id.del_localfile);
        del_localfile.setOnClickListener(this);
        play_state = (TextView) findViewById(R.id.play_state);
        mTotalTime = (TextView) findViewById(R.id.video_total_time);
        progress = (ProgressBar) findViewById(R.id.progress);
        sBar = (SeekBar) findViewById(R.id.seekbar);
        sBar.setProgress(0);
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The bar position is turned into milliseconds when the finger lifts. With a bar
            // maximum of 100 and a 120000 ms video, progress 25 seeks to 120000 * 25 / 100 =
            // 30000.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (videoView != null) {
                        long pos = seekBar.getProgress();
                        long mMax = videoView.getDuration();
                        long sMax = sBar.getMax();
                        videoView.seekTo((int) (mMax * pos / sMax));
                    } else {
                        sBar.setProgress(0);
                    }
                } catch (Exception e) {
                }
            }
        });
        curtimetv = (TextView) findViewById(R.id.curtimetv);
        rescan = findViewById(R.id.rescan);
        rescan.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);


        // Runs at setup so the capture folder exists before the first snapshot is written.
        pathIsExist();

        myView = (CustomTitleView) findViewById(R.id.myView);
        prethumbnail=(ImageView)findViewById(R.id.prethumbnail);
        downorstop = (ImageView) findViewById(R.id.downorstop);
        videoView.setOnTouchListener(new onDoubleClick());

    }

    public boolean volume = true;

    /**
     * Toggles mute on the underlying IjkMediaPlayer. volume true means sound is on, so the first
     * call mutes.
     */
    public void setVolume() {
        if (volume) {
            videoView.getmMediaPlayer().setVolume(0, 0);
            volume = false;
        } else {
            videoView.getmMediaPlayer().setVolume(1, 1);
            volume = true;
        }
    }


    /**
     * One handler serves every clickable view. Several ids share a branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back2:
                // In landscape the back buttons only return to portrait; in portrait they close
                // the screen.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    try {
                        ChangeOrientation();
                    } catch (Exception e) {

                    }
                } else {
                    isRunRecording = false;
                    finish();

                }
                break;
            case R.id.rescan:
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                break;
            case R.id.video_view:
                try {
                    Log.e(TAG, "--------myView.nMeasuredWidth = " + myView.nMeasuredWidth);
                    Log.e(TAG, "--------myView.nDrawLeft = " + myView.nDrawLeft);
                    Log.e(TAG, "--------myView.nDrawRight = " + myView.nDrawRight);

                    // Derives a start and an end second from the CustomTitleView's drawn edges,
                    // using 10 px margins on each side, and only logs them. For example, length 60
                    // with width 620 and left edge 310 gives (60 * 310 - 10) / 600 ≈ 30.98.
                    int nIndex = FindVideoIndex();
                    if (nIndex > 0) {
                        String strFileShortNametmp = Constant.CarRecordContant.mVideoInfo.get(nIndex).getFileShortName();
                        int nIndexsplit = strFileShortNametmp.indexOf("_");
                        int nIndexDot = strFileShortNametmp.indexOf(".");
                        // The short name needs an underscore and a dot, both inside the string.
                        // The text between them is the length in seconds, so X_60.MP4 gives 60.
                        if (nIndexsplit > 0 && nIndexsplit < strFileShortNametmp.length() - 1 && nIndexDot > 0 && nIndexDot < strFileShortNametmp.length() - 1) {
                            String strTotalTimetmp = strFileShortNametmp.substring(nIndexsplit + 1, nIndexDot);
                            if (strTotalTimetmp != null && strFileShortNametmp.length() >= 0) {
                                Log.e(TAG, "--------VideoTotalTime: " + strTotalTimetmp);
                                int nDuration = Integer.valueOf(strTotalTimetmp);
                                Log.e(TAG, "--------nStartSec = " + (nDuration * myView.nDrawLeft - 10.0F) / (myView.nMeasuredWidth - 10.0F - 10.0F));
                                Log.e(TAG, "--------nEndSec = " + (nDuration * myView.nDrawRight - 10.0F) / (myView.nMeasuredWidth - 10.0F - 10.0F));
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.downloadBtn:
            case R.id.snapShot:


                // Both the download button and the snapshot button hand the recorder video this
                // player was opened on to the album's online download, then close this one.
                try {
                    // The player is paused and the buttons show the play icon before the hand-over
                    // events are posted and the activity finishes.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        btnPlayPause.setImageResource(R.drawable.gplaybtn);
                        play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                    }
                    VLCApplication.getInstrance().AddBeanToOnlineSelectedSet();
                    EventBus.getDefault().post(new RxBusEvent("CommonVideoJumpToDownloadSection"));
                    EventBus.getDefault().post(new BusEvent("wo_qu_ni_ma"));
                    Log.d("zwh", "發送了嗎");
                    finish();

                } catch (Exception e) {
                }
                break;
            case R.id.shareBtn:
            case R.id.share_btn:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                Uri uri = Uri.parse("file:///" + strVideoUrl);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("video/mp4");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "  "));
                break;
            case R.id.snapShotBig:
            case R.id.camera_icon:
                // A frame is captured only while the video plays. The work is posted to
                // handlerRecord, so it runs after the click returns, still on the main thread. The
                // file name carries the capture time, and message 10 reports the path with success
                // or failure.
                if (videoView.isPlaying()) {
                    handlerRecord.post(new Runnable() {
                        @Override
                        public void run() {
                            String path = Constant.SDPath.IMAGE_CAPTURE_SD_PATH
                                    + "CAPTURE" + DateUtil.getPhotoTime(System.currentTimeMillis() + "") + ".JPG";
                            FileUtils.makeDir(Constant.SDPath.IMAGE_CAPTURE_SD_PATH);

                            boolean isOk = videoView.captureBitmap(path);

                            Message msg = new Message();
                            msg.obj = path;
                            if (isOk) {
                                msg.arg1 = 1;
                            } else {
                                msg.arg1 = 0;
                            }
                            // The media scan is requested whether or not the capture succeeded.
                            SomeUtils.fileScan(IjkVideoLocalActivity.this, path);
                            msg.what = 10;
                            handlerRecord.sendMessage(msg);

                        }
                    });
                }
                break;
            case R.id.play_iconLy:
            case R.id.play_iconBtn:
            case R.id.play_icon_big:
                // Three-way toggle. Playing pauses. Paused resumes in place. Any other state, such
                // as a fresh screen or a finished video, reopens the source. While MeHomeService
                // reports a download, the user is asked first, because playing here pauses the
                // downloads.
                try {
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            nPlayState = PAUSED;
                            startTime = false;
                            btnPlayPause.setImageResource(R.drawable.gplaybtn);
                            play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                            progress.setVisibility(View.GONE);
                        } else {
                            if (nPlayState == PAUSED) {
                                // Resuming first pauses the download of the matching list item and
                                // then all others. The clock runnable is posted one second after
                                // start.
                                if (!MeHomeService.Downning()) {
                                    PauseDown(FindVideoIndex());
                                    PauseDownAll();
                                    videoView.start();
                                    startTime = true;
                                    handlerRecord.postDelayed(run, 1000);
                                    nPlayState = OPENING;
                                    btnPlayPause.setImageResource(R.drawable.video_pause);
                                    play_icon_big.setImageResource(R.drawable.video_pause_big);
                                } else {
                                    NoticePlay(true);
                                }
                                progress.setVisibility(View.GONE);
                            } else {
                                progress.setVisibility(View.GONE);
                                if (type == -1) {
                                    playlocal();
                                } else {
                                    if (!MeHomeService.Downning()) {
                                        PauseDownAll();
                                        playsel();
                                    } else {
                                        NoticePlay(false);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                break;
            // Deletes the local copy of the list item that matches strUrlPlay and sets that item
            // back to the "nomal" state. With no match, FindVideoIndex gives -1, get(-1) throws,
            // and the catch swallows it.
            case R.id.del_localfile:
                try {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        btnPlayPause.setImageResource(R.drawable.gplaybtn);
                        play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                    }
                    int nPos = FindVideoIndex();
                    String strVideoPath = Constant.CarRecordContant.mVideoInfo.get(nPos).getstrLocalPath();
                    File fVideoPath = new File(strVideoPath);
                    if (fVideoPath.exists()) {
                        if (fVideoPath.delete()) {
                            Log.d("name", "删除成功");
                            Constant.CarRecordContant.mVideoInfo.get(nPos).setstate("nomal");
                        } else {
                            Log.d("name", "删除失败！");
                        }
                    }
                } catch (Exception e) {
                }

                break;
        }

    }

    public void playlocal() {
        try {

            if (videoView.isPlaying()) {
                videoView.pause();
            }
            if (videoView != null) {
                videoView.setVideoPath("file://" + strVideoUrl);
                videoView.start();
                Log.e(TAG, "播放本地视频 : " + strVideoUrl);
                if (strVideoUrl.contains("720p")) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SET_RESOLUTION;
                    msg.obj = 0;
                    handlerRecord.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SET_RESOLUTION;
                    msg.obj = 1;
                    handlerRecord.sendMessage(msg);
                }
            }
            // OPENING marks that a source is open, so the next press of play pauses rather than
            // reopening.
            bLive = false;
            nPlayState = OPENING;
            handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);
            handlerRecord.sendEmptyMessage(OPENING);
            btnPlayPause.setImageResource(R.drawable.video_pause);
            play_icon_big.setImageResource(R.drawable.video_pause_big);
        } catch (Exception e) {
            Log.e(TAG, "----" + e.toString());
        }

    }

    /**
     * Does what playlocal does, but for the recorder URL in strUrlPlay. It is skipped when that
     * URL is empty, and it also posts VideoDownloadStart on EventBus.
     */
    public void playsel() {
        try {
            if (!Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {

                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                if (videoView != null) {
                    int VideoIndex = FindVideoIndex();
                    Log.e(TAG, "播放在线流 : " + Constant.CarRecordContant.strUrlPlay);
                    videoView.setVideoPath(Constant.CarRecordContant.strUrlPlay);
                    videoView.start();
                    if (Constant.CarRecordContant.strUrlPlay.contains("720p")) {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_SET_RESOLUTION;
                        msg.obj = 0;
                        handlerRecord.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_SET_RESOLUTION;
                        msg.obj = 1;
                        handlerRecord.sendMessage(msg);
                    }
                }
                bLive = false;
                nPlayState = OPENING;
                EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
                handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);
                handlerRecord.sendEmptyMessage(OPENING);
                btnPlayPause.setImageResource(R.drawable.video_pause);
                play_icon_big.setImageResource(R.drawable.video_pause_big);
            }
        } catch (Exception e) {
            Log.e(TAG, "----" + e.toString());
        }

    }

    private void pathIsExist() {
        File file = new File(BitmapUtil.getSDPath() + "/vonic/capture/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(BitmapUtil.getSDPath() + "/vonic/video/");
        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    private static final int SURFACE_BEST_FIT = 0;
    /**
     * SURFACE_SIZE is the handlerRecord message that reruns changeSurfaceSize. The four fields
     * below are written only by setSurfaceSize.
     */
    private static final int SURFACE_SIZE = 3;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSarNum;
    private int mSarDen;

    /**
     * Re-sends the stored video size, which setSurfaceSize drops while either side is 0. It then
     * reapplies the locale through StringUtil when the language is Chinese.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
        if (SomeUtils.isZh(this)) {
            StringUtil.SetLanguageLocale(this);
        }
    }

    /**
     * Orders the window size so dw is the long side while isPortrait is false. A 1080 x 1920
     * window gives dw 1920 and dh 1080.
     */
    private void changeSurfaceSize() {

        // get screen size
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();

        boolean isPortrait = false;
        if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
            int d = dw;
            dw = dh;
            dh = d;
        }
    }

    /**
     * Gate for the clock runnable. It is set when playing starts and cleared on pause, on
     * completion and in onPause; run reschedules itself only while it is true.
     */
    private boolean startTime = false;
    /**
     * Runs on handlerRecord's thread every second while startTime holds. It reads position and
     * duration from the player and passes them to showVideoTime, which also moves the map marker.
     */
    private Runnable run = new Runnable() {
        int currentPosition;
        int duration;
        int buffer;

        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            // Integer division of position by duration gives a percentage from 0 to 100, e.g.
            // 30000 * 100 / 120000 = 25; 0 while the duration is unknown.
            int time = duration > 0 ? currentPosition * 100 / duration : 0;
            Log.d("zwh", "播放进度=" + currentPosition + "/" + duration + "---time=" + time);
            showVideoTime(currentPosition, duration);
            if (startTime) {
                handlerRecord.postDelayed(run, 1000);
            }
        }
    };
    /**
     * Main-thread handler for player and map work. The codes are 10 capture result, 3 surface
     * size, 4 and 5 time view, 6 spinner, 11 first frame, 12 track ready and 999 resolution label.
     * Each message, including code 0 from resumeListen, ends by refreshing the clock while the
     * video plays.
     */
    Handler handlerRecord = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    String path = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        Toast.makeText(IjkVideoLocalActivity.this, getResources().getString(R.string.operation_success) + "-" + path, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IjkVideoLocalActivity.this, R.string.jietushibai, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                case SHOW_TIME_VIEW:
                    ShowTimeView();
                    break;
                case HIDE_TIME_VIEW:
                    HideTimeView();
                    break;
                case OPENING:
                    ShowProgressView();
                    break;
                case 11:
                    // Track info and frame size are only logged.
                    if (videoView.getTrackInfo() != null && videoView.getTrackInfo().length > 0) {
                        for (ITrackInfo info : videoView.getTrackInfo()) {
                            Log.d("zwh", "---" + info.getInfoInline() + "----");
                        }
                    }
                    Log.d("zwh", videoView.getmMediaPlayer().getVideoHeight() + "x" + videoView.getmMediaPlayer().getVideoWidth());
                    tv_resolution.setVisibility(View.VISIBLE);
                    HideProgressView();
                    startTime = true;
                    // A delay of 0 runs the first clock update right away; after that it repeats
                    // every second.
                    handlerRecord.postDelayed(run, 0);
                    prethumbnail.setVisibility(View.GONE);
                    break;
                case MESSAGE_SET_RESOLUTION:
                    int msgState = (int) msg.obj;
                    tv_resolution.setText(msgState == 0 ? (getString(R.string.lowResolution)) : (getString(R.string.highResolution)));
                    tv_resolution.setVisibility(View.VISIBLE);
                    break;
                // Sent once by initGps after the track is built. The marker added here stays,
                // while zHandler replaces its own moving marker on every tick.
                case 12:
                    aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(currentlatLng, 15));
                    aMap.addMarker(markerOptions.position(currentlatLng));

                    try {
                        com.google.android.gms.maps.model.LatLng latLngEN = new com.google.android.gms.maps.model.LatLng(currentlatLng.latitude, currentlatLng.longitude);
                        gMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLngEN, 17));
                        gMap.addMarker(gmarkerOptions.position(latLngEN));
                    } catch (Exception e) {
                    }

                    // The answer arrives in onRegeocodeSearched and replaces the city text with a
                    // full address.
                    LatLonPoint latLonPoint = new LatLonPoint(currentlatLng.latitude, currentlatLng.longitude);
                    getAddress(latLonPoint);
                    break;
            }
            // Runs after every case. While a non-live source plays, the labels and bar follow the
            // player's current position.
            if (videoView != null && videoView.isPlaying() && !bLive) {
                if (videoView != null && videoView.isPlaying()) {
                    int time = videoView.getCurrentPosition();
                    int length = videoView.getDuration();
                    showVideoTime(time, length);
                }
            }
        }
    };

    /**
     * Destroys the map views first, resets the shared static play state and releases the player.
     * It then reapplies the locale and unregisters from EventBus; pending handlerRecord messages
     * and runnables are removed last.
     */
    @Override
    protected void onDestroy() {
        AMapView.onDestroy();
        GMapView.onDestroy();
        run = null;
        isRunRecording = false;
        nTimeCurrent = 0;
        isRunRecording = false;
        nPlayState = 0;
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.release(true);
        }
        StringUtil.SetLanguageLocale(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        handlerRecord.removeCallbacksAndMessages(null);
    }

    /**
     * Formats milliseconds as h:mm:ss when there is at least one hour and as m:ss otherwise, with
     * a leading minus for negative input. For example, 3725000 gives 1:02:05 and 65000 gives 1:05.
     * Locale.US keeps the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        DecimalFormat format = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        format.applyPattern("00");
        String time;
        // millis now holds whole hours, so this branch is taken from 3600000 ms upward.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":"
                    + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }

        return time;
    }

    @Override
    protected void onPause() {
        // Playback and map rendering stop when the screen leaves the foreground. pause() is called
        // even when the player is idle, and isRunRecording is cleared as well.
        try {
            if (videoView != null) {
                // Paused as the pause button does, so play resumes from here and the tick stops.
                if (videoView.isPlaying()) {
                    nPlayState = PAUSED;
                    startTime = false;
                }
                videoView.pause();
            }
            isRunRecording = false;
        } catch (Exception e) {

        }
        AMapView.onPause();
        GMapView.onPause();
        super.onPause();
    }


    /**
     * Both map views save their own state into the same bundle. A failure in either one is
     * ignored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            AMapView.onSaveInstanceState(outState);
            GMapView.onSaveInstanceState(outState);
        } catch (Exception e) {

        }
    }

    /**
     * Stores the video size and sample aspect, then asks handlerRecord to rerun changeSurfaceSize.
     * A zero width or height is ignored, so 0 x 720 keeps the old values.
     */
    public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {

        if (width * height == 0) {
            return;
        }
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
        handlerRecord.sendMessage(msg);


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Parses "persent:<percent>:<index>", so "persent:100:3" sets item 3 to 100 percent. At 100
     * the item is marked finished, unchecked and not running, and CuteList is scanned. When that
     * scan reports every cut piece done, CuteVideo and CombineVideo run.
     */
    public void ProEvent(BusEvent event) {
        try {
            String temp[] = event.getText().split(":");
            int nPencent = Integer.valueOf(temp[1]);
            int nItemIndex = Integer.valueOf(temp[2]);
            // An index past the end of the list is ignored. Text that does not parse throws and is
            // swallowed by the catch.
            if (nItemIndex < Constant.CarRecordContant.mVideoInfo.size()) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
                if (nPencent == 100) {
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setstate("finish");
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setCheckBox(false);
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;

                    boolean bCutedFileDownComplete = false;
                    // CuteList holds indices into mVideoInfo. The first running item, or the first
                    // local item whose size differs, stops the scan with false. Otherwise the flag
                    // is true if at least one local, full-size item is finished; items with no
                    // local copy leave it unchanged.
                    for (int i = 0; i < Constant.CarRecordContant.CuteList.size(); i++) {
                        int nIndex = Constant.CarRecordContant.CuteList.get(i);
                        if (Constant.CarRecordContant.mVideoInfo.get(nIndex).isRunning) {
                            bCutedFileDownComplete = false;
                            break;
                        }

                        if (Constant.CarRecordContant.mVideoInfo.get(nIndex).getbExistLocal()) {
                            if (Constant.CarRecordContant.mVideoInfo.get(nIndex).getSize() != Constant.CarRecordContant.mVideoInfo.get(nIndex).getlocalsize()) {
                                bCutedFileDownComplete = false;
                                break;
                            } else {
                                String state = Constant.CarRecordContant.mVideoInfo.get(nIndex).getstate();
                                if (state.equals("finish")) {
                                    bCutedFileDownComplete = true;
                                }
                            }
                        }
                    }
                    if (bCutedFileDownComplete) {
                        CuteVideo();
                        CombineVideo();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    void CuteVideo() {
    }

    void CombineVideo() {
    }

    /**
     * The back key closes the screen in either orientation and is consumed here. The on-screen
     * back buttons, in contrast, return to portrait first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            isRunRecording = false;
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Called every second from run and after each handlerRecord message while the video plays.
     * Each call also sends the position to zHandler so the marker follows the video.
     */
    private void showVideoTime(int time, int length) {
        Log.e(TAG, "--------t = " + String.valueOf(time) + ", l = " + String.valueOf(length));

        Message msg = Message.obtain();
        msg.what = MESSAGE_REFRESH_GAODE;
        msg.obj = time;
        zHandler.sendMessage(msg);

        // Normal case with a real position and length: the estimate counter is reset and the real
        // values are shown.
        if (!bLive && time > 0 && length > 0) {
            nTimeCurrent = 0;
            mTextTime.setText(millisToString(time));
            mTextTime.setVisibility(View.VISIBLE);
            mTotalTime.setText(millisToString(length));
            mTotalTime.setVisibility(View.VISIBLE);
            SetProgressBar(time, length);
            sBar.setVisibility(View.VISIBLE);

        } else if (!bLive && time <= 0 && length > 0) {
            // While the player reports no position yet, each call adds 500 ms. After ten calls
            // (5000) a clock starting at 0:00 appears, and the twelfth call shows 0:01.
            nTimeCurrent += 500;

            if (nTimeCurrent >= 5000) {
                int nTimeCurrent1 = nTimeCurrent - 5000;
                mTextTime.setText(millisToString(nTimeCurrent1));
                mTextTime.setVisibility(View.VISIBLE);
                mTotalTime.setText(millisToString(length));
                mTotalTime.setVisibility(View.VISIBLE);
                SetProgressBar(nTimeCurrent1, length);
                sBar.setVisibility(View.VISIBLE);
            }
        } else {
            // A live source or an unknown length resets the counter.
            nTimeCurrent = 0;
        }
    }

    /**
     * Scales pos into the bar range, so 30000 of 120000 ms on a bar of 100 gives 25. A zero length
     * or a missing player gives 0, and so does an IllegalStateException raised while scaling.
     */
    void SetProgressBar(int pos, int mMax) {
        if (videoView == null) {
            sBar.setProgress(0);
        } else {
            try {
                if (mMax == 0) {
                    sBar.setProgress(0);
                } else {
                    int sMax = sBar.getMax();
                    sBar.setProgress(pos * sMax / mMax);
                }
            } catch (IllegalStateException e) {
                sBar.setProgress(0);
            }

        }
    }


    /**
     * Message 0 matches no case in handlerRecord, so one second after resume only the handler's
     * common clock refresh runs. The buttons are reset to the play icon to match the pause done in
     * onPause.
     */
    void resumeListen() {
        try {

            if (videoView != null) {
                handlerRecord.sendEmptyMessageDelayed(0, 1000);
                ListenRecording();
            }
            if (btnPlayPause != null) {
                btnPlayPause.setImageResource(R.drawable.gplaybtn);
                play_icon_big.setImageResource(R.drawable.gplaybtn_big);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * resumeListen runs before super.onResume, and the map views resume after it.
     */
    @Override
    protected void onResume() {
        resumeListen();
        super.onResume();
        AMapView.onResume();
        GMapView.onResume();
    }


    /**
     * Switches between a portrait layout, with the map and toolbars, and a fullscreen landscape
     * layout with large overlay buttons. It acts only when the requested orientation is exactly
     * portrait or landscape; any other value, UNSPECIFIED included, leaves the screen unchanged.
     */
    public void ChangeOrientation() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                textframe.setVisibility(View.VISIBLE);
                mLayout.setVisibility(View.VISIBLE);
                mainlv.setVisibility(View.VISIBLE);
                rescan.setVisibility(View.VISIBLE);
                tohertooly.setVisibility(View.VISIBLE);
                play_icon_big.setVisibility(View.GONE);
                btnPlayPause.setVisibility(View.VISIBLE);
                snapShotBig.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                mainlv2.setVisibility(View.GONE);
                container_map.setVisibility(View.VISIBLE);
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Landscape hides the map panel. Button labels show only in Chinese, and local
                // files get share while recorder videos get download.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mainlv.setVisibility(View.GONE);
                mainlv2.setVisibility(View.VISIBLE);
                mLayout.setVisibility(View.GONE);
                rescan.setVisibility(View.INVISIBLE);
                tohertooly.setVisibility(View.GONE);
                play_icon_big.setVisibility(View.VISIBLE);
                btnPlayPause.setVisibility(View.GONE);
                snapShotBig.setVisibility(View.VISIBLE);
                if (!SomeUtils.isZh(this)) {
                    captureText.setVisibility(View.GONE);
                } else {
                    captureText.setVisibility(View.VISIBLE);
                }

                container_map.setVisibility(View.GONE);

                if (type == -1) {
                    shareBtn.setVisibility(View.VISIBLE);
                    if (!SomeUtils.isZh(this)) {
                        shareText.setVisibility(View.GONE);
                    } else {
                        shareText.setVisibility(View.VISIBLE);
                    }
                } else {
                    downloadBtn.setVisibility(View.VISIBLE);
                    if (!SomeUtils.isZh(this)) {
                        downloadText.setVisibility(View.GONE);
                    } else {
                        downloadText.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    int FindVideoIndex() {
        // -1 is also returned when the list or strUrlPlay is null, because the exception is
        // swallowed. The first matching item wins.
        int nIndex = -1;
        try {
            for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                // Matches the current URL against either the local path or the file name. With no
                // match the result is -1.
                if (Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo.get(i).getstrLocalPath()) ||
                        Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo.get(i).getfilename())) {
                    nIndex = i;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return nIndex;
    }


    /**
     * Posts VideoDownloadStart, then starts the item's own download unless it is already running.
     * A bad index is swallowed.
     */
    void DownLoadVideo2(final int i) {
        try {
            int nItemIndex = i;
            EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
            if (!Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).DownloadFile(this, nItemIndex);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks the item at index i to pause its download. -1 or any other bad index throws, and the
     * exception is ignored.
     */
    public void PauseDown(int i) {
        int nItemIndex = i;
        try {
            Constant.CarRecordContant.mVideoInfo.get(nItemIndex).PauseDown(nItemIndex);
        } catch (Exception e) {

        }

    }


    /**
     * With no list yet, an empty one is created and nothing is posted. Otherwise every item is
     * marked as not running and PauseDownAll is posted on EventBus.
     */
    public void PauseDownAll() {
        try {


            if (Constant.CarRecordContant.mVideoInfo == null) {
                Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                Constant.CarRecordContant.mVideoInfo.clear();
            } else {
                for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                    Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                }
                EventBus.getDefault().post(new BusEvent("PauseDownAll"));
            }
        } catch (Exception e) {

        }

    }

    /**
     * Asks before playing while a download runs. Cancel only closes the dialog. OK does what the
     * play button does when no download runs: with bPause true it pauses the downloads and resumes
     * the paused player; with false it pauses all downloads and opens the stream.
     */
    void NoticePlay(final boolean bPause) {
        final ErrorDialog errorDialog = new ErrorDialog(IjkVideoLocalActivity.this, getString(R.string.notice_down_play), 1);
        errorDialog.show();
        errorDialog.getBtn_1().setText(getString(R.string.Cancel));
        errorDialog.getBtn_2().setText(getString(R.string.ok));
        errorDialog.getBtn_2().setTextColor(getResources().getColor(R.color.frameActivityBlack));
        errorDialog.setBtn1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setBtn2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bPause) {
                    PauseDown(FindVideoIndex());
                    PauseDownAll();
                    videoView.start();
                    startTime = true;
                    handlerRecord.postDelayed(run, 1000);
                    nPlayState = OPENING;
                    btnPlayPause.setImageResource(R.drawable.video_pause);
                } else {
                    PauseDownAll();
                    playsel();
                }
            }
        });
    }

    /**
     * In landscape this toggles the overlay controls, with the shown state of mainlv2 deciding the
     * direction. In portrait a tap does nothing.
     */
    public void oneClick() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mainlv2.isShown()) {
                mainlv2.setVisibility(View.GONE);
                snapShotBig.setVisibility(View.GONE);
                textframe.setVisibility(View.GONE);
                play_icon_big.setVisibility(View.GONE);
                if (type == -1) {
                    shareBtn.setVisibility(View.GONE);
                } else {
                    downloadBtn.setVisibility(View.GONE);
                }
            } else {
                mainlv2.setVisibility(View.VISIBLE);
                snapShotBig.setVisibility(View.VISIBLE);
                play_icon_big.setVisibility(View.VISIBLE);
                textframe.setVisibility(View.VISIBLE);
                if (type == -1) {
                    shareBtn.setVisibility(View.VISIBLE);
                } else {
                    downloadBtn.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    /**
     * Tells single taps from double taps by the time between presses. The first press toggles the
     * overlay at once; a second press within 300 ms rotates the screen, and a slower one toggles
     * again. A double tap therefore both toggles the overlay and rotates. Returning true for every
     * event keeps the view's own touch handling, and so its click listener, from running.
     */
    class onDoubleClick implements View.OnTouchListener {

        int count = 0;
        //第一次点击 和 第二次点击 的时间
        int firClick = 0;
        int secClick = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (count == 1) {
                        firClick = (int) System.currentTimeMillis();
                        oneClick();
                    } else if (count == 2) {
                        secClick = (int) System.currentTimeMillis();
                        if (secClick - firClick < 300) {
                            ChangeOrientation();
                        } else {
                            oneClick();
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

    /**
     * Only a success code with a formatted address updates address and the location label. Any
     * other result leaves the city text set by initGps.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result,
                                    int rCode) {
        Log.d("zwh", "这里来了吗地图的" + rCode);
        //1000 为高德接口的成功码
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {

                address = result.getRegeocodeAddress().getFormatAddress();
                tv_location.setText(address);

            }
        }
    }

    /**
     * For forward geocode answers the first address found fills the same label.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        Log.d("zwh", "这里来了吗地图的--------" + rCode);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null &&
                    result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);

                this.address = address.getFormatAddress();
                tv_location.setText(this.address);

            }
        }
    }

    /**
     * 高德地图的逆地理编码查询
     *
     * @param latLonPoint 要查询的坐标
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // 200 is the search radius in metres. AMAP states that the point is in AMap coordinates,
        // which is what initGps produced. The answer comes back asynchronously.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * OfflineMapManager is built with a download listener. This one ignores every callback; here
     * the manager is used only to read city states.
     */
    private class MOfflineMapListener implements OfflineMapManager.OfflineMapDownloadListener {
        /**
         * 下载过程中调用的方法
         */
        @Override
        public void onDownload(int status, final int completeCode, String downName) {
        }

        /**
         * 检查更新的方法
         */
        @Override
        public void onCheckUpdate(boolean arg0, String arg1) {
        }


        /**
         * 删除离线地图回调
         */
        @Override
        public void onRemove(boolean arg0, String arg1, String arg2) {
        }
    }

}
