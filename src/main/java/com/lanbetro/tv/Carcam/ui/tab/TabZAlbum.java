/*
 * Shows the images, associated videos and exception videos copied from a connected camera, and the
 * camera's online video list, in one list that a popup menu switches between. Each local mode
 * serves its cached list if it has one; otherwise it scans its folder on an io thread, adds
 * unknown files to the database through AlbumMatchingDataHelper, reads and sorts the records back,
 * and passes them to PreProcessBeforeSetAdapter, which groups them into days and hands list, day
 * map and day count to the adapter. Pull-to-refresh fetches the camera's JSON file lists over
 * HTTP, drops entries already recorded, and starts download threads; their progress and results
 * come back as EventBus events handled on the main thread. Worker code reports back by posting
 * CustomHandler messages or through Rx observers on the main thread. Multi-select state lives in
 * selection sets on VLCApplication, which the delete, download and pause actions read and clear.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.vonic.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareImagejson;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.tab.adapter.AdapterNewMedia;
import com.lanbetro.tv.Carcam.ui.tab.thread.thread_only_common_video;
import com.lanbetro.tv.Carcam.ui.tab.thread.thread_only_image;
import com.lanbetro.tv.Carcam.ui.tab.thread.thread_only_video;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Of the XRefreshView callbacks only onRefresh does work; onLoadMore, onRelease and onHeaderMove
 * are left empty, so only the pull-down gesture reaches this fragment.
 */
public class TabZAlbum extends Fragment implements View.OnClickListener, XRefreshView.XRefreshViewListener {

    private final String TAG = "TabZAlbum";
    /**
     * These mode ids (1 to 4) are internal to this fragment. The adapter uses its own codes for
     * the same kinds: 100 images, 101 associated videos, 102 exception videos and 103 online
     * videos, as the switches in PreProcessBeforeSetAdapter and the handler's online case show.
     */
    private final int MEDIA_IMAGE = 1;
    private final int MEDIA_VEDIO = 2;
    private final int MEDIA_EXCEPTION = 3;
    private final int MEDIA_ONLINE_VIDEO = 4;
    /**
     * Only UpdatePopupwindowTextViewStatus assigns this. The event callbacks compare against it to
     * decide whether a result that arrives later still belongs to the mode on screen.
     */
    private int MEDIA_MODE = MEDIA_IMAGE;
    /**
     * Message ids for CustomHandler. The nested class declares its own copies, so a value changed
     * here must also change there or the message falls through its switch. Of the search ids, only
     * MESSAGE_SEARCH_IMAGES is posted in this class, from onCreateView.
     */
    private final int MESSAGE_SEARCH_IMAGES = 5;
    private final int MESSAGE_SEARCH_VIDEO = 6;
    private final int MESSAGE_SEARCH_EXCEPTION = 7;
    private final int MESSAGE_SEARCH_ONLINE_VIDEO = 8;
    private final int MESSAGE_REFRESH_IMAGE_ADAPTER = 10;
    private final int MESSAGE_STOP_REFRESH = 11;
    private final int MESSAGE_BLANK_TIP = 12;
    private final int MESSAGE_UNBLANK_TIP = 13;
    private final int MESSAGE_HIDE_PB = 14;
    private final int MESSAGE_SHOW_PB = 15;
    private final int MESSAGE_REFRESH_ONLINE_ADAPTER = 16;
    private final int MESSAGE_CLEAR_MULTIMLODE = 17;
    private XRefreshView swip;
    private ListView lv;
    private TextView tv_change_mode;
    private PopupWindow popupWindow;

    /**
     * Filled in a fixed order in initPopupWindow and used only to recolour the entries, so the
     * selected one is orange and the others white.
     */
    private TextView[] popupTextViews;
    private TextView tv_indicator;
    private AdapterNewMedia adapter;

    private ProgressBar pb_loading_iamge;

    //多选删除
    private boolean multi_mode = false;
    private LinearLayout LL_Title;
    private LinearLayout share_delete;
    private TextView tv_already_choose;
    /**
     * Created in onCreate on the main thread, so every message it handles runs on the main thread.
     * It must exist before onCreateView posts the first search.
     */
    private CustomHandler handler;
    private LinearLayout no_media_container;
    private Button btn_del;
    /**
     * The field has the same name as its type. Where both could apply, Java picks the variable, so
     * the calls written as TCPService.getmTCPCommService() in this class go through this field. It
     * is also the connection object passed to bindService and unbindService.
     */
    private TCPService TCPService;
    //操作数据库
    private AlbumMatchingDataHelper amdh;
    //本地数据
    private List<MachineBitmap> LocalImageList;
    private List<MachineBitmap> LocalVideoList;
    private List<MachineBitmap> LocalExceptionList;
    /**
     * Written by ProcessOnlineVideoJson and read by the handler's MESSAGE_REFRESH_ONLINE_ADAPTER
     * case, which puts it into the adapter.
     */
    private List<MachineBitmap> OnlineVideoList;
    //公共数据
    private Map<Integer, Integer> PublicImageDayMap = new HashMap<>();
    private Map<Integer, Integer> PublicVideoDayMap = new HashMap<>();
    private Map<Integer, Integer> PublicExceptionDayMap = new HashMap<>();

    private int PublicImageDaySum = 0;
    private int PublicVideoDaySum = 0;
    private int PublicExceptionDaySum = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CustomHandler(new WeakReference<>(this));
        adapter = new AdapterNewMedia(getActivity().getApplicationContext());
        amdh = new AlbumMatchingDataHelper(getActivity().getApplicationContext());
        //注册eventbus
        EventBus.getDefault().register(this);

