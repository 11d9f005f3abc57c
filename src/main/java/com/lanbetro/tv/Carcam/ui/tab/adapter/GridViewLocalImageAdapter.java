/*
 * Binds MachineBitmap entries to grid tiles for local images, with date separators mixed into the
 * same list. A tile is inflated once and its child views are cached in a ViewHolderImage tag, and
 * each bind sets the toggled views for both kinds of entry because tiles are recycled. Image tiles
 * load the full file at its path, scaled to fit, and show the parkmonitor marker when the file
 * name starts with "P". They also show the gouzi overlay in multimode, with a drawable chosen by
 * the application's image selection set. Separator tiles show the separator image and month and
 * day labels.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class GridViewLocalImageAdapter extends BaseAdapter {


	private final String TAG = "GridViewLocalImageAdapter";
	private Context context;

	private boolean multimode =false;
	private boolean MultiSelect = false;

	private List<MachineBitmap> imageList = new ArrayList<MachineBitmap>();

	private HashSet<Integer> ImageSelectedItemSet=new HashSet<>();

	/**
	 * Starts with the field's empty list, so getCount returns 0 until setImageList supplies
	 * entries.
	 */
	public GridViewLocalImageAdapter(Context context) {
		this.context = context;
	}

	public GridViewLocalImageAdapter(Context context, List<MachineBitmap> imageList,HashSet<Integer> ImageSelectedItemSet) {
		this.context = context;
		this.imageList=imageList;
		this.ImageSelectedItemSet=ImageSelectedItemSet;
	}

	public void setMultimode(boolean multimode) {
		this.multimode = multimode;
	}

	public void setMultiSelect(boolean multiSelect) {
		MultiSelect = multiSelect;
	}

	/**
	 * Returns the held list itself, the same object the caller passed in.
	 */
	public List<MachineBitmap> getImageList() {
		return imageList;
	}

	public void setImageList(List<MachineBitmap> imageList) {
		this.imageList = imageList;
	}

	public void setImageSelectedItemSet(HashSet<Integer> imageSelectedItemSet) {
		ImageSelectedItemSet = imageSelectedItemSet;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderImage viewHolder=null;
		if (convertView == null) {
			viewHolder= new ViewHolderImage();
			convertView = View.inflate(this.context,R.layout.fragment_local_image_gv_item, null);
			TextView tv_data_sepate = (TextView)convertView.findViewById(R.id.tv_data_sepate);
			viewHolder.tv_data_sepate=tv_data_sepate;
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_local);
			viewHolder.iv = iv;
			ImageView iv_gouzi=(ImageView)convertView.findViewById(R.id.iv_gouzi);
			viewHolder.iv_gouzi=iv_gouzi;
			TextView tv_rizi= (TextView)convertView.findViewById(R.id.tv_rizi);
			viewHolder.tv_rizi=tv_rizi;
			ImageView iv_parkmonitor=(ImageView)convertView.findViewById(R.id.parkmonitor);
			viewHolder.parkmonitor=iv_parkmonitor;
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolderImage) convertView.getTag();
		}

		MachineBitmap bean=null;
		try{
			// An out-of-range position is logged and leaves bean null. The code below then treats
			// the tile as a non-separator, hiding the date labels and still setting the gouzi.
			bean = imageList.get(position);
		}catch (Exception ex){
			Log.e(TAG,"imageList adapter is null"+ex.toString());
		}

		try{
			// With a null bean no image is loaded, so a recycled tile keeps the picture of its
			// earlier item.
			if(bean!=null){
				if (bean.isIfDataSepater()) {
					Log.e(TAG,"sepater :"+position);
					viewHolder.iv_gouzi.setVisibility(View.GONE);
					viewHolder.parkmonitor.setVisibility(View.INVISIBLE);
					Picasso.with(context).
							load(R.drawable.date_seperate).into(viewHolder.iv);


				} else {
					// fit() scales to the ImageView's measured size, RGB_565 uses two bytes per
					// pixel instead of four, and the placeholder shows until the file decodes.
					Picasso.with(context).load(new File(bean.getFilePath()))
							.fit().config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_play_sel)
							.into(viewHolder.iv);

					// file names starting with "P" mark parking-monitor captures
					try {
						if (SomeUtils.GetFileNameFromPath(bean.getFilePath()).startsWith("P")) {
							viewHolder.parkmonitor.setVisibility(View.VISIBLE);
						} else {
							viewHolder.parkmonitor.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						// A failure reading the file name hides the marker so a recycled tile does
						// not keep it.
						viewHolder.parkmonitor.setVisibility(View.INVISIBLE);
					}

				}
			}




			// A null file path makes new File throw above, which skips this block and leaves the
			// labels and gouzi as the recycled tile had them.
			if(bean!=null && bean.isIfDataSepater()) {
				viewHolder.tv_data_sepate.setVisibility(View.VISIBLE);
				viewHolder.tv_rizi.setVisibility(View.VISIBLE);
				String DataPoint=bean.getDataSepaterDate();
				String month= SomeUtils.getMonth(DataPoint);
				String rizi= SomeUtils.getRizi(DataPoint);
				viewHolder.tv_data_sepate.setText(month==null?"Error":StringUtil.getQiMG(this.context,month)+ StringUtil.getMonthSuoXieFromNumber(context, month));
				viewHolder.tv_rizi.setText(rizi==null?"Error":rizi+context.getResources().getString(R.string.day));

				viewHolder.iv_gouzi.setVisibility(View.GONE);
			}else{
				viewHolder.tv_data_sepate.setVisibility(View.GONE);
				viewHolder.tv_rizi.setVisibility(View.GONE);

				// INVISIBLE rather than GONE keeps the gouzi's space in the layout when multimode
				// is off.
				viewHolder.iv_gouzi.setVisibility(multimode?View.VISIBLE:View.INVISIBLE);
				// Selection is looked up in the application's set of selected images by object
				// equality. ImageSelectedItemSet is not used.
				if(VLCApplication.getInstrance().getImageSelectedSet().contains(bean)){
					viewHolder.iv_gouzi.setImageResource(R.drawable.multi_selected_gouzi);
				}else{
					viewHolder.iv_gouzi.setImageResource(R.drawable.multi_unselected_gouzi);
				}
			}
		}catch (Exception e){
			Log.e(TAG,e.toString());
		}





		return convertView;
	}

	/**
	 * Holds the tile's child views, looked up once at inflation and reused through the view's tag.
	 */
	public class ViewHolderImage {
		ImageView iv,iv_gouzi,parkmonitor;
		TextView tv_rizi;
		TextView tv_data_sepate;
	}

}
