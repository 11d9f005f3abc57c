/*
 * Shows the signed-in user's own shared posts in a pull-to-refresh list under a profile header.
 * initData first draws any JSON cached in preferences and then asks the server. Both paths go
 * through refreshData, which re-caches the JSON, swaps the rows and posts message 2. The handler
 * is the only place that stops the refresh spinner and toggles the empty-state view. When the
 * detail screen deletes a post it posts that entity on EventBus, and onEventMainThread turns it
 * into message 3, which drops the row with the same id.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeSquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.view.dialog.WeiPaiHelpDialog;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 我的微拍
 * 
 */
public class activity_myvlook extends BaseActivity {
	private RelativeLayout headRl;
	private TypeSquareAdapter adapter;
	@BindView(id = R.id.listview)
	private XListView listview;
	private ImageView profile_picture;
	/**
	 * Backs the adapter; refreshData replaces this reference wholesale, while message 3 removes
	 * from it in place.
	 */
	private List<SquareEntity> squareEntities = new ArrayList<SquareEntity>();
	@BindView(id = R.id.titleTv)
	private TextView title;
	@BindView(id = R.id.rightAswBtn)
	private RelativeLayout rightAswBtn;
	private PreferencesUtil preferencesUtil;
	private FrameLayout mHeaderContainer;
	/**
	 * Type code given to the adapter and passed as "type" to the detail screen, where 1 turns on
	 * the share/delete menu.
	 */
	private int MYLIST = 1;
	private LinearLayout nullDataLy;
	protected IUserDataPresenter uPresenter;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_myvlook);
	}

	@Override
	public void initData() {
		super.initData();
		// Unregistered in onDestroy, so deletion events arrive only while this screen exists.
		EventBus.getDefault().register(this);
		title.setText(getString(R.string.myvicamer));
		preferencesUtil = new PreferencesUtil(this);
		// The id is used for the server request and for the cache key "MyShareList" + uid; with no
		// stored id, null goes into both.
		uid = preferencesUtil.getString("userid", null);
		rightAswBtn.setVisibility(View.VISIBLE);
		rightAswBtn.setOnClickListener(this);
		Log.d("ShareLog", "我的用户id=" + uid);
		mHeaderContainer = (FrameLayout) View.inflate(this,
				R.layout.framelayout_person_index_header, null);
		headRl = (RelativeLayout) mHeaderContainer.findViewById(R.id.headRl);
		nullDataLy = (LinearLayout) mHeaderContainer
				.findViewById(R.id.nullDataLy);
		profile_picture = (ImageView) mHeaderContainer
				.findViewById(R.id.profile_image);
		uPresenter = INewBaseFactory.getUserDataPresenter(this);
		String localImage = Constant.SDPath.PATH_PROFILE_IMAGE;
		// The local portrait is used only for a logged-in user whose file exists on disk; every
		// other case shows the bundled default image.
		if (uPresenter.ifUserIsLogined()) {
			File portraitFile = new File(localImage);
			if (portraitFile.exists()) {
				ImageLoader.getInstance().displayImage(
						"file://" + localImage, profile_picture);
			} else {
				ImageLoader.getInstance()
						.displayImage("drawable://" + R.drawable.default_profile_image,
								profile_picture);
			}
		} else {
			ImageLoader
					.getInstance()
					.displayImage("drawable://" + R.drawable.default_profile_image,
							profile_picture);
		}
		listview.addHeaderView(mHeaderContainer);
		headRl.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
						this, 150)));
		listview.setPullLoadEnable(false);
		adapter = new TypeSquareAdapter(this, squareEntities, MYLIST);
		listview.setAdapter(adapter);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getSquareList(uid);
			}

			@Override
			public void onLoadMore() {
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("ShareLog", "跳转");
				// the first two positions are the list's header views
				if (position != 0 && position != 1) {
					Bundle b = new Bundle();
					// Subtracting the two header rows maps list position to data index, e.g.
					// tapping position 2 opens squareEntities.get(0).
					b.putSerializable("object",
							squareEntities.get(position - 1 - 1));
					b.putSerializable("type", MYLIST);
					showActivity(activity_myvlook.this,
							activity_vlook_detail.class, b);
				}
			}
		});

		// Cached rows are drawn at once so the list is not blank while the request runs; the
		// request is made in both branches.
		String json = preferencesUtil.getString("MyShareList" + uid, null);
		if (json != null) {
			refreshData(json);
			getSquareList(uid);
		} else {
			getSquareList(uid);
		}
	}

	String uid = null;

	private void getSquareList(String uid) {
		// No request is made without a network or while bConnected is set; message 0 then shows a
		// toast and stops the refresh.
		if (NetUtil.hasNet(this)&&(!Constant.CarRecordContant.bConnected)) {
			ApiUtils.GetMyShareList(new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null && responseInfo.result != null) {
						Log.d("ShareLog", "请求成功：" + responseInfo.result);
						refreshData(responseInfo.result);

					} else {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d("ShareLog", "请求失败：");
					handler.sendEmptyMessage(1);
				}
			}, uid);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Stores the raw string under the per-user key even when it is null. A non-empty list replaces
	 * the rows, and a missing data object clears them. A null or empty list leaves the earlier
	 * rows in place.
	 */
	private void refreshData(String json) {
		SquareListResult squareListResult = null;
		if (json != null) {
			squareListResult = JSON.parseObject(json, SquareListResult.class);
		}
		preferencesUtil.setString("MyShareList" + uid, json);
		if (squareListResult != null) {
			if (squareListResult.getData() != null) {
				if (squareListResult.getData().list != null
						&& squareListResult.getData().list.size() > 0) {
					squareEntities = squareListResult.getData().list;
					adapter.setSquareEntities(squareEntities);
				}
			} else {
				squareEntities = new ArrayList<SquareEntity>();
				adapter.setSquareEntities(squareEntities);
			}
		}
		// Sent on every path, so the spinner stops and the empty view is re-checked even when
		// nothing was parsed.
		handler.sendEmptyMessage(2);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 0 = no network, 1 = failed or empty response, 2 = data refreshed, 3 = remove the
			// entity whose id is in msg.obj.
			switch (msg.what) {
			case 0:
				String text = getResources().getString(R.string.you_not_have_internet);
				Toast.makeText(activity_myvlook.this, text, Toast.LENGTH_SHORT).show();
				listview.stopRefresh();
				break;
			case 1:
				listview.stopRefresh();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				listview.stopRefresh();
				if (squareEntities != null && squareEntities.size() > 0) {
					nullDataLy.setVisibility(View.GONE);
				} else {
					nullDataLy.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (msg.obj != null) {
					String sid = (String) msg.obj;
					if (squareEntities != null && squareEntities.size() > 0) {
						int position = 0;
						// Linear search by id. With no match the loop leaves position equal to the
						// size, so nothing is removed. With three rows and the id at index 1, only
						// that row goes.
						for (SquareEntity squareEntity : squareEntities) {
							if (sid != null && sid.equals(squareEntity.getId())) {
								break;
							}
							position++;
						}
						if (position < squareEntities.size()) {
							squareEntities.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}

		;
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightAswBtn:
			new WeiPaiHelpDialog(this).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread with the entity the detail screen deleted. A null id
	 * still sends message 3, but with a null obj, which the handler ignores.
	 */
	public void onEventMainThread(SquareEntity entity) {
		if (entity != null) {
			Message message = new Message();
			if (entity.getId() != null)
				message.obj = entity.getId();
			message.what = 3;
			handler.sendMessage(message);

		}

	}
}
