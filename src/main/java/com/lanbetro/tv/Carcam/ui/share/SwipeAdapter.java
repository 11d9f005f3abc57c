/*
 * Backs a list of NewNotesNodatabase trip records in which each row has a left content part and a
 * fixed-width right part. Taps on the right part are reported with the row position through
 * IOnItemRightClickListener. getCount reads the list set by the constructor or setDbGpsList.
 * getView reuses rows through ViewHolder, resets both parts' layout widths on every bind, and
 * fills the date, times, start and end positions and distance. setDbGpsList only swaps the list
 * reference and does not call notifyDataSetChanged itself.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.vonic.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {
    private final String TAG = "LvGspAdapter";
    private Context mContext = null;
    /**
     * Width in pixels given to each row's right part through LayoutParams.
     */
    private int mRightWidth = 0;

    private IOnItemRightClickListener mListener = null;

    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    public SwipeAdapter(Context ctx, int rightWidth, IOnItemRightClickListener l,List<NewNotesNodatabase> dbgpslist) {
        mContext = ctx;
        mRightWidth = rightWidth;
        mListener = l;
        dbGpsList=dbgpslist;
        // These three resource strings are read once here and reused by every getView call.
        notedInternetCalculate=mContext.getResources().getString(R.string.notedInternetCalculate);

        starting=mContext.getResources().getString(R.string.starting);
        ending=mContext.getResources().getString(R.string.ending);
    }
    /**
     * Takes effect only at the next getCount or getView call.
     */
    public void setDbGpsList(List<NewNotesNodatabase> dbGpsList){
        this.dbGpsList=dbGpsList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is built.
        return dbGpsList==null?0:dbGpsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read dbGpsList by position directly, so this method returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e(TAG, "getView");
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_notes_swipe, parent, false);
            holder = new ViewHolder();
            holder.item_left = convertView.findViewById(R.id.item_left);
            holder.item_right = convertView.findViewById(R.id.item_right);
            holder.tv_date= (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_time_line= (TextView) convertView.findViewById(R.id.tv_time_line);
            holder.tv_duration= (TextView) convertView.findViewById(R.id.tv_duration);
            holder.kiloMeter= (TextView) convertView.findViewById(R.id.kiloMeter);
            holder.startTV= (TextView) convertView.findViewById(R.id.startTV);
            holder.completeTV= (TextView) convertView.findViewById(R.id.completeTV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 重置左右两部分的宽高
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(lp1);
        // The left part gets MATCH_PARENT and the right part exactly mRightWidth. Both are rebuilt
        // on every bind, whether the row is new or recycled.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);

        // A new listener is attached on every bind so it captures this call's position. A recycled
        // row would otherwise report the position it showed before.
        holder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // 点击右侧部分
                    mListener.onRightClick(v, position);
                }
            }
        });

        NewNotesNodatabase bean= dbGpsList.get(position);
        // SomeUtils.isZh decides between the raw date and DateUtil.toEnglishDate of it.
        if(SomeUtils.isZh(mContext))
            holder.tv_date.setText(bean.getDate());
        else
            holder.tv_date.setText(DateUtil.toEnglishDate(bean.getDate()));
        holder.tv_duration.setText(bean.getSpend());
        holder.tv_time_line.setText(bean.getDuration());
        // A null start or end position shows the cached notedInternetCalculate text. Otherwise it
        // shows the label, " : " and the position.
        holder.startTV.setText(bean.getStartPosition()==null?notedInternetCalculate:starting+" : "+ bean.getStartPosition());
        holder.completeTV.setText(bean.getCompletePosition()==null?notedInternetCalculate:ending+" : "+bean.getCompletePosition());
        // A null distance shows "X".
        holder.kiloMeter.setText(bean.getDistance()==null?"X":bean.getDistance());

        return convertView;
    }

    private class ViewHolder {
        View item_left;
        View item_right;
        TextView tv_date;
        TextView tv_time_line;
        TextView tv_duration;
        TextView kiloMeter;
        TextView startTV;
        TextView completeTV;
    }
    private List<NewNotesNodatabase> dbGpsList ;
    private String notedInternetCalculate;
    private String starting;
    private String ending;
}
