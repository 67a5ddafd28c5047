/*
 * Lists the channel numbers in an int array, one row each, and shows a selection mark only on the
 * row whose number equals mCurrentChannel. setmCurrentChannel changes which number is marked, and
 * rows pick up the change the next time they are bound.
 */
package com.ixvovo.application.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.icartool.otgcamera.R;

public class WsChannelAdapter extends BaseAdapter {
	private Context mContext;
	private int mCurrentChannel;
	private int[] mChannelList;
	
	public WsChannelAdapter(Context mContext , int mCurrentChannel , int[] mChannelList){
		this.mContext = mContext;
		this.mCurrentChannel = mCurrentChannel;
		this.mChannelList = mChannelList;
	}
	
	@Override
	public int getCount() {
		// Null and empty arrays both count as zero rows, so getView and getItem are never asked
		// for a position then.
		if (mChannelList == null || mChannelList.length <=0 ) {
			return 0;
		}else {
			return mChannelList.length;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ws_listchoose_item, parent, false);
			viewHolder.item_titletv = (TextView) convertView.findViewById(R.id.ws_listchoose_item_titletv);
			viewHolder.item_selectiv = (ImageView) convertView.findViewById(R.id.ws_listchoose_item_selectiv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int item = mChannelList[position];
		// Concatenation with an empty string turns the int into its decimal text, for example 6
		// becomes "6".
		viewHolder.item_titletv.setText(""+item);
		// The mark is set both ways because recycled rows keep the previous item's visibility.
		if (item == mCurrentChannel) {
			viewHolder.item_selectiv.setVisibility(View.VISIBLE);
		}else {
			viewHolder.item_selectiv.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public Object getItem(int positon) {
		// Returns the channel number boxed as an Integer.
		return mChannelList[positon];
	}

	@Override
	public long getItemId(int position) {
		// Rows have no id of their own, so the position doubles as the id.
		return position;
	}
	
	private class ViewHolder{
		TextView item_titletv;
		ImageView item_selectiv;
	}

	public int getmCurrentChannel() {
		return mCurrentChannel;
	}

	public void setmCurrentChannel(int mCurrentChannel) {
		this.mCurrentChannel = mCurrentChannel;
	}
	

}
