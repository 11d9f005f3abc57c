/*
 * Turns a flat list of MachineBitmap entries, where a separator entry opens each day, into one
 * list row per day; for type 103 each row instead hosts a grid built on the whole list. The owner
 * sets DaySum, DayMap, list, MediaType and Multi_Select before the list view binds, because
 * getView reads them on every call. For local types each row holds a grid whose cell adapter is
 * picked by MediaType. Taps in that grid either toggle membership in one of the selection sets
 * held by VLCApplication or open the gallery or the player. Local selection changes are announced
 * through EventBus with an "UpdateSelectedItem" RxBusEvent.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.custom.vonic.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.album.activity_album_gallery;
import com.lanbetro.tv.Carcam.ui.tab.CustomGridViewInsideListView;
import com.lanbetro.tv.Carcam.ui.tab.RxBusEvent;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.videolan.libvlc.VLCApplication;

public class AdapterNewMedia extends BaseAdapter {
	
	private final String TAG = "AdapterNewMedia";
	
	private Context ctx;
	/**
	 * Number of day rows the list view shows; getCount returns it, so every position below it
	 * needs a key in DayMap.
	 */
	private int DaySum = 0;
	/**
	 * 100 = images, 101 = normal videos, 102 = accident or parking-monitor videos, 103 = online
	 * videos. getView branches on exactly these values, and any other value
	 * gives rows with a title but no grid adapter.
	 */
	private int MediaType = 100; //100 为图片，101为普通视频，102为事故或停车监控视频，103为在线视频
	private boolean Multi_Select = false;
	/**
	 * Maps a row position to the index in list of that day's separator entry; getView unboxes the
	 * value into an int, so a position missing from the map throws a NullPointerException there.
	 */
	private Map<Integer,Integer> DayMap;
	/**
	 * Flat sequence shared with the child adapters and, for images, handed whole to the gallery;
	 * separator entries (isIfDataSepater) carry the day title and precede that day's items.
	 */
	private List<MachineBitmap> list;
	/**
	 * Download state is only forwarded to the online grid adapter; the local branches never read
	 * it.
	 */
	private int CommonDownloadingProgress;
	private String CommonDownloadingFilePath;
	
	public AdapterNewMedia(Context ctx)
	{
		this.ctx = ctx;
	}
	
	public void setCommonDownloadingProgress(int CommonDownloadingProgress)
	{
		this.CommonDownloadingProgress = CommonDownloadingProgress;
	}
	
	public void setCommonDownloadingFilePath(String CommonDownloadingFilePath)
	{
		this.CommonDownloadingFilePath = CommonDownloadingFilePath;
	}
	
	public int getMediaType()
	{
		return MediaType;
	}
	
	public void setMediaType(int MediaType)
	{
		this.MediaType = MediaType;
	}
	
	public void setDaySum(int DaySum)
	{
		this.DaySum = DaySum;
	}
	
	public void setDayMap(Map<Integer,Integer> DayMap)
	{
		this.DayMap = DayMap;
	}
	
	public boolean isMulti_Select()
	{
		return Multi_Select;
	}
	
	public void setMulti_Select(boolean Multi_Select)
	{
		this.Multi_Select = Multi_Select;
	}
	
	public void setList(List<MachineBitmap> list)
	{
		this.list = list;
	}
	
	/**
	 * Counts days, not media items; with DaySum at 0 no row is bound, whatever list holds.
	 */
	@Override
	public int getCount() {
		return DaySum;
	}

	/**
	 * Rows are not backed by single items, so getItem and getItemId return fixed values.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		// Type 103 uses its own row layout and holder, so both branches inflate a fresh row when
		// the recycled view carries the other holder type.
		if(MediaType != 103)
		{
		    final ViewHolder holder;
		    if(convertView == null)
		    {
		        holder = new ViewHolder();
		        view = View.inflate(ctx, R.layout.adapter_lv_local_image, null);
		        holder.time_title = (TextView) view.findViewById(R.id.time_title);
		        holder.muti_select = (TextView) view.findViewById(R.id.muti_select);
		        holder.gv_local_images = (CustomGridViewInsideListView) view.findViewById(R.id.gv_local_images);
		        view.setTag(holder);
		    }
		    else
		    {
		    	// A recycled row can come from the online layout if MediaType changed since it was
		    	// bound; casting its OnlineViewHolder tag would fail, so a fresh local row is
		    	// inflated instead.
		    	if(convertView.getTag() instanceof OnlineViewHolder)
		    	{
		    		holder = new ViewHolder();
			        view = View.inflate(ctx, R.layout.adapter_lv_local_image, null);
			        holder.time_title = (TextView) view.findViewById(R.id.time_title);
			        holder.muti_select = (TextView) view.findViewById(R.id.muti_select);
			        holder.gv_local_images = (CustomGridViewInsideListView) view.findViewById(R.id.gv_local_images);
			        view.setTag(holder);
		    	}
		    	else
		    	{
		    		holder = (ViewHolder) convertView.getTag();
		    		view = convertView;
		    	}
		    }
		    
		    // A new list is made on each bind, and the listeners set below capture it, so taps act
		    // on the day this row last showed.
		    final List<MachineBitmap> listContent = new ArrayList<MachineBitmap>();
			String time = "";
			// Example: list [sep A, a1, a2, sep B, b1] with DayMap {0→0, 1→3}; row 1 gives
			// ConvertPosition 3, the title from sep B, and the loop below collects only b1.
			int ConvertPosition = DayMap.get(position);
			try
			{
				time = list.get(ConvertPosition).getDataSepaterDate();
			}
			catch(Exception e)
			{
				Log.e(TAG,e.toString());
				// An index outside list leaves the row as it was: a recycled row keeps its old
				// title and grid, and a new one stays unbound.
				return view;
			}
			
			// Collect the items of this day, up to the next date separator
			for(int i = ConvertPosition + 1;i < list.size(); i++)
			{
				MachineBitmap bean = list.get(i);
				if(bean.isIfDataSepater())
				{
					break;
				}
				listContent.add(bean);
			}
			
			if (Multi_Select)
			{
				holder.muti_select.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.muti_select.setVisibility(View.GONE);
			}
			
			holder.time_title.setText(time == null ? "" : time);
			// Any MediaType other than 100 or 101 reads the exception-video set, including values
			// the switch below does not handle.
			Set<MachineBitmap> selected = MediaType == 100 ? VLCApplication.getInstrance().getImageSelectedSet()
					: MediaType == 101 ? VLCApplication.getInstrance().getLocalVideoSelectedSet() : VLCApplication.getInstrance().getExceptionVideoSelectedSet();
			// containsAll is true for an empty collection, so a day with no items shows the cancel
			// label.
			holder.muti_select.setText(ctx.getString(selected.containsAll(listContent) ? R.string.cancel : R.string.choose));
			
			switch(MediaType)
			{
			case 100:
				// A new cell adapter is built on each bind, holding only this day's items.
				final GridViewLocalImageAdapter gridViewLocalImageAdapter = new GridViewLocalImageAdapter(ctx,listContent,null);
				gridViewLocalImageAdapter.setMultimode(Multi_Select);
				holder.gv_local_images.setAdapter(gridViewLocalImageAdapter);
				holder.gv_local_images.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// position comes from the inner grid, so it indexes listContent, not list.
						final MachineBitmap bean = listContent.get(position);
						if (Multi_Select)
						{
							Set<MachineBitmap> set = VLCApplication.getInstrance().getImageSelectedSet();
							if(set.contains(bean))
							{
								set.remove(bean);
							}
							else
							{
								set.add(bean);
							}
							
							// Only this day's grid is redrawn to update its check marks; the event
							// tells subscribers that the selection changed.
							gridViewLocalImageAdapter.notifyDataSetChanged();
		            		EventBus.getDefault().post(new RxBusEvent("UpdateSelectedItem"));
						}
						else
						{
							// Outside multi-select a tap opens the gallery at this image.
							ImageJump(bean);
						}
					}});
				
				
				holder.muti_select.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Select-all toggle: if every item of the day is already selected it
						// clears them, otherwise it adds the missing ones, leaving other days
						// untouched. For an empty day the flag stays true, nothing is removed and
						// only the label changes to choose.
						boolean IfRealdyAllCheck = true;
		            	for(MachineBitmap bean : listContent)
		            	{
		            		if(!VLCApplication.getInstrance().getImageSelectedSet().contains(bean))
		            		{
		            			IfRealdyAllCheck = false;
		            			break;
		            		}
		            	}
		            	
		            	// The label reads "cancel" once the whole day is selected and "choose"
		            	// again after deselecting; binding sets it the same way.
		            	holder.muti_select.setText(ctx.getString(IfRealdyAllCheck ? R.string.choose : R.string.cancel));
		            	
		            	for(MachineBitmap bean : listContent)
		            	{
		            		if(IfRealdyAllCheck)
		            		{
		            			VLCApplication.getInstrance().getImageSelectedSet().remove(bean);
		            		}
		            		else
		            		{
		            			if(!VLCApplication.getInstrance().getImageSelectedSet().contains(bean))
		            			{
		            				VLCApplication.getInstrance().getImageSelectedSet().add(bean);
		            			}
		            		}
		            	}
		            	
		            	gridViewLocalImageAdapter.notifyDataSetChanged();
		            	EventBus.getDefault().post(new RxBusEvent("UpdateSelectedItem"));
					}});
				break;
			// Same pattern as images, but against the local-video selection set and the video cell
			// adapter; a plain tap plays the file instead of opening the gallery.
			case 101:
				
				final GridViewGestureVedioAdapter gridViewGestureVedioAdapter = new GridViewGestureVedioAdapter(ctx,listContent,null);
				gridViewGestureVedioAdapter.setMulti_mode(Multi_Select);
				holder.gv_local_images.setAdapter(gridViewGestureVedioAdapter);
				holder.gv_local_images.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						final MachineBitmap bean = listContent.get(position);
						if (Multi_Select)
						{
							Set<MachineBitmap> set = VLCApplication.getInstrance().getLocalVideoSelectedSet();
							if(set.contains(bean))
							{
								set.remove(bean);
							}
							else
							{
								set.add(bean);
							}
						
							gridViewGestureVedioAdapter.notifyDataSetChanged();
		            		EventBus.getDefault().post(new RxBusEvent("UpdateSelectedItem"));
						}
						else
						{
							LocalVideoJump(bean.getFilePath());
						}
					}});
				
				holder.muti_select.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						boolean IfRealdyAllCheck = true;
		            	for(MachineBitmap bean : listContent)
		            	{
		            		if(!VLCApplication.getInstrance().getLocalVideoSelectedSet().contains(bean))
		            		{
		            			IfRealdyAllCheck = false;
		            			break;
		            		}
		            	}
		            	
		            	holder.muti_select.setText(ctx.getString(IfRealdyAllCheck ? R.string.choose : R.string.cancel));
		            	
		            	for(MachineBitmap bean : listContent)
		            	{
		            		if(IfRealdyAllCheck)
		            		{
		            			VLCApplication.getInstrance().getLocalVideoSelectedSet().remove(bean);
		            		}
		            		else
		            		{
		            			if(!VLCApplication.getInstrance().getLocalVideoSelectedSet().contains(bean))
		            			{
		            				VLCApplication.getInstrance().getLocalVideoSelectedSet().add(bean);
		            			}
		            		}
		            	}
		            	
		            	gridViewGestureVedioAdapter.notifyDataSetChanged();
		            	EventBus.getDefault().post(new RxBusEvent("UpdateSelectedItem"));
					}});
				
				break;
			// Accident and parking-monitor videos use the exception-video set, which binding above
			// also reads for any type that is not 100 or 101.
			case 102:
				
				final GridViewAlermVedioAdapter gridViewAlermVedioAdapter = new GridViewAlermVedioAdapter(ctx,listContent,null);
				gridViewAlermVedioAdapter.setMulti_select(Multi_Select);
				holder.gv_local_images.setAdapter(gridViewAlermVedioAdapter);
				
				holder.gv_local_images.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						final MachineBitmap bean = listContent.get(position);
						if (Multi_Select)
						{
							Set<MachineBitmap> set = VLCApplication.getInstrance().getExceptionVideoSelectedSet();
							if(set.contains(bean))
							{
								set.remove(bean);
							}
							else
							{
								set.add(bean);
							}
							
							gridViewAlermVedioAdapter.notifyDataSetChanged();
		            		EventBus.getDefault().post(new RxBusEvent("UpdateSelectedItem"));
						}
						else
						{
							// Plays through the same local player path as normal videos.
							LocalVideoJump(bean.getFilePath());
						}
					}});
				
				holder.muti_select.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						boolean IfRealdyAllCheck = true;
		            	for(MachineBitmap bean : listContent)
		            	{
		            		if(!VLCApplication.getInstrance().getExceptionVideoSelectedSet().contains(bean))
		            		{
		            			IfRealdyAllCheck = false;
		            			break;
		            		}
		            	}
		            	
		            	holder.muti_select.setText(ctx.getString(IfRealdyAllCheck ? R.string.choose : R.string.cancel));
		            	
		            	for(MachineBitmap bean : listContent)
		            	{
		            		if(IfRealdyAllCheck)
		            		{
		            			VLCApplication.getInstrance().getExceptionVideoSelectedSet().remove(bean);
		            		}
		            		else
		            		{
		            			if(!VLCApplication.getInstrance().getExceptionVideoSelectedSet().contains(bean))
		            			{
		            				VLCApplication.getInstrance().getExceptionVideoSelectedSet().add(bean);
		            			}
		            		}
		            	}
		            	
		            	gridViewAlermVedioAdapter.notifyDataSetChanged();
		            	EventBus.getDefault().post(new RxBusEvent("UpdateSelectedItem"));
					}});
				
				break;
			default:
				break;
			}
		}
		else
		{
			// Online row: one grid whose adapter lives as long as the row view; the setup done at
			// creation is repeated after the holder check so reused rows get the current values.
			final OnlineViewHolder holder;
			if(convertView == null)
			{
				holder = new OnlineViewHolder();
		        view = View.inflate(ctx, R.layout.gridview_online_video, null);
		        holder.gv_online = (CustomGridViewInsideListView) view.findViewById(R.id.gv_online);
		        
		        holder.adapterNewMediaOnline = new AdapterNewMediaOnline(ctx);
				holder.adapterNewMediaOnline.setCommonDownloadingProgress(CommonDownloadingProgress);
				holder.adapterNewMediaOnline.setCommonDownloadingFilePath(CommonDownloadingFilePath);
				holder.adapterNewMediaOnline.setMulti_mode(Multi_Select);
				holder.adapterNewMediaOnline.setList(list);
				holder.gv_online.setAdapter(holder.adapterNewMediaOnline);
				
		        view.setTag(holder);
		    }
		    else
		    {
			    // A recycled local row carries a ViewHolder tag, so it is replaced by a freshly
			    // inflated online row.
			    if(convertView.getTag() instanceof ViewHolder)
		    	{
		    		holder = new OnlineViewHolder();
			        view = View.inflate(ctx, R.layout.gridview_online_video, null);
			        holder.gv_online = (CustomGridViewInsideListView) view.findViewById(R.id.gv_online);
			        
			        holder.adapterNewMediaOnline = new AdapterNewMediaOnline(ctx);
					holder.adapterNewMediaOnline.setCommonDownloadingProgress(CommonDownloadingProgress);
					holder.adapterNewMediaOnline.setCommonDownloadingFilePath(CommonDownloadingFilePath);
					holder.adapterNewMediaOnline.setMulti_mode(Multi_Select);
					holder.adapterNewMediaOnline.setList(list);
					holder.gv_online.setAdapter(holder.adapterNewMediaOnline);
					
			        view.setTag(holder);
			    }
		    	else
		    	{
		    		view = convertView;
					holder = (OnlineViewHolder) convertView.getTag();
		    	}
		    }
			
			holder.adapterNewMediaOnline.setCommonDownloadingProgress(CommonDownloadingProgress);
			holder.adapterNewMediaOnline.setCommonDownloadingFilePath(CommonDownloadingFilePath);
			holder.adapterNewMediaOnline.setMulti_mode(Multi_Select);
			holder.adapterNewMediaOnline.setList(list);
			// notifyDataSetInvalidated makes the inner grid rebind every cell with the download
			// progress and selection state pushed just above.
			holder.adapterNewMediaOnline.notifyDataSetInvalidated();
			holder.gv_online.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					// While no device connection is flagged, taps are refused with a toast, in
					// multi-select mode too.
					if(!Constant.CarRecordContant.bConnected)
					{
						ToastUtil.getShortToast(ctx, R.string.please_connect_machine);
						return;
					}
					
					if (Multi_Select)
					{
	            		// The inner adapter was given list itself, so the grid position indexes
	            		// the full list.
	            		MachineBitmap bean = list.get(position);
	            		Set<MachineBitmap> set = VLCApplication.getInstrance().getOnlineVideoSelectedSet();
						if(set.contains(bean))
						{
							set.remove(bean);
						}
						else
						{
							set.add(bean);
						}
						
						// Only the inner grid is redrawn here; this branch posts no
						// UpdateSelectedItem event.
						holder.adapterNewMediaOnline.notifyDataSetChanged();
					}
					else
					{
						MachineBitmap bean = null;
		            	try
		            	{
		            		// If the lookup fails, bean stays null: the player still starts with
		            		// an empty URL and null is recorded as the bean being downloaded.
		            		bean = list.get(position);
		            	}
		            	catch(Exception e)
		            	{
		            		Log.e(TAG,e.toString());
		            	}
		            	VLCApplication.getInstrance().setCommonVideoBeanDownloading(bean);
		            	
		            	Intent intent = new Intent(ctx, IjkVideoLocalActivity.class);
		            	intent.putExtra("videourl", bean == null ? "" : bean.getFilePath());
		            	// The same path is also stored in the static strUrlPlay.
		            	Constant.CarRecordContant.strUrlPlay = bean == null ? "" : bean.getFilePath();
		            	// Marks this launch with type 1; LocalVideoJump sends no type extra.
		            	intent.putExtra("type", 1);
		            	// NEW_TASK lets startActivity work when ctx is not an Activity context.
		            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		            	ctx.startActivity(intent);
					}
				}
		    	
		    });
		}
		
		return view;
	}
	
	/**
	 * Holder for local day rows: the title, the select-all label and the day's grid.
	 */
	static class ViewHolder
{
	TextView time_title;
	TextView muti_select;
	CustomGridViewInsideListView gv_local_images;
}

/**
 * Holder for online rows; keeping the adapter here lets rebinds reuse it instead of creating one
 * per bind.
 */
static class OnlineViewHolder
{
	AdapterNewMediaOnline adapterNewMediaOnline;
	CustomGridViewInsideListView gv_online;
}

	/**
	 * Hands the whole list, separators included, to the gallery through the VLCApplication
	 * singleton rather than the intent, with bean as the entry to show first.
	 */
	private void ImageJump(MachineBitmap bean) {
		Intent intent = new Intent();
		intent.setClass(ctx, activity_album_gallery.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		VLCApplication app = VLCApplication.getInstrance();
		app.setImageList(list);
		app.setGallery_default_bean(bean);
		ctx.startActivity(intent);
	}
	
	/**
	 * Starts the player with the path as "videourl"; SINGLE_TOP and BROUGHT_TO_FRONT reuse a
	 * player already at the top of the task instead of stacking a new one.
	 */
	private void LocalVideoJump(String FilePath) {
		 Intent intent = new Intent(ctx,IjkVideoLocalActivity.class);
         intent.putExtra("videourl", FilePath);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
         ctx.startActivity(intent);
	}

}
