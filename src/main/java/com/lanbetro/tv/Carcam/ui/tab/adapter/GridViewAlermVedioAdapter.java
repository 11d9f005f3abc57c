/*
 * Binds a list of MachineBitmap entries to grid tiles that share one item layout, where each entry
 * is either a date separator or a video. getView inflates a tile once and caches its child views
 * in an AlermViewHolderVedio stored as the view's tag. Because tiles are recycled, each bind sets
 * the visibility of the toggled views for both kinds of entry. Separator entries show month and
 * day labels built from the separator date and return early. Video entries get a 200x200 thumbnail
 * from their related path and, when multi_select is on, a gouzi overlay whose drawable follows the
 * application's exception-video selection set.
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

public class GridViewAlermVedioAdapter extends BaseAdapter {


	private final String TAG = "GridViewAlermVedioAdapter";
	private Context context;

	private List<MachineBitmap> AlermVedioList = new ArrayList<MachineBitmap>();

	private HashSet<Integer> AlermVedioSelectItemSet = new HashSet<>();

	private boolean multi_select = false;

	/**
	 * The list and set are kept by reference, not copied, so later changes the caller makes to
	 * that list are what getCount and getView read on the next refresh.
	 */
	public GridViewAlermVedioAdapter(Context context, List<MachineBitmap> AlermVedioList,HashSet<Integer> AlermVedioSelectItemSet) {
		this.AlermVedioList = AlermVedioList;
		this.context = context;
		this.AlermVedioSelectItemSet=AlermVedioSelectItemSet;
	}

	/**
	 * Only read in getView, so a change reaches tiles as they are next bound; tiles already on
	 * screen keep their old overlay until the grid redraws them.
	 */
	public void setMulti_select(boolean multi_select) {
		this.multi_select = multi_select;
	}

	public void setAlermVedioList(List<MachineBitmap> alermVedioList) {
		AlermVedioList = alermVedioList;
	}

	public void setAlermVedioSelectItemSet(HashSet<Integer> alermVedioSelectItemSet) {
		AlermVedioSelectItemSet = alermVedioSelectItemSet;
	}

	@Override
	public int getCount() {
		return AlermVedioList.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0 for every position; entries are
	 * only reachable through the list passed in.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		AlermViewHolderVedio holder = null;
		if (convertView == null) {
			convertView = View.inflate(this.context,R.layout.fragment_gesture_vedio_gv_item, null);

			holder = new AlermViewHolderVedio();

			ImageView iv = (ImageView) convertView.findViewById(R.id.nails_album);
			ImageView gouzi = (ImageView) convertView.findViewById(R.id.vedio_gouzi);
			ImageView play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
			TextView tv_data_sepate = (TextView)convertView.findViewById(R.id.tv_data_sepate);
			TextView tv_rizi= (TextView)convertView.findViewById(R.id.tv_rizi);
			holder.tv_rizi=tv_rizi;

			holder.iv = iv;
			holder.gouzi = gouzi;
			holder.play_icon = play_icon;

			holder.tv_data_sepate= tv_data_sepate;

			convertView.setTag(holder);
		} else {

			holder = (AlermViewHolderVedio) convertView.getTag();
		}
		MachineBitmap bean =null;
		try {
			bean = AlermVedioList.get(position);
			// If anything in this branch throws, the catch only logs it and control falls through
			// to the thumbnail code below. The tile then keeps whatever labels were set before the
			// failure and gets the related-path thumbnail.
			if (bean.isIfDataSepater()) {
				Picasso.with(context).
						load(R.drawable.date_seperate).into(holder.iv);

				holder.gouzi.setVisibility(View.GONE);
				holder.tv_data_sepate.setVisibility(View.VISIBLE);
				holder.tv_rizi.setVisibility(View.VISIBLE);
				// Placeholder text that the month label below replaces; it remains only if
				// SomeUtils.getMonth or getRizi throws first.
				holder.tv_data_sepate.setText(bean.getDataSepaterDate()==null?"Error":bean.getDataSepaterDate());
				holder.play_icon.setVisibility(View.GONE);
				String DataPoint=bean.getDataSepaterDate();
				String month= SomeUtils.getMonth(DataPoint);
				String rizi= SomeUtils.getRizi(DataPoint);
				holder.tv_data_sepate.setText(month==null?"Error":StringUtil.getQiMG(this.context,month)+ StringUtil.getMonthSuoXieFromNumber(context, month));
				holder.tv_rizi.setText(rizi==null?"Error":rizi+context.getResources().getString(R.string.day));
				return convertView;
			}else{
				// A recycled tile may last have shown a separator, so the date labels are hidden
				// and the play icon restored here.
				holder.tv_data_sepate.setVisibility(View.GONE);
				holder.tv_rizi.setVisibility(View.GONE);
				holder.play_icon.setVisibility(View.VISIBLE);

			}
		}catch (Exception e){
			Log.e(TAG,e.toString());
		}
		// Only reached for a separator whose branch threw above, since the normal separator path
		// has already returned.
		if(bean!=null && bean.isIfDataSepater()) holder.gouzi.setVisibility(View.GONE);
		// This runs outside the try, so an out-of-range position throws here and is not caught. A
		// null related path loads no file, which clears the tile's thumbnail.
		String relatedPath = AlermVedioList.get(position).getRelatedPath();
		Picasso.with(context).
				load(relatedPath == null ? null : new File(relatedPath)).resize(200,200).into(holder.iv);


		try{
			if(multi_select){
				// A bean left null by a failed lookup is checked here too; membership picks only
				// the drawable, while visibility follows multi_select.
				if(VLCApplication.getInstrance().getExceptionVideoSelectedSet().contains(bean)){
					holder.gouzi.setImageResource(R.drawable.white_sel_icon);
				}else{
					holder.gouzi.setImageResource(R.drawable.white_sel_no_icon);
				}
				holder.gouzi.setVisibility(View.VISIBLE);

			}else{
				holder.gouzi.setVisibility(View.GONE);
			}
		}catch (Exception e){
			Log.e(TAG,e.toString());
		}

		return convertView;
	}

	public class AlermViewHolderVedio {
		ImageView iv;
		ImageView gouzi;
		ImageView play_icon;
		TextView tv_rizi;
		TextView tv_data_sepate;
	}

}
