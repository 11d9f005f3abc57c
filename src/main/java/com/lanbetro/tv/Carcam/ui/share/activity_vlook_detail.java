/*
 * Shows one shared post passed in the intent: text, time, picture, author and an optional map
 * location. A mapimage of the form "longitude,latitude" is parsed into latLonPoint, and handler
 * message 3 starts an asynchronous reverse-geocode. Its callback fills the address line and places
 * the red marker. Opened with type 1, the screen shows a popup for sharing and deleting. A
 * successful delete posts the entity on EventBus for the list screen and then closes this screen.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.custom.vonic.Carcam.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AMapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 
 * @Description:分享详情【广场、我的】
 * 
 */
public class activity_vlook_detail extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {

	@BindView(id = R.id.time)
	private TextView time;
	@BindView(id = R.id.address)
	private TextView address;
	@BindView(id = R.id.content)
	private TextView content;
	@BindView(id = R.id.img)
	private ImageView img;
	@BindView(id = R.id.headimg)
	private ImageView headimg;
	@BindView(id = R.id.user_name)
	TextView username;
	@BindView(id = R.id.titleLy)
	LinearLayout titleLy;
	@BindView(id = R.id.imagely)
	LinearLayout imageLy;
	@BindView(id = R.id.addressLy)
	LinearLayout addressLy;
	/**
	 * The handler has cases only for MESSAGE_DEL_SUCCESS and 3, so MESSAGE_HIDE_PROGRESS, sent
	 * when deletion fails, leaves the screen unchanged.
	 */
	private final static int MESSAGE_HIDE_PROGRESS = 1;
	private final static int MESSAGE_DEL_SUCCESS = 2;
	public String sid;
	public SquareEntity entity;
	private TextView title;
	@BindView(id = R.id.rightBtn)
	RelativeLayout rightBtn;
	private PopupWindow popupWindow;
	private PreferencesUtil preferencesUtil;
	@BindView(id = R.id.sharebtn)
	Button sharebtn;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_vlook_detail);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the picture preview with the post URL wrapped in a Data item; an empty string is
		// passed when the post or its URL is missing.
		case R.id.imagely:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			Data item = new Data();
			if (entity != null && entity.getUrl() != null) {
				item.setUrl(entity.getUrl());
			} else {
				item.setUrl("");
			}
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			intent.setClass(activity_vlook_detail.this,
					activity_img_preview.class);
			startActivity(intent);
			break;
		}
	}

	private AMap aMap;

	@Override
	public void initData() {
		super.initData();
		// The MapView must get onCreate before init asks it for the map, so these two steps keep
		// this order.
		mapView = (MapView) findViewById(R.id.AMapView);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		preferencesUtil = new PreferencesUtil(this);
		imageLy.setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		entity = (SquareEntity) extras.getSerializable("object");
		// The list screen stores the type with putSerializable as an Integer, which getInt reads
		// back; a missing key yields 0 and keeps the owner controls hidden.
		type = extras.getInt("type");
		if (type == 1) {
			sharebtn.setVisibility(View.GONE);
			// Built before the button listener is set, because that listener shows popupWindow.
			initPopupWindow();
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.showAsDropDown(titleLy, 0, 0);
				}
			});
		}
		headimg.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titleTv);
		title.setText(getResources().getString(R.string.detail));
		if (entity != null) {
			content.setText(entity.getDesc());
			time.setText(DateUtil.getTimeByLong(entity.getTime()));
			// 图片
			ImageLoader
					.getInstance()
					.displayImage(
							entity.getUrl(),
							img,
							ImageOptionUtils
									.getNoCacheOption(R.drawable.defalut_square_list));
			// 头像
			username.setText(entity.getUsername());
			Log.d("ShareLog", "用户名和头像"+entity.getUsername()+"---"+entity.getUsericon());
			// A value containing "http" is used as a full URL; any other value is treated as a
			// path and appended to the fixed CDN base, e.g. "a.png" becomes that base plus
			// "a.png".
			if (entity.getUsericon().contains("http")) {
				ImageLoader
						.getInstance()
						.displayImage(
								entity.getUsericon(),
								headimg,
								ImageOptionUtils
										.getNoCacheOption(R.drawable.default_profile_image));
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								"http://cdn.example/"
										+ entity.getUsericon(),
								headimg,
								ImageOptionUtils
										.getNoCacheOption(R.drawable.default_profile_image));
			}
			/**
			 * 坐标区域 显示和影藏
			 */
			if (entity.getMapimage() != null
					&& StringUtil.isEmpty(entity.getMapimage())) {
				addressLy.setVisibility(View.GONE);
				mapView.setVisibility(View.GONE);
				return;
			} else {
				addressLy.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.VISIBLE);
				String maplalon = entity.getMapimage();
				if (maplalon != null && maplalon.contains(",")) {
					// The value is read longitude first: "114.05,22.54" gives longitude 114.05 and
					// latitude 22.54, and LatLonPoint takes latitude first.
					String maps[] = maplalon.split(",");
					String longitude = maps[0];
					String latitude = maps[1];
					latLonPoint = new LatLonPoint(Double.parseDouble(latitude),
							Double.parseDouble(longitude));
					handler.sendEmptyMessage(3);
				}
			}

		}
		// Tapping the address toggles the map between shown and gone.
		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mapView.isShown()) {
					mapView.setVisibility(View.GONE);
				} else {
					mapView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initPopupWindow() {

		View popupView = View.inflate(this, R.layout.popwindow_share_del, null);
		TextView popShare = (TextView) popupView
				.findViewById(R.id.pop_local_share);
		// The share item closes the popup and reuses updateShare, which does not read its View
		// argument.
		popShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				updateShare(null);
			}
		});
		TextView popDel = (TextView) popupView.findViewById(R.id.pop_local_del);
		popDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Sends the stored user id and the post id; any successful HTTP response counts as
				// a delete, whatever the body says.
				ApiUtils.delShareEntity(new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null && responseInfo.result != null) {
							Log.d("ShareLog", "删除成功" + responseInfo.result);
						}
						handler.sendEmptyMessage(MESSAGE_DEL_SUCCESS);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						handler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
					}
				}, preferencesUtil.getString("userid", null), entity.getId());
			}
		});
		// Focusable, with a transparent non-null background so that a touch outside the popup can
		// dismiss it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		// 设置好参数之后再show
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

	}

	/**
	 * With no network or with bConnected set, this disconnects Wi-Fi, asks the user to connect and
	 * stops. Otherwise it opens the system chooser with the share URL as plain text, or shows a
	 * toast when the post has no URL.
	 */
	public void updateShare(View v) {
		if (entity != null && entity.getShareurl() != null) {
			Log.d("ShareLog", "分享的Url" + entity.getShareurl());
		}
		if (!NetUtil.hasNet(this)||Constant.CarRecordContant.bConnected) {
			SomeUtils.DisconnectWifi(this);
			Toast.makeText(this, R.string.Please_connec_internet,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (entity != null && entity.getShareurl() != null) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra("type", -1);
				shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareurl());
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent,
						getString(R.string.share_to)));
			} else {
				Toast.makeText(this, R.string.shareSuccess, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check creates the map and both markers once, while the geocode search and its
		// listener are set up on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			// The blue marker marks the forward-geocode result and the red one the reverse-geocode point.
			geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			// Initial zoom only; both geocode callbacks animate to level 15 once a result arrives.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(30));

		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_DEL_SUCCESS:
				// activity_myvlook receives this entity in onEventMainThread and removes its row
				// with the same id.
				EventBus.getDefault().post(entity);
				Toast.makeText(activity_vlook_detail.this, R.string.delete_ok,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				getAddress(latLonPoint);
				break;
			}
		}

		;
	};
	private MapView mapView;
	public int type = 0;
	private GeocodeSearch geocoderSearch;
	private String addressName;
	/**
	 * Default point, overwritten when mapimage parses; onRegeocodeSearched centres on this field,
	 * not on the returned address.
	 */
	private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897,
			113.80302509109464);
	private Marker geoMarker;
	private Marker regeoMarker;

	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {
		GeocodeQuery query = new GeocodeQuery(name, "010");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		// The answer arrives asynchronously in onGeocodeSearched.
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The answer arrives asynchronously in onRegeocodeSearched, which reads the latLonPoint
		// field.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// On success the first match moves the blue marker and the camera and is shown in a toast.
		// An empty list or an error code is shown as a short toast instead.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
				geoMarker.setPosition(AMapUtil.convertToLatLng(address
						.getLatLonPoint()));
				addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
						+ address.getFormatAddress();
				Toast.makeText(activity_vlook_detail.this, addressName, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity_vlook_detail.this, "wu", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity_vlook_detail.this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// An error code or a missing formatted address hides both the address row and the map.
		// Otherwise the text gets a suffix and is shown, with the red marker moved to latLonPoint.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 15));
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
				if (addressName != null && StringUtil.isEmpty(addressName)) {
					addressLy.setVisibility(View.GONE);
					mapView.setVisibility(View.GONE);
				} else {
					addressLy.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.VISIBLE);
					address.setText(addressName);
				}
			} else {
				addressLy.setVisibility(View.GONE);
				mapView.setVisibility(View.GONE);
			}
		} else {
			addressLy.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// Each lifecycle override forwards to the MapView after the superclass call, so the map
		// starts, pauses, saves state and is released along with the activity.
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
