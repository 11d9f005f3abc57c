/*
 * Shows the JPEG images the camera app has saved, in a grid with date separators, and rescans
 * storage on start, on pull-to-refresh and on resume when the image count has changed. A scan
 * request posted to the main-thread handler starts a worker thread. That thread counts the images,
 * records new ones and their related MP4 clips in the AlbumMatchingDataHelper database, reads all
 * records back, sorts them and inserts separators. The finished list goes back through the
 * handler, which replaces imageList and redraws the grid. Tapping an image hands the whole list
 * and the chosen item to VLCApplication and opens the album gallery.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.custom.vonic.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.filter.ExceptionImageFilter;
import com.lanbetro.tv.Carcam.common.bean.filter.GestureImageFilter;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AlbumUtils;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.album.activity_album_gallery;
import com.lanbetro.tv.Carcam.ui.tab.tab3.adapter.GridViewLocalImageAdapterEx;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class activity_local_image extends BaseActivity implements XRefreshView.XRefreshViewListener{
	@BindView(id=R.id.titleTv)private TextView title;	
	@BindView(id=R.id.gv_media_container)protected GridView gv_media_container;
	@BindView(id = R.id.no_media_container)protected LinearLayout no_media_container;
	@BindView(id = R.id.iv_no_media)protected ImageView iv_no_media;
	@BindView(id = R.id.tv_no_media_tip)protected TextView tv_no_media_tip;
	@BindView(id=R.id.swip)private XRefreshView xRefreshView;
	@BindView(id = R.id.pb_loading_iamge)	protected ProgressBar pb_loading_iamge;
    
	/**
	 * What codes for the handler: a scan request and a scan result.
	 */
	protected final int SEARCH_ALL_LOCAL_MEDIA = 999;	
	protected final int MESSAGE_REFRESH_LOCAL_IMAGE = 1;
	
	/**
	 * Total count of .JPG files in both image folders as of the last scan; -1 until the first scan
	 * runs.
	 */
	private int temporayImageSumOnSD = -1;
	
	protected	GridViewLocalImageAdapterEx gridViewLocalImageAdapter;
	/**
	 * Replaced as a whole by each scan result; holds image records, MP4 records and date-separator
	 * items in display order.
	 */
	protected 	List<MachineBitmap> imageList = new ArrayList<MachineBitmap>();
	
	protected	AlbumMatchingDataHelper amdh;
	
	private PreferencesUtil preferencesUtil;
	private final String spKeyRefreshTime="local_image_re_time";
	
	protected boolean ifSearching = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_local_image);		
	}

	@Override
	public void initData() {
		super.initData();
		title.setText(getString(R.string.sel_location));
		gridViewLocalImageAdapter = new GridViewLocalImageAdapterEx(this, imageList);
		gv_media_container.setAdapter(gridViewLocalImageAdapter);
		amdh = new AlbumMatchingDataHelper(this);
		preferencesUtil = new PreferencesUtil(this);
		xRefreshView.setXRefreshViewListener(this);
		// A stored 0 is the default for a missing key and means no refresh time has been saved
		// yet.
		long lastTime = preferencesUtil.getLong(spKeyRefreshTime, 0);
		if (lastTime != 0)
			xRefreshView.restoreLastRefreshTime(lastTime);
		handler.sendEmptyMessage(SEARCH_ALL_LOCAL_MEDIA);        	
	}

    /**
     * 搜索本地图片并写入数据库
     */
    private synchronized void TestSearchAllLocalImage() {  
    	Log.d("zwh", "会来这里么1");
    	// The count is taken before the scan so that onResume can compare it with storage later.
    	checkImgOnSD();
	        // Guards against overlapping scans from onResume and pull-to-refresh. The method is
	        // synchronized, so a second request waits for the running scan and then scans again.
	        if (!ifSearching) {
	        	Log.d("zwh", "会来这里么2");
	            ifSearching = true;
	            try {
	
	            	String filePath = Constant.SDPath.PATH_SYSTEM_IMG;
	    	    	String mp4FilePath = Constant.z_constant.Mp4_New_Gesture_path;
	                File file = new  File(filePath);  
	                if  (!file .exists()  && !file .isDirectory())      
	                {       
	                    file .mkdirs();    
	                }
	                Log.d("zwh", "会来这里么3");
	                // Two filtered listings of the same folder; each file they return is recorded
	                // once, with any related MP4.
	                final File[] GestureImages = file.listFiles(new GestureImageFilter()); 
	    	        final  File[] ExceptionImages = file.listFiles(new ExceptionImageFilter());
	    	       
	                addImageToDb(GestureImages, mp4FilePath);	    	   
	    	        addImageToDb(ExceptionImages, mp4FilePath);
	    	        Log.d("zwh", "会来这里么4");
	    	        scanNewFirmwarePicture();
	    	        // The new list is built here and handed to the UI thread, which makes it the field
	    	        // and gives it to the adapter in refreshLocalImage.
	    	        List<MachineBitmap> newImageList = amdh.extractImageDataFromDatabase();
	    	        Log.d("zwh", "会来这里么"+newImageList.size());
	                // Sorting and separator insertion happen on the worker thread, so the UI
	                // thread only swaps the finished list in.
	                sequenceMediaList(newImageList);
	                Message msg = Message.obtain();
	                msg.what=MESSAGE_REFRESH_LOCAL_IMAGE; 
	                msg.obj = newImageList;
	                handler.sendMessage(msg);
	    	        Log.d("zwh", "会来这里么5");
	            } catch (Exception e) {
	            	Log.d("zwh", "会来这里么6");
	            	// A failed scan still ends the refresh and keeps the list shown.
	            	handler.sendEmptyMessage(MESSAGE_REFRESH_LOCAL_IMAGE);
	            }  
	       ifSearching = false;  
	       // The event is posted after every attempt, whether it succeeded or failed.
	       EventBus.getDefault().post(new BusEvent("SearchLocalComplete"));
	   } 
        
}  
    
    /**
     * 排序媒体列表
     */
	private void sequenceMediaList(List<MachineBitmap> bean_list) {
		if (bean_list.size() != 0) {
			try {
				// An exception thrown while sorting is swallowed, and separators are still
				// inserted into the list as it then stands.
				Collections.sort(bean_list, new Comparator<MachineBitmap>() {
					@Override
					public int compare(MachineBitmap bean_1, MachineBitmap bean_2) {
						return bean_1.compareTo(bean_2);
					}
				});
			} catch (Exception e) {
			}
			// Inserting at index i pushes the current item to i + 1, so the loop visits it on the
			// next pass, and the list grows as it runs.
			MachineBitmap TempBean = null;
			for (int i = 0; i < bean_list.size(); i++) {
				if (TempBean != null) {
					MachineBitmap bean = bean_list.get(i);
					String path1 = TempBean.getFilePath();
					String path2 = bean.getFilePath();
					// 插入数据分割
					int result = AlbumUtils.compareAlermDateOnlyDay(path1, path2);
					// When compareAlermDateOnlyDay returns 1, a separator labelled with the month
					// and day of path2 is put before the item at i.
					if (result == 1) {
						MachineBitmap flag_bean = new MachineBitmap();
						flag_bean.setIfDataSepater(true);
						flag_bean.setDataSepaterDate(AlbumUtils.turnPathToMonthDayOnly(
								activity_local_image.this, path2));// 报警日期数据格式
						bean_list.add(i, flag_bean);
					}
				} else {
					// The first pass puts a leading separator at index 0 for the first item's
					// date, unless no date text is derived from its path.
					MachineBitmap bean = bean_list.get(i);
					String pp = bean.getFilePath();
					MachineBitmap first_bean = new MachineBitmap();
					first_bean.setIfDataSepater(true);
					String dataSeparte = AlbumUtils.turnPathToMonthDayOnly(activity_local_image.this, pp);
					first_bean.setDataSepaterDate(dataSeparte);// 报警日期
					if (dataSeparte != null)
						bean_list.add(0, first_bean);
				}
				// TempBean becomes whatever now sits at i, which is the separator when one was
				// just inserted.
				TempBean = bean_list.get(i);
			}
		}
	}
	
	private void scanNewFirmwarePicture() {
		File newImageFile = new File(Constant.z_constant.Image_New_sd_path);
		if (newImageFile.exists()) {
			// The match is case-sensitive, so only names ending in upper-case .JPG are taken.
			File[] files = newImageFile.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".JPG");// 指定筛选的文件类型
				}
			});
			for (File f : files) {
				// Pictures already in the database are skipped; pictures from this folder get no
				// linked MP4 record.
				if (!amdh.ImageExistOnDatabase(f.getAbsolutePath())) 
					amdh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));
			}
		}
	}
	
	private void checkImgOnSD() {
		String filePath = Constant.SDPath.PATH_SYSTEM_IMG;
		File file = new File(filePath);
		String newfilepath = Constant.z_constant.Image_New_sd_path;
		File newFile = new File(newfilepath);
		String[] imageFiles = null;
		if (file.exists()) {
			imageFiles =file.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".JPG");// 指定筛选的文件类型
				}
			});
		}
		String[] imageFiles_new = null;
	    if(newFile.exists()){
	    	imageFiles_new =newFile.list(new FilenameFilter(){
				 public boolean accept(File dir,String name){
					 return name.endsWith(".JPG");
				 }
	         });}
		// For example, 5 pictures in the system folder and 3 in the new folder give 8; a missing
		// folder counts as 0.
		temporayImageSumOnSD = (imageFiles==null?0:imageFiles.length)+ (imageFiles_new==null?0:imageFiles_new.length); 
	}
	
	private void addImageToDb(File[] images, String mp4FilePath) {
		for (File f : images) {
			// Only files not yet in the database are inserted, so repeated scans add no duplicates
			// for the same path.
			if (!amdh.ImageExistOnDatabase(f.getAbsolutePath())) {
        		 MachineBitmap bean = new MachineBitmap();
        		 bean.setFilePath(f.getAbsolutePath());
        		 bean.setIfMp4(false);
        		 bean.setIfDataSepater(false);
        		
        		 amdh.insertOneImage(f.getAbsolutePath(), StringUtil.getDateFromImagePath(f.getName()));
                 //判断有没有关联的视频
        		 String alarmImage=  FileUtils.getRelatedMp4(f.getName());
        		 if(alarmImage!=null){
        			 MachineBitmap bean_mp4 = new MachineBitmap();
        			 bean_mp4.setIfDataSepater(false);
        			 bean_mp4.setIfMp4(true);
        			 bean_mp4.setFilePath(mp4FilePath+"/"+alarmImage);
        			 bean_mp4.setRelatedPath(f.getAbsolutePath());
        			 // The MP4 record stores the clip path under mp4FilePath, the image path it
        			 // belongs to, and a date taken from the clip name.
        			 amdh.insertOneGesture(mp4FilePath+"/"+alarmImage, f.getAbsolutePath(),StringUtil.getDateFromMp4Path(alarmImage));
        		 }
               }
			 }
		   }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The count saved by the last scan is handed to FileUtils.checkChangeImg, and a rescan
		// starts only when that check returns true.
		if(FileUtils.checkChangeImg(temporayImageSumOnSD)) {
			handler.sendEmptyMessage(SEARCH_ALL_LOCAL_MEDIA);
		} 
	}
	
	/**
	 * 刷新SD卡排列(搜索完毕调用)
	 */
    private void refreshLocalImage() {
    	check_if_images_null();
    	// Stops the pull-down indicator and saves its refresh time, so initData can restore it on
    	// the next launch.
    	xRefreshView.stopRefresh();
    	long lastTime = xRefreshView.getLastRefreshTime();
    	preferencesUtil.setLong(spKeyRefreshTime, lastTime);
    	// The adapter is given the new list and set again so that the grid redraws with it.
    	gridViewLocalImageAdapter.setImageList(imageList);
    	gv_media_container.setAdapter(gridViewLocalImageAdapter);
		gv_media_container.setOnItemClickListener(new AdapterView.OnItemClickListener(){				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener reads the imageList field at click time, so it always indexes the
				// list the grid was last given.
				MachineBitmap bean = imageList.get(position);
				// Separator cells do nothing when tapped.
				if (!imageList.get(position).isIfDataSepater()) {
					VLCApplication app = VLCApplication.getInstrance();
			       	// The gallery gets its data from the application object rather than from the
			       	// Bundle; the Bundle carries only type 1.
			       	app.setImageList(imageList);
			       	app.setGallery_default_bean(bean);
			       	Bundle b = new Bundle();
			       	b.putInt("type", 1);
					showActivity(activity_local_image.this, activity_album_gallery.class , b);
				}
			}	
		});
		pb_loading_iamge.setVisibility(View.GONE);
    }
    
    /**
	 * 判断列表是否为空，显示无媒体背景
	 * 
	 * @return true表示为空，false表示有元素
	 */
	protected boolean check_if_images_null() {
		boolean result = false;
		// An empty list shows the no-images placeholder in place of the grid.
		if (imageList.size() == 0) {
			no_media_container.setVisibility(View.VISIBLE);
			iv_no_media.setImageDrawable(getResources().getDrawable(R.drawable.no_images));
			tv_no_media_tip.setText(getResources().getString(R.string.no_images_downloaded));
			result = true;
		} else
			no_media_container.setVisibility(View.GONE);
		return result;
	}
	
    @Override
	public void onRefresh() {
		// Pull-down starts the same scan path as the first load.
		handler.sendEmptyMessage(SEARCH_ALL_LOCAL_MEDIA);
	}

	@Override
	public void onLoadMore(boolean silence) {
		
	}

	@Override
	public void onRelease(float direction) {
		
	}

	@Override
	public void onHeaderMove(double headerMovePercent, int offsetY) {

    }

	/**
	 * Created on the main thread, so the result case can touch views, while the scan case moves
	 * the heavy work off that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_ALL_LOCAL_MEDIA:
				pb_loading_iamge.setVisibility(View.VISIBLE);
				// Each request starts a new thread; because the scan method is synchronized,
				// overlapping requests run one after another.
				new Thread(){
					public void run() {
						TestSearchAllLocalImage();
						super.run();
					}
				}.start();
				break;
			case MESSAGE_REFRESH_LOCAL_IMAGE:
				// A null object comes from a failed scan and keeps the list already shown.
				if (msg.obj != null)
					imageList = (List<MachineBitmap>) msg.obj;
				refreshLocalImage();
				break;
			}
		}
	};
}
