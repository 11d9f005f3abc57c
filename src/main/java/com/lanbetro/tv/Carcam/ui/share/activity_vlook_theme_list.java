/*
 * Shows a paged list of shared posts for one type, taken from the "name" and "type" intent extras,
 * with pull-to-refresh and pull-up load-more. Network responses are cached in preferences, then
 * parsed inside a Runnable posted to the handler, and the parsed list comes back in a bundled
 * handler message. The handler either replaces the list (refresh, message 0) or appends to it
 * (load-more, message 3). The page field holds the next page to request: a refresh fetches page 1
 * and sets it to 2, and each successful load-more increments it. Tapping a row opens a detail or
 * preview screen chosen by the post's type.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_gif_preview;
import com.lanbetro.tv.Carcam.ui.preview.activity_video_preview;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeSquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class activity_vlook_theme_list extends BaseActivity {
    private ListView listView;
    private TypeSquareAdapter adapter;
    private String name;
    private TextView title;
    @BindView(id = R.id.squareRefreshView)
    private XRefreshView xRefreshView;
    /**
     * Defaults to -1 when the extra is absent; it goes into both cache keys and every list
     * request.
     */
    private int type;
    @BindView(id = R.id.noDataLy)
    private FrameLayout noDataLayout;

    /**
     * Row count before a load-more append, used to scroll to the first new row.
     */
    int selecIndex;
    /**
     * Stays 1 until a refresh succeeds, so a load-more before that asks for page 1 again.
     */
    private int page = 1;
    private PreferencesUtil preferencesUtil;

    /**
     * Shows the no-data layout when the list is null or empty; called after a refresh result and
     * after a no-network message.
     */
    private void checkNull() {
        if (squareEntities != null && squareEntities.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_theme_list);
    }
    private List<SquareEntity> squareEntities = new ArrayList<SquareEntity>();
    @Override
    public void initData() {
        super.initData();
        name = getIntent().getStringExtra("name");
        type = getIntent().getIntExtra("type", -1);
        preferencesUtil= new PreferencesUtil(this);
        title = (TextView) findViewById(R.id.titleTv);
        if (name != null) {
            title.setText(name);
        }
        listView =(ListView)findViewById(R.id.squareList);
        // OTHER_LIST already holds -1 here, because field initializers run when the activity is
        // constructed, before initData.
        adapter = new TypeSquareAdapter(this, squareEntities,OTHER_LIST);
        listView.setAdapter(adapter);
        xRefreshView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows open only under the same network condition used for requests; otherwise a
                // no-internet toast appears.
                if(NetUtil.hasNet(activity_vlook_theme_list.this)&&!Constant.CarRecordContant.bConnected){
                    // position indexes squareEntities directly, since this list has no header row.
                    SquareEntity item =squareEntities.get(position);
                    if(item!=null){
                        Intent intent =new Intent();
                        Bundle bundle= new Bundle();
                        // The row is copied into a Data bean for the gif and video previews, which
                        // receive it as the "item" extra.
                        com.lanbetro.tv.Carcam.common.bean.Data videoitem= new  Data();
                        videoitem.setUrl(item.getUrl());
                        videoitem.setDesc(item.getDesc());
                        videoitem.setDate(item.getTime());
                        videoitem.setUser(item.getUsername());
                        videoitem.setName(item.getName());
                        videoitem.setIcon(item.getUsericon());
                        videoitem.setType(item.getType());
                        bundle.putSerializable("item",videoitem);
                        intent.putExtras(bundle);
                        // Image posts go to activity_vlook_detail with the whole SquareEntity
                        // under "object", and the Data bean is unused on that path. A type other
                        // than image, gif or video does nothing.
                        if (item.getType().equalsIgnoreCase("image")) {
                            Bundle b = new Bundle();
                            b.putSerializable("object", squareEntities.get(position));
                            showActivity(activity_vlook_theme_list.this, activity_vlook_detail.class, b);
                        }else if(item.getType().equalsIgnoreCase("gif")){
                            intent.setClass(activity_vlook_theme_list.this, activity_gif_preview.class);
                            startActivity(intent);
                        }else if(item.getType().equalsIgnoreCase("video")){
                            intent.setClass(activity_vlook_theme_list.this, activity_video_preview.class);
                            startActivity(intent);
                        }
                    }
                }else {
                    String strNo = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getApplicationContext(), strNo, Toast.LENGTH_SHORT).show();
                }
            }
        });

        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // User-driven calls pass only=false, so the parsed result reaches the list 2000 ms
                // after the response.
                getTypeData(1, 1, false);
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                // Asks for the current page value; the counter advances only when that response
                // arrives with a body.
                getTypeData(2, page, false);
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

        // The cached first page for this type (key "GetShareTypeWithId5" for type 5) is shown at
        // once, and a fresh page-1 request follows in both branches without the delay.
        String json=preferencesUtil.getString("GetShareTypeWithId"+type,null);
        if(json!=null){
            refreshData(json, 1, true);
            getTypeData(1, 1, true);
        }else{
            getTypeData(1, 1, true);
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Refresh result: a non-null list replaces squareEntities entirely, while a
                    // missing list keeps the current rows. Either way the adapter is given the
                    // field and checkNull updates the empty view.
                    xRefreshView.stopRefresh();
                    xRefreshView.setPullLoadEnable(true);//上拉加载
                    Bundle b = msg.getData();
                    if (b != null) {
                        List<SquareEntity> tempSList = (List<SquareEntity>) b.getSerializable("tempSList");
                        if(tempSList!=null){
                            squareEntities = tempSList;
                        }
                    }

                    adapter.setSquareEntities(squareEntities);
                    adapter.notifyDataSetChanged();
                    checkNull();
                    break;
                // Refresh ended without data (null response, null body or failure), so the rows
                // stay as they are.
                case 1:
                    xRefreshView.stopRefresh();
                    break;
                case 2:
                    String strNo = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(activity_vlook_theme_list.this, strNo, Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    // No-network can come from a refresh or a load-more, so both indicators are
                    // stopped.
                    xRefreshView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                    checkNull();
                    break;
                case 3:
                    xRefreshView.stopLoadMore();
                    // Taken before appending: with 20 rows and a new page of 10, selection moves
                    // to index 20, the first new row. When the list was empty, no scroll happens.
                    selecIndex=squareEntities.size();
                    Bundle bb = msg.getData();
                    if (bb != null) {
                        List<SquareEntity> tempSList = (List<SquareEntity>) bb.getSerializable("tempSList");
                        if(tempSList!=null && tempSList.size()>0){
                            xRefreshView.setPullLoadEnable(true);//上拉加载
                            squareEntities.addAll(tempSList);
                        }else{
                            // An empty or missing page counts as the end, so pull-up loading is
                            // off until the next refresh result turns it back on.
                            xRefreshView.setPullLoadEnable(false);//上拉加载
                        }
                    }
                    if(selecIndex-1>=0){
                        listView.setSelection(selecIndex);
                    }
                    adapter.notifyDataSetChanged();

                    break;
                case 4:
                    // Load-more ended without data; page was not advanced, so the next pull-up
                    // retries the same page.
                    xRefreshView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private int OTHER_LIST=-1;
    /**
     * refreshType picks the message kind (1 is refresh and sends 0, 2 is load more and sends 3).
     * When only is false the result is held back by 2000 ms.
     */
    private void refreshData(final String json,final int refreshType, final boolean only){
        // Parsing runs in a Runnable posted to the handler, so it executes on the handler's looper
        // after any messages already queued.
        handler.post(new Runnable() {

            @Override
            public void run() {
                SquareListResult result=null;
               List<SquareEntity> tempSquareEntitys=new ArrayList<SquareEntity>();
                if(json!=null) {
                    result = JSON.parseObject(json,SquareListResult.class);
                }
                if(result!=null&&result.getData()!=null){
                    if(refreshType==1){//刷新
                        // For a refresh the list is taken even when null or empty: null keeps the
                        // old rows in message 0, and an empty list clears them. For load-more only
                        // a non-empty list is kept; otherwise the empty default list is sent.
                        tempSquareEntitys = result.getData().list;
                    }else if(result.getData().list!=null && result.getData().list.size()>0){//加载更多
                        tempSquareEntitys =result.getData().list;
                    }

                }
                Bundle b = new Bundle();
                b.putSerializable("tempSList", (Serializable) tempSquareEntitys);
                Message message = new Message();
                // A refreshType other than 1 or 2 leaves what at its default of 0, so it is
                // handled as a refresh.
                if(refreshType==2){
                    message.what = 3;
                }else if(refreshType==1){
                    message.what = 0;
                }
                message.setData(b);

                if(only){
                    handler.sendMessage(message);
                }else{
                    handler.sendMessageDelayed(message,2000);
                }

            }
        });


    }
    /*
     * 1: 刷新 2: 加载更多 tempPage 刷新或者加载更多请求的页码
     * */
    private void getTypeData(final int refreshType, final int tempPage,final boolean only) {
        // Same gate as the click handler; when it fails, message 2 ends both indicators and shows
        // the toast.
        if (NetUtil.hasNet(getApplicationContext())&&!Constant.CarRecordContant.bConnected) {
            Log.d("zwh", "page=" + tempPage);
            ApiUtils.GetSquareListWithType(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Every failure path sends message 4 for load-more and 1 for refresh, so the
                    // matching indicator is stopped.
                    if (responseInfo == null) {
                        if (refreshType == 2) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        String json = responseInfo.result;
                        Log.d("zwh", "请求成功" + json);
                        if (json == null) {
                            if (refreshType == 2) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            // A load-more page is cached under a key that joins page and type, so
                            // page 2 of type 3 gives "GetShareTypeWithId2_3".
                            if (refreshType == 2) {

                                preferencesUtil.setString("GetShareTypeWithId" +page+"_"+type, json);
                                // page advances before parsing, even when the response turns out
                                // to hold no rows.
                                page++;
                            } else {
                                preferencesUtil.setString("GetShareTypeWithId" + type, json);
                                // A refresh resets paging so the next load-more requests page 2.
                                page = 2;
                            }
                            refreshData(json,refreshType,only);
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d("zwh", "请求失败");
                    if (refreshType == 2) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }, tempPage,type);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

}
