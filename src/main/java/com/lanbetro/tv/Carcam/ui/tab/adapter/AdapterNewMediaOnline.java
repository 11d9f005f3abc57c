/*
 * Binds one grid cell per MachineBitmap in list for online videos, showing a Picasso thumbnail
 * from the related path, a short time parsed from the file name, a parking badge, a selection mark
 * and a download progress wheel. AdapterNewMedia pushes the list, the multi-select mode and the
 * download state through the setters before each refresh. getView reads those values together with
 * the online selection set and the CommonVideoDownloading flag in VLCApplication. Every branch
 * sets each view's visibility or content explicitly because cells are recycled.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.vonic.Carcam.R;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.view.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class AdapterNewMediaOnline extends BaseAdapter {
	
	private final String TAG = "AdapterNewMediaOnline";
	
	private List<MachineBitmap> list;
	private Context ctx;
	private boolean multi_mode;
	private int CommonDownloadingProgress;
	private String CommonDownloadingFilePath;
	
	public AdapterNewMediaOnline(Context ctx)
	{
		this.ctx = ctx;
	}
	
	public void setCommonDownloadingFilePath(String CommonDownloadingFilePath)
	{
		this.CommonDownloadingFilePath = CommonDownloadingFilePath;
	}
	
	public void setCommonDownloadingProgress(int CommonDownloadingProgress)
	{
		this.CommonDownloadingProgress = CommonDownloadingProgress;
	}
	
	public void setMulti_mode(boolean multi_mode)
	{
		this.multi_mode = multi_mode;
	}
	
	public List<MachineBitmap> getList() {
		return list;
	}

	public void setList(List<MachineBitmap> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		Log.e(TAG,"getCount : " + (list == null ? 0 : list.size()));
		// A null list counts as empty, which also keeps getView from indexing it.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			view = View.inflate(ctx,R.layout.video_item_new, null);
			holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			holder.onlinevedio_sel = (ImageView) view.findViewById(R.id.onlinevedio_sel);
			holder.filetime = (TextView) view.findViewById(R.id.filetime);
			holder.parkmonitor = (ImageView) view.findViewById(R.id.parkmonitor);
			holder.pw_spinner = (ProgressWheel) view.findViewById(R.id.pw_spinner);
			holder.tvpercent = (TextView) view.findViewById(R.id.tvpercent);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// A null entry is only logged, so a recycled cell keeps everything it showed before.
		MachineBitmap bean = list.get(position);
		if(bean == null)
		{
			Log.e(TAG,"BEAN IS NULL");
		}
		else
		{
			// On a load failure Picasso shows album_default; fit() scales the image to the view's
			// size.
			Picasso.with(ctx).load(bean.getRelatedPath()).error(R.drawable.album_default).fit().into(holder.thumbnail);
			
			try
			{
				// Take the yyyyMMddHHmmss timestamp out of the file name
				String filename = bean.getFileName();
				// Names not starting with '2' are cut from their first '2'; if there is no '2' at
				// all, substring(-1) throws and the catch clears the time.
				if(!filename.startsWith("2"))
				{
					filename = filename.substring(filename.indexOf("2"));
				}
				if(filename.contains("_"))
				{
					filename = filename.substring(0, filename.indexOf("_"));
				}
				else
				{
					// Names with neither '_' nor ".MP4" throw here. The catch below then clears
					// the text a recycled row still shows.
					filename = filename.substring(0, filename.indexOf(".MP4"));
				}
				
				// The remaining stem is read as yyyyMMddHHmmss and rewritten as yyyy-MM-dd
				// HH:mm:ss; the cut below drops everything through the first dash, leaving MM-dd
				// HH:mm:ss.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				Date temp = formatter.parse(filename);
				SimpleDateFormat formatternew = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				String strFormatOut = formatternew.format(temp);
				strFormatOut = strFormatOut.substring(strFormatOut.indexOf("-") + 1, strFormatOut.length());
				holder.filetime.setText(strFormatOut);
			}
			catch(Exception e)
			{
				Log.e(TAG,e.toString());
				holder.filetime.setText("");
			}
			
			// The suffix test is case-sensitive: only names ending exactly in "P.MP4" get the
			// parking badge.
			if(bean.getFileName() != null && bean.getFileName().endsWith("P.MP4"))
			{
				holder.parkmonitor.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.parkmonitor.setVisibility(View.GONE);
			}
			
			if(multi_mode)
			{
				holder.onlinevedio_sel.setVisibility(View.VISIBLE);
				// Membership in the shared online selection set, which AdapterNewMedia toggles on
				// taps, decides the check icon.
				if(VLCApplication.getInstrance().getOnlineVideoSelectedSet().contains(bean))
				{
					holder.onlinevedio_sel.setImageResource(R.drawable.white_sel_icon);
				}
				else
				{
					holder.onlinevedio_sel.setImageResource(R.drawable.white_sel_no_icon);
				}
			}
			else 
			{
				holder.onlinevedio_sel.setVisibility(View.GONE);
			}
			
			// Only the cell whose path matches the current download, ignoring case, shows
			// progress, and only while the global downloading flag is set.
			if(bean.getFilePath() != null && CommonDownloadingFilePath != null && bean.getFilePath().equalsIgnoreCase(CommonDownloadingFilePath))
			{
				if(VLCApplication.CommonVideoDownloading)
				{
					// Percent is scaled to degrees with integer math: 50 gives 180, and 33 gives
					// 118 because 11880/100 truncates.
					holder.pw_spinner.setProgress((CommonDownloadingProgress * 360)/100);
					holder.pw_spinner.setVisibility(View.VISIBLE);
					holder.tvpercent.setVisibility(View.VISIBLE);
					holder.tvpercent.setText(CommonDownloadingProgress + "%");
				}
				else
				{
					holder.pw_spinner.setVisibility(View.GONE);
					holder.tvpercent.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.pw_spinner.setVisibility(View.GONE);
				holder.tvpercent.setVisibility(View.GONE);
			}
			
			}
		return view;
    }
	
	static class ViewHolder
	{
		ImageView thumbnail;
		ImageView onlinevedio_sel;
		TextView filetime;
		ImageView parkmonitor;
		ProgressWheel pw_spinner;
		TextView tvpercent;
	}
}
