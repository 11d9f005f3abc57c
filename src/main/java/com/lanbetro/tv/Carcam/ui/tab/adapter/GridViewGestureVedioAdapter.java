/*
 * Binds MachineBitmap entries to grid tiles for local videos, with date separators mixed into the
 * same list. Child views are looked up once per inflated tile and cached in a ViewHolderVedio tag.
 * A separator tile hides the play icon, resolution and type labels, and shows month and day text
 * derived from its date. A video tile shows a resolution label picked from its file path, a type
 * label and colour picked from its video type, a gouzi overlay shown in multi_mode, and a 200x200
 * thumbnail from its related path. All binding runs inside one try, so any failure is logged and
 * leaves the rest of the tile as the recycled view had it.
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
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class GridViewGestureVedioAdapter extends BaseAdapter {


	private final String TAG = "GridViewGestureVedioAdapter";
	private Context context;

	private List<MachineBitmap> GestureVedioList = new ArrayList<MachineBitmap>();

	private HashSet<Integer> VedioSelectedItemSet=new HashSet<>();

	private boolean multi_mode =false;

	private boolean MultiSelectMode = false;

	/**
	 * Starts with the field's empty list, so getCount returns 0 until setGestureVedioList supplies
	 * entries.
	 */
	public GridViewGestureVedioAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list and set by reference rather than copying them.
	 */
	public GridViewGestureVedioAdapter(Context context, List<MachineBitmap> GestureVedioList,HashSet<Integer> VedioSelectedItemSet) {
		this.context = context;
		this.GestureVedioList=GestureVedioList;
		this.VedioSelectedItemSet=VedioSelectedItemSet;
	}

	/**
	 * Read in getView to choose the gouzi visibility: VISIBLE when true, otherwise INVISIBLE,
	 * which keeps its layout space.
	 */
	public void setMulti_mode(boolean multi_mode) {
		this.multi_mode = multi_mode;
	}

	public void setMultiSelectMode(boolean multiSelectMode) {
		MultiSelectMode = multiSelectMode;
	}

	public void setGestureVedioList(List<MachineBitmap> gestureVedioList) {
		GestureVedioList = gestureVedioList;
	}

	public void setVedioSelectedItemSet(HashSet<Integer> vedioSelectedItemSet) {
		VedioSelectedItemSet = vedioSelectedItemSet;
	}

	@Override
	public int getCount() {
		return GestureVedioList.size();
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
		ViewHolderVedio holder;
		if (convertView == null) {
			holder = new ViewHolderVedio();
			convertView = View.inflate(this.context,R.layout.fragment_gesture_vedio_gv_item, null);

			ImageView iv = (ImageView) convertView.findViewById(R.id.nails_album);
			ImageView play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
			ImageView gouzi = (ImageView) convertView.findViewById(R.id.vedio_gouzi);
			TextView tv_data_sepate = (TextView)convertView.findViewById(R.id.tv_data_sepate);
			TextView tv_rizi= (TextView)convertView.findViewById(R.id.tv_rizi);
			TextView tv_resolution=(TextView)convertView.findViewById(R.id.tv_resolution);
			TextView tv_video_type=(TextView)convertView.findViewById(R.id.tv_video_type);

			holder.play_icon = play_icon;
			holder.tv_data_sepate = tv_data_sepate;
			holder.iv = iv;
			holder.gouzi = gouzi;
			holder.tv_rizi = tv_rizi;
			holder.tv_resolution=tv_resolution;
			holder.tv_video_type=tv_video_type;


			convertView.setTag(holder);
		} else {
			holder = (ViewHolderVedio) convertView.getTag();


		}


		try{
			MachineBitmap bean = GestureVedioList.get(position);
			if (bean.isIfDataSepater()) {
				Picasso.with(context).
						load(R.drawable.date_seperate).into(holder.iv);

				holder.gouzi.setVisibility(View.GONE);
				// Separator and video tiles share one layout, so each branch sets the visibility
				// of every toggled view for tiles recycled from the other kind.
				holder.tv_data_sepate.setVisibility(View.VISIBLE);
				holder.tv_rizi.setVisibility(View.VISIBLE);
				// Replaced by the month label below unless the date parsing throws first.
				holder.tv_data_sepate.setText(bean.getDataSepaterDate()==null?"Error":bean.getDataSepaterDate());
				holder.play_icon.setVisibility(View.GONE);
				holder.tv_resolution.setVisibility(View.GONE);
				holder.tv_video_type.setVisibility(View.GONE);
				String DataPoint=bean.getDataSepaterDate();
				String month= SomeUtils.getMonth(DataPoint);
				String rizi= SomeUtils.getRizi(DataPoint);
				holder.tv_data_sepate.setText(month==null?"Error":StringUtil.getQiMG(this.context,month)+ StringUtil.getMonthSuoXieFromNumber(context, month));
				holder.tv_rizi.setText(rizi==null?"Error":rizi+context.getResources().getString(R.string.day));
			}else{
				holder.tv_data_sepate.setVisibility(View.GONE);
				holder.tv_rizi.setVisibility(View.GONE);
				holder.play_icon.setVisibility(View.VISIBLE);
				holder.tv_resolution.setVisibility(View.VISIBLE);
				holder.tv_video_type.setVisibility(View.VISIBLE);

				// resolution label is derived from the file path
				String path=bean.getFilePath();
				// A null file path throws here and skips the rest of this tile's binding. Any path
				// containing "720p" shows 720p, and every other path, for example one naming 480p,
				// shows 1080p.
				if(path.contains("720p")){
					holder.tv_resolution.setText("720p");
				}else{
					holder.tv_resolution.setText("1080p");
				}

				// video type label and color
				switch (bean.getVideoType()){
					// A type outside 0 to 5 matches no case, so the label keeps the text and
					// colour of whatever item the recycled tile last showed.
					case 0:
						holder.tv_video_type.setText(context.getString(R.string.loop));
						holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
						break;
					case 1:
						holder.tv_video_type.setText(context.getString(R.string.relate));
						holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.smooth_green));
						break;
					case 2:
						holder.tv_video_type.setText(context.getString(R.string.exception));
						holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.red));
						break;
					case 3:
						holder.tv_video_type.setText(context.getString(R.string.monitoring));
						holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.light_green));
						break;
					case 4:
						holder.tv_video_type.setText(context.getString(R.string.secondCamera));
						holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.lightOrange));
						break;
					case 5:
						holder.tv_video_type.setText("影片");
						holder.tv_video_type.setBackgroundColor(context.getResources().getColor(R.color.black));
						break;
				}




				holder.gouzi.setVisibility(multi_mode?View.VISIBLE:View.INVISIBLE);
				// Selection is looked up in the application's set of selected local videos by
				// object equality, not by position.
				if(VLCApplication.getInstrance().getLocalVideoSelectedSet().contains(bean)){
					holder.gouzi.setImageResource(R.drawable.multi_selected_gouzi);
				}else{
					holder.gouzi.setImageResource(R.drawable.multi_unselected_gouzi);
				}

				if(bean.isIfDataSepater()) holder.gouzi.setVisibility(View.GONE);

				// With no related path nothing is loaded, so a recycled tile keeps the thumbnail
				// of its earlier item.
				if(bean.getRelatedPath()!=null) {
					Picasso.with(context).
							load(new File(bean.getRelatedPath())).resize(200,200).into(holder.iv);
				}
			}
		}catch (Exception e){
			Log.e(TAG,e.toString());
		}





		return convertView;
	}

	/**
	 * Caches the tile's child views so findViewById runs once per inflated view instead of on
	 * every bind.
	 */
	public  class ViewHolderVedio {
		ImageView iv;
		ImageView gouzi;
		ImageView play_icon;
		TextView tv_rizi;
		TextView tv_data_sepate;
		TextView tv_resolution;
		TextView tv_video_type;
	}

}
