/*
 * Backs a GridView with a list of BeautyTicketInfo, one cell per entry showing name, college and
 * ticket text. getView inflates beauty_gridview_item only when no recycled cell is passed in. It
 * caches that cell's child views in a ViewHolder stored as the view's tag, so recycled cells skip
 * findViewById. The list is kept as passed, not copied, and getCount reads its size on each call.
 */
package com.quaronix.gbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.BeautyTicketInfo;

import java.util.List;

public class BeautyAdapter extends BaseAdapter {
	private List<BeautyTicketInfo> mbeautyticket;
	private LayoutInflater mLayoutInflater;
	private GridView mgridview;

	public BeautyAdapter(Context context, List<BeautyTicketInfo> ticketInfo, GridView gridview) {
		super();
		mbeautyticket = ticketInfo;
		mgridview = gridview;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A list of three tickets gives three cells at positions 0 to 2; a null list would throw
		// here.
		return mbeautyticket.size();
	}

	@Override
	public Object getItem(int position) {
		return mbeautyticket.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.beauty_gridview_item, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.beauty_grid_imageview);
			holder.mtext_beautyname = (TextView) convertView.findViewById(R.id.beauty_grid_nameText);
			holder.mtext_beautyticket = (TextView) convertView.findViewById(R.id.beauty_grid_ticketname);
			holder.mtext_beautycollege = (TextView) convertView.findViewById(R.id.beauty_grid_collegename);
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries the holder set above, so its views are reused and
			// only their text is refreshed below.
			holder = (ViewHolder) convertView.getTag();

		}
		BeautyTicketInfo bInfo = mbeautyticket.get(position);
		holder.mtext_beautyname.setText(bInfo.getBeauty_name());
		holder.mtext_beautycollege.setText(bInfo.getBeauty_collage());
		holder.mtext_beautyticket.setText(bInfo.getBeauty_ticket());
		return convertView;
	}

	private class ViewHolder {
		ImageView mImageView;
		TextView mtext_beautyname;
		TextView mtext_beautyticket;
		TextView mtext_beautycollege;
	}
}