        GobindService();
    }

    /**
     * Binds TCPCommService with BIND_AUTO_CREATE. The TCPService connection later supplies
     * getmTCPCommService for deleting files on the camera. Any exception is only logged, so the
     * fragment still works without the binding.
     */
    private void GobindService() {
        try {
            TCPService = new TCPService();
            getActivity().bindService(new Intent(getActivity(), TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds each view and listener, starts the selected-count label at 0 and builds the popup.
        // The first images load is posted as a message rather than called directly, so it runs
        // from the queue after this method has returned.
        View v = inflater.inflate(R.layout.tab_album, container, false);
        share_delete = (LinearLayout) v.findViewById(R.id.share_delete);
        tv_already_choose = (TextView) v.findViewById(R.id.tv_already_choose);
        tv_already_choose.setText(String.format(getString(R.string.alreadyChooes1), 0));
        tv_already_choose.setOnClickListener(this);
        btn_del = (Button) v.findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);
        pb_loading_iamge = (ProgressBar) v.findViewById(R.id.pb_loading_iamge);
        no_media_container = (LinearLayout) v.findViewById(R.id.no_media_container);
        swip = (XRefreshView) v.findViewById(R.id.swip);
        swip.setXRefreshViewListener(this);
        lv = (ListView) v.findViewById(R.id.lv);
        lv.setAdapter(adapter);
        tv_indicator = (TextView) v.findViewById(R.id.tv_indicator);
        LL_Title = (LinearLayout) v.findViewById(R.id.LL_Title);
        LL_Title.setOnClickListener(this);

        // Tapping this area switches multi-select on and off, as handled in onClick.
        RelativeLayout share_container = (RelativeLayout) v.findViewById(R.id.share_container);
        share_container.setOnClickListener(this);
        tv_change_mode = (TextView) v.findViewById(R.id.tv_change_mode);
        //popupwindow
        initPopupWindow();

        //本地图片媒体数据
        handler.sendEmptyMessage(MESSAGE_SEARCH_IMAGES);
        return v;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus from delivering further events to this fragment. The
        // service is unbound only if the connection object was created.
        super.onDestroy();
        //解注册eventbus
        EventBus.getDefault().unregister(this);
        if (TCPService != null) getActivity().unbindService(TCPService);
    }

    //初始化popupwindow
    protected void initPopupWindow() {
        // The fourth constructor argument makes the popup focusable. The menu is built again each
        // time the view is created.
        View view = View.inflate(getActivity(), R.layout.popupwindow_album, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView pop_local_images = (TextView) view.findViewById(R.id.pop_local_images);
        TextView pop_local_vedio = (TextView) view.findViewById(R.id.pop_local_vedio);
        TextView pop_exception_vedio = (TextView) view.findViewById(R.id.pop_exception_vedio);
        TextView pop_online_vedio = (TextView) view.findViewById(R.id.pop_online_vedio);

        popupTextViews = new TextView[]{pop_local_images, pop_local_vedio, pop_exception_vedio, pop_online_vedio};
        // Besides highlighting the images entry, this sets MEDIA_MODE to MEDIA_IMAGE and the title
        // text, which matches the images load that onCreateView posts. tv_indicator is already
        // bound at this point, so the mode assignment is not skipped.
        UpdatePopupwindowTextViewStatus(R.id.pop_local_images);
        // 设置按钮的点击事件
        pop_local_images.setOnClickListener(this);
        pop_local_vedio.setOnClickListener(this);
        pop_exception_vedio.setOnClickListener(this);
        pop_online_vedio.setOnClickListener(this);
        popupWindow.setTouchable(true);
        // Gives the popup a transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
    }

    @Override
    public void onClick(View v) {

        // A single click listener serves the title, the multi-select toggle, the four menu
        // entries, the count label and the delete button.
        switch (v.getId()) {
            case R.id.LL_Title:
                // The menu opens below the title bar only if it is not already showing.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(LL_Title, 0, 0);
                }
                break;
            case R.id.share_container:

                // Toggles multi-select. The button text, the adapter's checkbox mode and the
                // visibility of the bottom bar all follow the new value.
                multi_mode = !multi_mode;
                tv_change_mode.setText(multi_mode ? getString(R.string.cancel) : getString(R.string.choose));
                adapter.setMulti_Select(multi_mode);
                adapter.notifyDataSetChanged();
                if (multi_mode)
                    share_delete.setVisibility(View.VISIBLE);
                else
                    share_delete.setVisibility(View.GONE);

                if (!multi_mode) {
                    // Leaving multi-select empties the selection sets kept in VLCApplication, so
                    // stale choices do not carry over into the next selection.
                    VLCApplication.getInstrance().ClearMediaSelectedSet();
                }
                break;
            case R.id.pop_local_images:
                // Choosing the mode already shown does nothing. Otherwise the code resets the
                // bottom bar, queues the exit from multi-select, shows the list with the loading
                // spinner, and switches MEDIA_MODE before it starts loading. The mode comes first
                // so that any event handled after this already sees the new mode.
                if (MEDIA_MODE != MEDIA_IMAGE) {
                    ShareDeleteStatusCommon();
                    handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);
                    adapter.setMulti_Select(false);
                    lv.setVisibility(View.VISIBLE);
                    ShowLoadingUISwitchingMediaType();
                    UpdatePopupwindowTextViewStatus(v.getId());
                    ClosePopupWindow();
                    SearchLocalImages();
                }
                break;
            case R.id.pop_local_vedio:
                if (MEDIA_MODE != MEDIA_VEDIO) {
                    ShareDeleteStatusCommon();
                    handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);
                    adapter.setMulti_Select(false);
                    lv.setVisibility(View.VISIBLE);
                    ShowLoadingUISwitchingMediaType();
                    UpdatePopupwindowTextViewStatus(v.getId());
                    ClosePopupWindow();
                    SearchLocalVideo();
                }
                break;
            case R.id.pop_exception_vedio:
                if (MEDIA_MODE != MEDIA_EXCEPTION) {
                    ShareDeleteStatusCommon();
                    handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);

                    adapter.setMulti_Select(false);
                    lv.setVisibility(View.VISIBLE);
                    ShowLoadingUISwitchingMediaType();
                    UpdatePopupwindowTextViewStatus(v.getId());
                    ClosePopupWindow();
                    SearchLocalException();
                }
                break;

            case R.id.pop_online_vedio:
                if (MEDIA_MODE != MEDIA_ONLINE_VIDEO) {
                    // Online mode needs a camera connection. Without one, a toast is shown and the
                    // mode, menu and list stay as they are.
                    if (!Constant.CarRecordContant.bConnected) {
                        ToastUtil.getShortToast(getActivity().getApplicationContext(), R.string.please_connect_machine);
                    } else {
                        // In online mode the count label becomes a pause button and the delete
                        // button becomes a download button. The list is hidden until
                        // ProcessOnlineVideoJson posts MESSAGE_UNBLANK_TIP.
                        ShareDeleteStatusOnlineVideo();
                        handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);
                        lv.setVisibility(View.GONE);
                        ShowLoadingUISwitchingMediaType();
                        UpdatePopupwindowTextViewStatus(v.getId());
                        ClosePopupWindow();
                        SearchOnlineVideo();
                    }
                }
                break;

            case R.id.tv_already_choose:
                // The count label only acts in online mode, and only while a common-video download
                // is running. It then posts the stop event and leaves multi-select. In the local
                // modes a tap on the label does nothing.
                if (MEDIA_MODE == MEDIA_ONLINE_VIDEO) {
                    Log.e(TAG, "发送消息停止下载");
                    if (VLCApplication.CommonVideoDownloading) {
                        EventBus.getDefault().post(new RxBusEvent("info_image_stop_syncing"));
                        multi_mode = false;
                        adapter.setMulti_Select(multi_mode);
                        adapter.notifyDataSetChanged();
                        VLCApplication.getInstrance().ClearMediaSelectedSet();
                        tv_change_mode.setText(multi_mode ? getString(R.string.cancel) : getString(R.string.choose));
                        share_delete.setVisibility(View.GONE);

                    }


                }
                break;

            case R.id.btn_del:
                Log.e(TAG, "删除多媒体 或者 下载循环视频");
                // The same button deletes in the local modes and starts the online download in
                // online mode. The selection set is not cleared here, because DeleteMedia copies
                // it on a background thread. It is cleared later when onNext queues
                // MESSAGE_CLEAR_MULTIMLODE.
                if (MEDIA_MODE != MEDIA_ONLINE_VIDEO)
                    DeleteMedia();
                else {
                    DownloadOnlineVideo();//开始下载
                }
                multi_mode = false;
                adapter.setMulti_Select(multi_mode);
                adapter.notifyDataSetChanged();
                tv_change_mode.setText(multi_mode ? getString(R.string.cancel) : getString(R.string.choose));
                share_delete.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * At most one common-video download thread is started from here. The flag blocks a second one,
     * and the "CommonVideoAllComplete" event sets it back to false.
     */
    private void DownloadOnlineVideo() {
        Log.e(TAG, "触发下载循环视频 : " + VLCApplication.CommonVideoDownloading);
        if (!VLCApplication.CommonVideoDownloading) {
            new thread_only_common_video(getActivity().getApplicationContext(), amdh).start();
        }
    }

    //将状态设置成 无选择的模式
    private void ShareDeleteStatusCommon() {
        // Restores the local-mode bottom bar: a count of 0 and the delete label.
        tv_already_choose.setText(String.format(getString(R.string.alreadyChooes1), 0));
        btn_del.setText(getString(R.string.delete));//设置删除
    }

    //将状态设置成 在线循环视频的的模式
    private void ShareDeleteStatusOnlineVideo() {
        tv_already_choose.setText(getString(R.string.pause));
        btn_del.setText(getString(R.string.download));//设置 下载
    }

    /**
     * The three branches differ only in which selection set they read, which database delete they
     * call, and which cache and adapter code (100, 101, 102) they refresh. Online mode has no
     * branch, because btn_del never calls this method in that mode.
     */
    private void DeleteMedia() {

        Log.e(TAG, "DeleteMedia");

        switch (MEDIA_MODE) {

            case MEDIA_IMAGE://删除图片
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // The selected items are copied first and handed to onNext, which removes
                        // them from the cached list on the main thread and redraws it before the
                        // slower database, file and media store deletes run.
                        List<MachineBitmap> temp = new ArrayList<>();

                        for (MachineBitmap item : VLCApplication.getInstrance().getImageSelectedSet()) {
                            temp.add(item);
                        }
                        subscriber.onNext(temp);
                        for (MachineBitmap item : temp) {
                            String path = item.getFilePath();
                            // For each item, the database record goes first, then the file, then
                            // the media store entry.
                            amdh.deleteImageBean(path);
                            SomeUtils.deleteFile(path);
                            SomeUtils.ContentDeleteImage(path, getActivity());
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // Runs on the main thread with the copied list. It queues the exit
                                // from multi-select and removes the deleted items from the cache;
                                // removeAll matches them by equals. It then regroups the remaining
                                // items into days, so a day left empty disappears.
                                handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);
                                LocalImageList.removeAll((List<?>) o);
                                PreProcessBeforeSetAdapter(LocalImageList, 100);
                            }
                        });
                break;
            case MEDIA_VEDIO://删除关联视频

                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {

                        // The same pattern as the image branch, using the local-video selection
                        // set and deleteGestureVideo.
                        List<MachineBitmap> temp = new ArrayList<>();

                        for (MachineBitmap item : VLCApplication.getInstrance().getLocalVideoSelectedSet()) {
                            temp.add(item);
                        }
                        subscriber.onNext(temp);
                        for (MachineBitmap item : temp) {
                            String path = item.getFilePath();
                            amdh.deleteGestureVideo(path);
                            SomeUtils.deleteFile(path);

                            SomeUtils.ContentDeleteImage(path, getActivity());
                        }

                    }

                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);
                                // If this leaves no full day, PreProcessBeforeSetAdapter sets
                                // LocalVideoList to null and shows the blank tip.
                                LocalVideoList.removeAll((List<?>) o);
                                PreProcessBeforeSetAdapter(LocalVideoList, 101);
                            }
                        });
                break;
            case MEDIA_EXCEPTION:
                //删除异常视频
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {

                        List<MachineBitmap> temp = new ArrayList<>();

                        // The same pattern again, using the exception selection set and
                        // deleteAlermVideo.
                        for (MachineBitmap item : VLCApplication.getInstrance().getExceptionVideoSelectedSet()) {
                            temp.add(item);
                        }
                        subscriber.onNext(temp);
                        for (MachineBitmap item : temp) {
                            String path = item.getFilePath();
                            amdh.deleteAlermVideo(path);
                            SomeUtils.deleteFile(path);
                            SomeUtils.ContentDeleteImage(path, getActivity());
                        }

                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);
                                LocalExceptionList.removeAll((List<?>) o);
                                PreProcessBeforeSetAdapter(LocalExceptionList, 102);
                            }
                        });
                break;

        }
    }

    //切换到哪种状态的多媒体的时候 显示界面上的loading进度
    private void ShowLoadingUISwitchingMediaType() {
        // Shows the spinner and redraws with a day count of 0, so the list carries no day count
        // until the new load sets one.
        handler.sendEmptyMessage(MESSAGE_SHOW_PB);
        adapter.setDaySum(0);
        adapter.notifyDataSetChanged();
    }

    //关闭popupwindow
    private void ClosePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    //当popwindow的子item切换的时候 重新设置一下index 还有title
    private void UpdatePopupwindowTextViewStatus(int viewID) {
        // The mode only changes when tv_indicator is bound. With no popup entries built, the
        // method does nothing at all.
        if (popupTextViews != null) {

            for (TextView item : popupTextViews) {
                // Highlights the entry whose id matches and paints every other entry white.
                item.setTextColor(item.getId() == viewID ? getResources().getColor(R.color.lightOrange) : Color.WHITE);
            }

            if (tv_indicator != null) {
                switch (viewID) {
                    case R.id.pop_local_images:
                        tv_indicator.setText(getString(R.string.localImage));
                        MEDIA_MODE = MEDIA_IMAGE;
                        break;
                    case R.id.pop_local_vedio:
                        tv_indicator.setText(getString(R.string.localVedio));
                        MEDIA_MODE = MEDIA_VEDIO;
                        break;
                    case R.id.pop_exception_vedio:
                        tv_indicator.setText(getString(R.string.exceptionVedio));
                        MEDIA_MODE = MEDIA_EXCEPTION;
                        break;
                    case R.id.pop_online_vedio:
                        tv_indicator.setText(getString(R.string.onlineVedio));
                        MEDIA_MODE = MEDIA_ONLINE_VIDEO;
                        break;

                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without a connection the pull is cancelled at once. While a common-video download runs,
        // no new download is dispatched.
        Log.e(TAG, "onRefresh");
        if (!Constant.CarRecordContant.bConnected) {
            swip.stopRefresh();
            return;
        }

        if (!VLCApplication.CommonVideoDownloading) {
            DispatchDownloadMedia(MEDIA_MODE);
        }

    }


    @Override
    public void onLoadMore(boolean isSlience) {

    }

    @Override
    public void onRelease(float direction) {

    }

    @Override
    public void onHeaderMove(double offset, int offsetY) {

    }

    /**
     * One method handles every event tag. Tags are compared without regard to case, and EventBus
     * delivers to onEventMainThread on the main thread.
     */
    public void onEventMainThread(RxBusEvent event) {

        if (event.getTag().equalsIgnoreCase("info_downloading_image_progress_updated")) {

            // Hides the default hint bar and shows "sync index/sum" with a percentage.
            swip.ZSetHideHintBar(true);
            swip.ZSetHintTextViewVisibility(false);
            String hint = getString(R.string.sync) + "  " + event.getIndex() + "/" + event.getSum();
            swip.zUpdateHint(hint);
            // The values are taken as float before dividing so the percentage is not truncated to 0
            // by integer division. Example: 3 of 12 gives 25.
            float index = event.getIndex();
            float sum = event.getSum();
            float progress = index / sum * 100;
            swip.ZUpdateProgress((int) progress);

        } else if (event.getTag().equalsIgnoreCase("info_image_downloaded")) {//下载图片完毕
            // Stops the pull-down and redraws only if images are on screen. The new list itself
            // arrives through "info_downloading_refresh_adapter", which replaces LocalImageList,
            // so SearchLocalImages then serves that cache.
            swip.stopRefresh();
            if (MEDIA_MODE == MEDIA_IMAGE)
                SearchLocalImages();
        } else if (event.getTag().equalsIgnoreCase("info_downloading_seekbar_progress")) {
            swip.ZUpdateProgress(event.getProgressDownloading());
        } else if (event.getTag().equalsIgnoreCase("UpdateSelectedItem")) {

            // Shows the selection count for the current local mode. In online mode index stays 0.
            int index = 0;
            switch (MEDIA_MODE) {
                case MEDIA_IMAGE:
                    index = VLCApplication.getInstrance().GetNumberSelectedImage();
                    break;
                case MEDIA_VEDIO:
                    index = VLCApplication.getInstrance().GetNumberSelectedLocalVideo();
                    break;
                case MEDIA_EXCEPTION:
                    index = VLCApplication.getInstrance().GetNumberExceptionSelectedVideo();
                    break;
            }
            tv_already_choose.setText(String.format(getString(R.string.alreadyChooes1), index));
        } else if (event.getTag().equalsIgnoreCase("info_downloading_refresh_adapter")) {

            // The event is used only when it carries a list, a day map and a non-zero day sum. It
            // replaces the image cache, redraws when images are on screen, and then asks the
            // camera to delete the raw file, passing 0 as the second argument where the video path
            // passes 1. Failures of that delete are only logged.
            if (event.getList() != null && event.getImageDayMap() != null && event.getImageDaySum() != 0) {
                LocalImageList = event.getList();
                PublicImageDaySum = event.getImageDaySum();
                PublicImageDayMap = event.getImageDayMap();

                if (MEDIA_MODE == MEDIA_IMAGE)
                    SearchLocalImages();

                //删除机器中sd卡中的文件
                try {
                    if (TCPService != null) {
                        TCPService.getmTCPCommService().DeleteCarcamMediaFile(event.getRawFileName(), 0, null);
                    }


                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

            }
        }else if (event.getTag().equalsIgnoreCase("CommonVideoAllComplete")) {
            Log.e(TAG, "CommonVideoAllComplete");
            // Clearing the flag lets onRefresh, DownloadOnlineVideo and
            // "CommonVideoJumpToDownloadSection" start a new download.
            VLCApplication.CommonVideoDownloading = false;

            //刷新一次界面
            adapter.notifyDataSetChanged();
        } else if (event.getTag().equalsIgnoreCase("CommonVideoDownloadUpdate")) {

            //更新界面
            Observable.create(new Observable.OnSubscribe<Boolean>() {

                        @Override
                        public void call(Subscriber<? super Boolean> subscriber)
                        {

                            try {
                                String name = event.getRawFileName();
                                if ((TCPService != null) && event.isAlertVideo() && (name != null))
                                    TCPService.getmTCPCommService().DeleteCarcamMediaFile(name, 1, null);

                        } catch(Exception e){
                            Log.e(TAG, e.toString());
                        }

                            // MEDIA_MODE is read here on the worker thread and checked again in
                            // onNext, so a mode switch in between leaves the screen alone.
                            boolean exceptionMode = false;

                            if (MEDIA_MODE == MEDIA_EXCEPTION) {
                                exceptionMode = true;
                            }

                        List<MachineBitmap> list;
                        if (exceptionMode)
                            list = amdh.extractExceptionDataFromDatabase();
                        else
                            list = amdh.extractGestureDataFromDatabase();

                        // Passing onError(null) ends the stream. The onError below is empty, so an
                        // empty database leaves the current view unchanged.
                        if (list == null || list.size() == 0) {
                            subscriber.onError(null);
                            return;
                        }

                        SomeUtils.sequenceMediaList(list, getActivity());

                        int DaySum = 0;
                        Map<Integer, Integer> DayMap = new HashMap<>();
                        DayMap.clear();

                        // The same day grouping as in PreProcessBeforeSetAdapter. For example,
                        // separators at 0, 3 and 4 in a list of 6 give DayMap {0:0, 1:4} and
                        // DaySum 2.
                        for (int i = 0; i < list.size(); i++) {
                            MachineBitmap item = list.get(i);
                            if (item.isIfDataSepater()) {

                                //在前一个已经添加过的基础上 diff == 1
                                if (DayMap.get(DaySum - 1) != null && i - DayMap.get(DaySum - 1) == 1) {
                                    DayMap.put(DaySum - 1, i);
                                }
                                //在前一个已经添加过的基础上 差大于1
                                else {
                                    DayMap.put(DaySum, i);
                                    DaySum++;
                                }
                            }
                        }
                        // Only a single-day result is checked for a separator in the last
                        // position. For example, size 4 with the only separator at index 3 drops
                        // DaySum to 0 and the update is abandoned.
                        if (DaySum == 1) {
                            int index = DayMap.get(0);
                            if ((list.size() == index + 1))
                                DaySum--;
                        }

                        if (DaySum <= 0) {
                            subscriber.onError(null);
                            return;
                        }

                        if (exceptionMode) {
                            PublicExceptionDaySum = DaySum;
                            PublicExceptionDayMap = DayMap;
                            LocalExceptionList = list;
                        } else {
                            PublicVideoDaySum = DaySum;
                            PublicVideoDayMap = DayMap;
                            LocalVideoList = list;
                        }

                        subscriber.onNext(exceptionMode);
                    }
                }
            )

                    .subscribeOn(Schedulers.io()).

                    observeOn(AndroidSchedulers.mainThread()).

                    subscribe(new Subscriber<Boolean> () {

                        @Override
                        public void onCompleted () {

                        }

                        @Override
                        public void onError (Throwable throwable){

                        }

                        @Override
                        public void onNext (Boolean exceptionMode){

                        // Redraws only if the same mode is still on screen. Otherwise the
                        // refreshed cache waits for the next SearchLocal call.
                        if (exceptionMode) {
                            if (PublicExceptionDaySum > 0 && MEDIA_MODE == MEDIA_EXCEPTION) {
                                Log.e(TAG, "下载异常视频更新界面");
                                adapter.setMediaType(102);
                                adapter.setDayMap(PublicExceptionDayMap);
                                adapter.setDaySum(PublicExceptionDaySum);
                                adapter.setList(LocalExceptionList);
                                handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE_ADAPTER);
                                handler.sendEmptyMessage(MESSAGE_UNBLANK_TIP);
                            }
                        } else {
                            if (PublicVideoDaySum > 0 && MEDIA_MODE == MEDIA_VEDIO) {
                                Log.e(TAG, "下载关联视频更新界面");

                                adapter.setMediaType(101);
                                adapter.setDayMap(PublicVideoDayMap);
                                adapter.setDaySum(PublicVideoDaySum);
                                adapter.setList(LocalVideoList);
                                handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE_ADAPTER);
                                handler.sendEmptyMessage(MESSAGE_UNBLANK_TIP);
                            }
                        }
                    }
                }

                    );

        } else if (event.getTag().equalsIgnoreCase("")) {
            // Updates the download progress of one file in the online list. It acts only while
            // online mode is shown and the adapter holds the online list (code 103).
            if (MEDIA_MODE == MEDIA_ONLINE_VIDEO && adapter.getMediaType() == 103) {
                Log.e(TAG, "更新循环视频的下载progress");
                adapter.setCommonDownloadingFilePath(event.getCommonVideoFilePath());
                adapter.setCommonDownloadingProgress(event.getProgressDownloading());
                adapter.notifyDataSetChanged();
            }
        } else if (event.getTag().equalsIgnoreCase("CommonVideoJumpToDownloadSection")) {
            Log.e(TAG, "CommonVideoJumpToDownloadSection");
            // Uses the same one-thread guard as DownloadOnlineVideo.
            if (!VLCApplication.CommonVideoDownloading) {
                new thread_only_common_video(getActivity().getApplicationContext(), amdh).start();
            } else {
                Log.e(TAG, "后台已经有一个线程，不允许开新的");
            }
        }


    }

    //决定触发哪一个下载机制

    private void DispatchDownloadMedia(int media_mode) {
        // For online mode a refresh fetches the list again rather than downloading anything.
        switch (media_mode) {
            case MEDIA_IMAGE:
                DownloadImage();
                break;
            case MEDIA_VEDIO:
                DownloadVideo(false);
                break;
            case MEDIA_EXCEPTION:
                DownloadVideo(true);
                break;
            case MEDIA_ONLINE_VIDEO:
                SearchOnlineVideo();
                break;
        }
    }

    //直接开启子线程下载关联视频 和 异常视频
    private void DownloadVideo(boolean isException) {

        // Both associated and exception videos come from this one list request; ProcessVideoJson
        // splits them. On failure the pull-down is stopped.
        String url = "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist";
        KJHttp kjh = new KJHttp();
        kjh.cleanCache();
        kjh.get(url, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG, "视频json" + t);
                ProcessVideoJson(t, isException);

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Log.e(TAG, strMsg);
                handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);

            }
        });
    }

    /**
     * Parses the video list on an io thread and keeps the entries of the requested kind that the
     * database does not yet have. A non-empty result starts thread_only_video; an empty one stops
     * the refresh through onCompleted.
     */
    private void ProcessVideoJson(String json, boolean isException) {
        Observable.create(new Observable.OnSubscribe<List<NewFirmwareMp4json>>() {
            @Override
            public void call(Subscriber<? super List<NewFirmwareMp4json>> subscriber) {
                JSONObject father;
                String titlefolder;
                String mp4folder;
                JSONArray mp4data;
                try {
                    father = new JSONObject(json);
                    titlefolder = father.getString("titlefolder");
                    mp4folder = father.getString("mp4folder");
                    mp4data = father.getJSONArray("mp4data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "视频json解析失败");
                    // The parse-error and empty-list exits stop the refresh directly and emit
                    // neither onNext nor onCompleted.
                    handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);
                    return;
                }
                if (mp4data.length() == 0) {
                    handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);//停止刷新
                    return;
                }

                List<NewFirmwareMp4json> list = new ArrayList<>();

                for (int i = 0; i < mp4data.length(); i++) {
                    JSONObject item;
                    String filename;
                    String title;
                    // An entry without "trigger" still counts, as a non-exception video. An entry
                    // without "filename" or "title" is skipped.
                    String trigger = null;
                    try {
                        item = mp4data.getJSONObject(i);
                        filename = item.getString("filename");
                        title = item.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    try {
                        trigger = item.getString("trigger");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    NewFirmwareMp4json bean = new NewFirmwareMp4json();

                    bean.setMp4folder(mp4folder);
                    bean.setFilename(filename);
                    bean.setTitlefolder(titlefolder);
                    bean.setRelatedImageName(title);
                    if (trigger != null) {
                        // Any trigger string that contains "A", such as "GA", marks the video as
                        // an exception video.
                        bean.setException(trigger.contains("A"));
                    } else {
                        bean.setException(false);
                    }

                    // Each entry is kept only if its kind matches the requested one and the
                    // database has no video with that file name, so files already downloaded are
                    // fetched again only after their record is removed.
                    if (isException) {//如果 找的是异常视频 plus 这个视频没有存在数据库里的话
                        if (bean.isException() && !amdh.ifMp4ExistInDataBaseByName(bean.getFilename()))
                            list.add(bean);
                    }
                    //如果 找的是关联视频 plus 这个视频也不存在数据库里
                    else {
                        if (!bean.isException() && !amdh.ifMp4ExistInDataBaseByName(bean.getFilename()))
                            list.add(bean);
                    }
                }

                if (list.size() == 0) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onNext(list);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NewFirmwareMp4json>>() {
                    @Override
                    public void onCompleted() {
                        handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(List<NewFirmwareMp4json> list) {
                        // From here the download thread does the work. Its progress and results
                        // come back as the EventBus events handled above.
                        new thread_only_video(list, isException, amdh).start();
                    }


                });

    }


    //下载图片
    private void DownloadImage() {
        String url = "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmimagelist";
        KJHttp kjh = new KJHttp();
        kjh.cleanCache();
        kjh.get(url, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG, "图片json : " + t);
                ProcessImageJson(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Log.e(TAG, "图片json 失败 : " + strMsg);
                handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);
            }
        });
    }

    /**
     * A null parse result ends the refresh. Otherwise the images whose file name already has a
     * record are dropped, and only the rest go to thread_only_image.
     */
    private void ProcessImageJson(String json) {
        List<NewFirmwareImagejson> imageList = JsonUtils.parseNewFirmwareImageJson(json);


        if (imageList == null) {
            Log.e(TAG, "图片解析错误");
            swip.stopRefresh();
            return;
        } else {

            List<NewFirmwareImagejson> filtedImageList = new ArrayList<>();

            for (int i = 0; i < imageList.size(); i++) {
                NewFirmwareImagejson bean = imageList.get(i);
                if (!amdh.ImageExistOnRecord(bean.getFileName())) {
                    filtedImageList.add(bean);
                }
            }

            if (filtedImageList.size() == 0) {
                handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);
            } else {
                //开始下载
                new thread_only_image(filtedImageList, amdh, getActivity()).start();
            }

        }
    }

    //在线视频
    public void SearchOnlineVideo() {
        Log.e(TAG, "SearchOnlineVideo");

        // Without network or camera connection, only the pull-down is stopped; no blank tip is
        // shown.
        if (!NetUtil.hasNet(getActivity().getApplicationContext()) || !Constant.CarRecordContant.bConnected) {
            handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);
            return;
        }

        // A new online list starts with an empty online selection.
        VLCApplication.getInstrance().getOnlineVideoSelectedSet().clear();

        // The Observable only wraps the HTTP call and never emits onNext. A success updates the
        // screen through handler messages inside ProcessOnlineVideoJson. An HTTP failure or a
        // parse exception reaches onError, which stops the refresh and shows the blank tip.
        Observable
                .create(new Observable.OnSubscribe<List<MachineBitmap>>() {

                    @Override
                    public void call(final Subscriber<? super List<MachineBitmap>> subscriber) {
                        String target = "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist";
                        KJHttp kjh = new KJHttp();
                        kjh.cleanCache();
                        kjh.get(target, new HttpCallBack() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                try {
                                    ProcessOnlineVideoJson(t);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                subscriber.onError(new Exception(strMsg));
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<List<MachineBitmap>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);
                        //显示无记录
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_BLANK_TIP;
                        // The obj here is MEDIA_ONLINE_VIDEO (4), not an adapter code. The handler
                        // casts it to Integer but does not act on the value.
                        msg.obj = MEDIA_ONLINE_VIDEO;
                        handler.sendMessage(msg);

                    }

                    @Override
                    public void onNext(List<MachineBitmap> machineBitmaps) {

                    }
                });

    }

    private void ProcessOnlineVideoJson(String json) throws Exception {
        JSONObject father = new JSONObject(json);

        String mp4folder = father.getString("mp4folder");
        String titlefolder = father.getString("titlefolder");
        JSONArray mp4data = father.getJSONArray("mp4data");

        List<MachineBitmap> list = new ArrayList<>();

        for (int i = 0; i < mp4data.length(); i++) {
            JSONObject item = mp4data.getJSONObject(i);
            String filename = item.getString("filename");
            String title = item.getString("title");

            MachineBitmap bean = new MachineBitmap();
            bean.setFilePath("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename);
            bean.setFileName(filename);
            bean.setIfMp4(true);
            bean.setRelatedPath("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title);
            list.add(bean);

        }
        // The list is published first and the four messages follow in order, so the adapter
        // already has the list before the spinner hides and the list becomes visible.
        OnlineVideoList = list;
        handler.sendEmptyMessage(MESSAGE_REFRESH_ONLINE_ADAPTER);//设置adapter
        handler.sendEmptyMessage(MESSAGE_STOP_REFRESH);
        handler.sendEmptyMessage(MESSAGE_HIDE_PB);
        handler.sendEmptyMessage(MESSAGE_UNBLANK_TIP);
    }


    //异常视频从磁盘读 加数据库匹配下
    public void SearchLocalException() {
        // A non-empty cache is shown directly, without a disk scan. To see new files the cache
        // must be null or empty, which happens when PreProcessBeforeSetAdapter finds no full day.
        Log.e(TAG, "SearchLocalException");
        if (LocalExceptionList != null && LocalExceptionList.size() > 0) {
            adapter.setMediaType(102);
            adapter.setDayMap(PublicExceptionDayMap);
            adapter.setDaySum(PublicExceptionDaySum);
            adapter.setList(LocalExceptionList);
            handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE_ADAPTER);
            handler.sendEmptyMessage(MESSAGE_UNBLANK_TIP);
            return;
        }

        Observable
                .create(new Observable.OnSubscribe<List<MachineBitmap>>() {

                    @Override
                    public void call(final Subscriber<? super List<MachineBitmap>> subscriber) {
                        // The thumbnail path is this directory followed by a name derived from the
                        // mp4 path.
                        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
                        File newWarrningFile = new File(Constant.z_constant.Mp4_New_Exception_path);
                        if (!newWarrningFile.exists()) {
                            subscriber.onCompleted();
                            return;
                        }

                        //初始化
                        File[] files
                                = newWarrningFile.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                // The suffix check is case-sensitive, so only names ending in
                                // upper-case ".MP4" are picked up.
                                return filename.endsWith(".MP4");
                            }
                        });
                        if (files == null) {
                            subscriber.onCompleted();
                            return;
                        }
                        for (File f : files) {
                            // Files without a record are inserted with their thumbnail path and a
                            // date parsed from the file name. The list shown always comes from the
                            // database afterwards, so records whose files are gone stay listed.
                            if (!amdh.ExceptionVideosExistOnDatabase(f.getAbsolutePath())) {
                                amdh.insertOneException(f.getAbsolutePath()
                                        , thumbNailPath
                                                + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath())
                                        , StringUtil.getDateFromMp4Path(f.getName()));
                            }
                        }

                        List<MachineBitmap> list = amdh.extractExceptionDataFromDatabase();

                        if (list != null && list.size() > 0) {
                            //排序
                            SomeUtils.sequenceMediaList(list, getActivity());
                            subscriber.onNext(list);
                        } else {
                            subscriber.onCompleted();
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MachineBitmap>>() {

                    @Override
                    public void onCompleted() {
                        // A missing folder, an unreadable folder or an empty database all end here
                        // with the blank tip for code 102.
                        Log.e(TAG, "no Exception found");

                        Message msg = Message.obtain();
                        msg.what = MESSAGE_BLANK_TIP;
                        msg.obj = 102;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(List<MachineBitmap> machineBitmaps) {
                        PreProcessBeforeSetAdapter(machineBitmaps, 102);
                    }
                });
    }

    //本地关联视频
    public void SearchLocalVideo() {
        // Mirrors SearchLocalException for associated videos, using the gesture database calls and
        // code 101.
        Log.e(TAG, "SearchLocalVideo");
        //有缓存取缓存
        if (LocalVideoList != null && LocalVideoList.size() > 0) {
            adapter.setMediaType(101);
            adapter.setDayMap(PublicVideoDayMap);
            adapter.setDaySum(PublicVideoDaySum);
            adapter.setList(LocalVideoList);
            handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE_ADAPTER);
            handler.sendEmptyMessage(MESSAGE_UNBLANK_TIP);
            return;
        }

        Observable
                .create(new Observable.OnSubscribe<List<MachineBitmap>>() {

                    @Override
                    public void call(final Subscriber<? super List<MachineBitmap>> subscriber) {
                        String thumbNailPath = Constant.SDPath.PATH_VIDEO_THUMBNAILS;
                        File root = new File(Constant.z_constant.Mp4_New_Gesture_path);
                        // Without the folder there is nothing to show: the blank tip.
                        if (!root.exists()) {
                            subscriber.onCompleted();
                            return;
                        }

                        File[] files
                                = root.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.endsWith(".MP4");
                            }
                        });
                        // listFiles returns null when the path is not a readable directory; that
                        // case shows the blank tip.
                        if (files == null)
                            subscriber.onCompleted();
                        else {
                            for (File f : files) {
                                if (!amdh.GestureVideosExistOnDatabase(f.getAbsolutePath())) {
                                    amdh.insertOneGesture(f.getAbsolutePath()
                                            , thumbNailPath
                                                    + StringUtil.getFileNameFromMp4FilePath(f.getAbsolutePath())
                                            , StringUtil.getDateFromMp4Path(f.getName()));
                                }
                            }

                            List<MachineBitmap> list = amdh.extractGestureDataFromDatabase();

                            if (list != null && list.size() > 0) {
                                //排序
                                SomeUtils.sequenceMediaList(list, getActivity());
                                subscriber.onNext(list);
                            } else {
                                subscriber.onCompleted();
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MachineBitmap>>() {

                    @Override
                    public void onCompleted() {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_BLANK_TIP;
                        msg.obj = 101;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(List<MachineBitmap> o) {
                        PreProcessBeforeSetAdapter(o, 101);
                    }
                });
    }

    //不用根据dayindex 就从数据库里读 加上对比文件即可
    public void SearchLocalImages() {
        // A missing image folder needs no exists check here: listFiles then returns null and the
        // blank tip is shown. An empty folder also shows the blank tip, without reading the
        // database.
        Log.e(TAG, "SearchLocalImages");
        //有缓存取缓存
        if (LocalImageList != null && LocalImageList.size() > 0) {
            adapter.setMediaType(100);
            adapter.setDayMap(PublicImageDayMap);
            adapter.setDaySum(PublicImageDaySum);
            adapter.setList(LocalImageList);
            handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE_ADAPTER);
            handler.sendEmptyMessage(MESSAGE_UNBLANK_TIP);
            return;
        }

        Observable
                .create(new Observable.OnSubscribe<List<MachineBitmap>>() {

                    @Override
                    public void call(final Subscriber<? super List<MachineBitmap>> subscriber) {

                        File file = new File(Constant.z_constant.Image_New_sd_path);
                        File[] files
                                = file.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                // Only names ending in upper-case ".JPG" count as images.
                                return filename.endsWith(".JPG");
                            }
                        });
                        if (files == null || files.length == 0) {
                            subscriber.onCompleted();
                        } else {
                            for (File item : files) {
                                if (!amdh.ImageExistOnDatabase(item.getAbsolutePath())) {
                                    // Each new image is recorded with the date parsed from its
                                    // file name.
                                    amdh.insertOneImage(item.getAbsolutePath(), StringUtil.getDateFromImagePath(item.getName()));
                                }
                            }

                            List<MachineBitmap> list = amdh.extractImageDataFromDatabase();
                            if (list.size() > 0) {
                                //排序
                                SomeUtils.sequenceMediaList(list, getActivity());
                                subscriber.onNext(list);

                            } else {
                                subscriber.onCompleted();
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MachineBitmap>>() {

                    @Override
                    public void onCompleted() {

                        Message msg = Message.obtain();
                        msg.what = MESSAGE_BLANK_TIP;
                        msg.obj = 100;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(List<MachineBitmap> o) {
                        // Leaves multi-select before the new list is set, so old checkmarks do not
                        // apply to the new items.
                        handler.sendEmptyMessage(MESSAGE_CLEAR_MULTIMLODE);

                        PreProcessBeforeSetAdapter(o, 100);
                    }
                });
    }


    //做一些前置动作 以及 加载图片的时候图标显示进度条
    public void PreProcessBeforeSetAdapter(final List<MachineBitmap> mediaList, final int media_type) {
        // Sends MESSAGE_UNBLANK_TIP before the day count is known. If no full day is found, the
        // MESSAGE_BLANK_TIP sent afterwards is handled later, so the blank tip wins.
        if (mediaList == null || mediaList.size() == 0) {
            Log.e(TAG, "PreProcessBeforeSetAdapter : is NULL !!");
            Message msg = Message.obtain();
            msg.what = MESSAGE_BLANK_TIP;
            msg.obj = media_type;
            handler.sendMessage(msg);
        } else {
            Log.e(TAG, "PreProcessBeforeSetAdapter : " + mediaList.size());
            handler.sendEmptyMessage(MESSAGE_UNBLANK_TIP);


            // Consecutive separators collapse into one day that keeps the last one's index. For
            // example, separators at 0, 1 and 5 give DayMap {0:1, 1:5}: i=1 is one past 0 and
            // overwrites day 0, while i=5 opens day 1.
            int DaySum = 0;
            Map<Integer, Integer> DayMap = new HashMap<>();
            DayMap.clear();

            for (int i = 0; i < mediaList.size(); i++) {
                MachineBitmap item = mediaList.get(i);
                if (item.isIfDataSepater()) {

                    //在前一个已经添加过的基础上 diff == 1
                    if (DayMap.get(DaySum - 1) != null && i - DayMap.get(DaySum - 1) == 1) {
                        DayMap.put(DaySum - 1, i);
                    }
                    //在前一个已经添加过的基础上 差大于1
                    else {
                        DayMap.put(DaySum, i);
                        DaySum++;
                    }
                }
            }
            // The last day, when its separator is the last element, has no items after it, so it is
            // not counted. Example: size 3 with the only separator at index 2 drops DaySum to 0.
            if (DaySum > 0) {
                int index = DayMap.get(DaySum - 1);
                if ((mediaList.size() == index + 1))
                    DaySum--;
            }


            // With no full day the cache for that kind is dropped, so the next SearchLocal call
            // scans the disk and database again instead of serving an empty list.
            if (DaySum == 0) {

                switch (media_type) {
                    case 100:
                        LocalImageList = null;
                        break;
                    case 101:
                        LocalVideoList = null;
                        break;
                    case 102:
                        LocalExceptionList = null;
                        break;
                }
                Message msg = Message.obtain();
                msg.what = MESSAGE_BLANK_TIP;
                msg.obj = media_type;
                handler.sendMessage(msg);
            } else {
                switch (media_type) {
                    case 100:
                        LocalImageList = mediaList;
                        PublicImageDayMap = DayMap;
                        PublicImageDaySum = DaySum;
                        break;
                    case 101:
                        LocalVideoList = mediaList;
                        PublicVideoDayMap = DayMap;
                        PublicVideoDaySum = DaySum;
                        break;
                    case 102:
                        LocalExceptionList = mediaList;
                        PublicExceptionDayMap = DayMap;
                        PublicExceptionDaySum = DaySum;
                        break;
                }

                // The adapter gets type, day map, list and day sum before the queued refresh
                // redraws it.
                adapter.setMediaType(media_type);
                adapter.setDayMap(DayMap);
                adapter.setList(mediaList);
                adapter.setDaySum(DaySum);
                handler.sendEmptyMessage(MESSAGE_REFRESH_IMAGE_ADAPTER);
            }
        }
    }

    /**
     * 返回键: 关闭媒体类型菜单或退出多选时返回 true
     */
    public boolean onBackPressed() {
        // The menu is closed before multi-select is left, so one back press undoes one thing.
        // false lets the caller handle the press itself.
        if (popupWindow != null && popupWindow.isShowing()) {
            ClosePopupWindow();
            return true;
        }
        if (multi_mode) {
            ClearMultiMode();
            return true;
        }
        return false;
    }

    public void NotifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called directly on back press and through MESSAGE_CLEAR_MULTIMLODE. It also empties every
     * VLCApplication selection set and hides the bottom bar.
     */
    private void ClearMultiMode() {
        multi_mode = false;
        adapter.setMulti_Select(multi_mode);
        adapter.notifyDataSetChanged();
        VLCApplication.getInstrance().ClearMediaSelectedSet();
        tv_change_mode.setText(getString(R.string.choose));
        share_delete.setVisibility(View.GONE);
    }


    //内部动态Handler类
    static class CustomHandler extends Handler {

        /**
         * The constructor reads the WeakReference once and keeps the fragment in this ordinary
         * field. handleMessage tests this field for null before each dispatch.
         */
        private TabZAlbum album;
        /**
         * These must keep the same values as the fragment's MESSAGE_ constants, because senders
         * use the fragment's fields.
         */
        private final int MESSAGE_SEARCH_IMAGES = 5;
        private final int MESSAGE_SEARCH_VIDEO = 6;
        private final int MESSAGE_SEARCH_EXCEPTION = 7;
        private final int MESSAGE_SEARCH_ONLINE_VIDEO = 8;
        private final int MESSAGE_REFRESH_IMAGE_ADAPTER = 10;
        private final int MESSAGE_STOP_REFRESH = 11;
        private final int MESSAGE_BLANK_TIP = 12;
        private final int MESSAGE_UNBLANK_TIP = 13;
        private final int MESSAGE_HIDE_PB = 14;
        private final int MESSAGE_SHOW_PB = 15;
        private final int MESSAGE_REFRESH_ONLINE_ADAPTER = 16;
        private final int MESSAGE_CLEAR_MULTIMLODE = 17;

        public CustomHandler(WeakReference<TabZAlbum> tabZAlbum) {
            album = tabZAlbum.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case touches the fragment's views. The handler was created on the main thread,
            // so these cases run there even when a worker thread sent the message.
            super.handleMessage(msg);
            if (album != null) {
                switch (msg.what) {
                    case MESSAGE_SEARCH_IMAGES:
                        album.SearchLocalImages();
                        break;
                    case MESSAGE_SEARCH_VIDEO:
                        album.SearchLocalVideo();
                        break;
                    case MESSAGE_SEARCH_EXCEPTION:
                        album.SearchLocalException();
                        break;
                    case MESSAGE_REFRESH_IMAGE_ADAPTER:
                        album.NotifyAdapter();
                        // Redrawing the adapter also ends the loading spinner that
                        // ShowLoadingUISwitchingMediaType started.
                        album.pb_loading_iamge.setVisibility(View.GONE);
                        break;

                    case MESSAGE_STOP_REFRESH:
                        album.swip.stopRefresh();
                        break;
                    case MESSAGE_BLANK_TIP: {

                        // The list is made INVISIBLE rather than GONE, and the empty-media
                        // container takes its place. Every sender in the fragment sets obj to an
                        // int, so the Integer cast holds, though only the default case exists.
                        album.pb_loading_iamge.setVisibility(View.GONE);
                        album.lv.setVisibility(View.INVISIBLE);
                        album.no_media_container.setVisibility(View.VISIBLE);

                        switch ((Integer) msg.obj) {
                            default:
                                break;
                        }

                        break;
                    }
                    case MESSAGE_UNBLANK_TIP:
                        album.lv.setVisibility(View.VISIBLE);
                        album.no_media_container.setVisibility(View.GONE);
                        break;

                    case MESSAGE_HIDE_PB:
                        album.pb_loading_iamge.setVisibility(View.GONE);
                        break;
                    case MESSAGE_SHOW_PB:
                        album.pb_loading_iamge.setVisibility(View.VISIBLE);
                        break;
                    // The online list is shown as one block: adapter code 103 and a day count of
                    // 1, with no day map set.
                    case MESSAGE_REFRESH_ONLINE_ADAPTER:
                        album.pb_loading_iamge.setVisibility(View.GONE);
                        album.adapter.setList(album.OnlineVideoList);
                        album.adapter.setMediaType(103);
                        album.adapter.setDaySum(1);
                        album.adapter.notifyDataSetChanged();
                        break;
                    case MESSAGE_CLEAR_MULTIMLODE:
                        album.ClearMultiMode();
                        break;
                }
            }

        }
    }
}
