/*
 * Lets the user pick a share type from a list and hands the choice back over EventBus. On start,
 * any JSON cached in preferences under "GetShareType" is shown at once, and a network fetch
 * follows. A successful fetch rebuilds the list and overwrites the cache. Each parsed result gets
 * a fixed header entry inserted at index 0, so list positions line up with squareTypes. UI work
 * goes through the handler: message 0 redraws the list, 1 ends the pull-to-refresh, and 2 shows
 * the no-network toast and ends it.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_vlook_select extends BaseActivity implements XRefreshView.XRefreshViewListener{
    @BindView(id = R.id.listview)
    ListView listview;
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.squareRefreshView)
    XRefreshView xRefreshView;

    PreferencesUtil preferencesUtil = null;
    private TypeAdapter adapter;
    /**
     * Replaced wholesale by refreshData with the parsed list. The click listener reads this field,
     * so it has to be the same list the adapter was last given.
     */
    private List<SquareType> squareTypes;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_select);
    }

    @Override
    public void initData() {
        super.initData();
        titleTv.setText(getString(R.string.sel_activity));
        squareTypes = new ArrayList<>();
        preferencesUtil=new PreferencesUtil(this);
        xRefreshView.setXRefreshViewListener(this);
        adapter = new TypeAdapter(this, squareTypes);

        listview.setAdapter(adapter);
        // Cached JSON is drawn first so the list is not empty while the request is in flight; the
        // fetch runs in both branches.
        String json = getTypeCache();
        if (json != null) {
            refreshData(json);
            getTypeData();
        } else {
            getTypeData();
        }


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first row is the fixed "activity" header entry
                if (position != 0) {
                    // The index matches the adapter's rows because refreshData put the header at
                    // index 0 of this same list.
                    SquareType type = squareTypes.get(position);
                    // Subscribers receive the chosen SquareType object, then the screen closes.
                    EventBus.getDefault().post(type);
                    finish();
                }

            }
        });

    }

    private void getTypeData(){
        // Requests are made only when a network is present and
        // Constant.CarRecordContant.bConnected is false; otherwise message 2 warns the user and
        // stops the refresh indicator.
        if (NetUtil.hasNet(getApplicationContext())&&!Constant.CarRecordContant.bConnected) {
            ApiUtils.GetShareType(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if(responseInfo==null){
                        handler.sendEmptyMessage(1);
                    }else{
                        String json = responseInfo.result;
                        Log.d("zwh", "请求成功" + json);
                        if(json==null){
                            handler.sendEmptyMessage(1);
                        }else{
                            // The list is rebuilt before the JSON is stored, and every callback
                            // path ends with message 1 so the refresh indicator is stopped.
                            refreshData(json);
                            preferencesUtil.setString("GetShareType", json);
                            handler.sendEmptyMessage(1);
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d("zwh", "请求失败");
                    handler.sendEmptyMessage(1);
                }
            });
        }else{//无网络
            handler.sendEmptyMessage(2);
        }
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    xRefreshView.stopRefresh();
                    break;
                case 2:
                    String strNo = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(activity_vlook_select.this, strNo, Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    break;
            }
        }
    };

    private String getTypeCache(){
        return preferencesUtil.getString("GetShareType",null);
    }
    /**
     * Null JSON, or a result without data, leaves squareTypes unchanged, but message 0 is still
     * sent so the adapter redraws. Example: a response with three types yields four rows, with the
     * header first.
     */
    private void refreshData(String json){
        ShareTypeResult result = null;
        if(json!=null) {
            result = JSON.parseObject(json,ShareTypeResult.class);
        }
        if(result!=null&&result.getData()!=null){
            SquareType headerType = new SquareType();
            headerType.name =getString(R.string.activity);
            // The header carries id -1 and is never posted, because the click listener skips row
            // 0.
            headerType.id =-1;
            squareTypes = result.getData();
            squareTypes.add(0,headerType);
            adapter.setSquareTypes(squareTypes);

        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the same fetch, which also rewrites the cache on success.
        getTypeData();
    }

    @Override
    public void onLoadMore(boolean isSlience) {


    }

    @Override
    public void onRelease(float direction) {

    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY) {

    }
}
