/*
 * Fills a ListView-style list with refresh time points, one row per entry showing the time, a
 * formatted refresh count and a tip bubble. Rows are reused through convertView with a ViewHolder
 * kept in the tag, so every bind resets each field it touches. Past points get a separate text
 * colour.
 */
package com.qk.scratch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.scratch.R;
import com.qk.scratch.bean.TimePoint;

import java.util.List;

public class DialogListAdapter extends BaseAdapter {

    private List<TimePoint> mListData;
    private Context mContext;

    public DialogListAdapter(Context context, List<TimePoint> list) {
        mListData = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its three text views are looked up once; the holder is
        // stored as the tag so a reused row skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_dialog_item_layout, parent, false);
            holder = new ViewHolder();
            holder.time = convertView.findViewById(R.id.tv_time);
            holder.countDesc = convertView.findViewById(R.id.tv_count);
            holder.bubbleTips = convertView.findViewById(R.id.tv_bubble_tips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TimePoint entity = mListData.get(position);
        holder.time.setText(entity.getTime());
        holder.countDesc.setText(String.format(mContext.getString(
                R.string.next_refresh_count), entity.getCount()));
        // Both branches set the colour because a recycled row still carries the colour of the
        // entry it showed before.
        if (entity.isPastFlag()) {
            holder.time.setTextColor(mContext.getColor(R.color.dialog_title_count_past_color));
            holder.countDesc.setTextColor(mContext.getColor(R.color.dialog_title_count_past_color));
        } else {
            holder.time.setTextColor(mContext.getColor(R.color.dialog_title_count_normal_color));
            holder.countDesc.setTextColor(mContext.getColor(R.color.dialog_title_count_normal_color));

        }

        // Only an entry flagged as next shows the tip bubble; the rest use GONE so the bubble
        // takes no space.
        holder.bubbleTips.setVisibility(entity.isNextFlag() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class ViewHolder {
        TextView time;
        TextView countDesc;
        TextView bubbleTips;
    }
}
