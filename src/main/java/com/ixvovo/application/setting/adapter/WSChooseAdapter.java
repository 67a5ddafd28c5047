/*
 * List adapter over WSChooseBean items: each row shows the bean's title and a check image that is
 * visible only when the bean is selected. Rows are reused through a ViewHolder stored in the
 * view's tag.
 */
package com.ixvovo.application.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.WSChooseBean;

import java.util.List;

public class WSChooseAdapter extends BaseAdapter {
	private Context mContext;
	private List<WSChooseBean> mChooseBeans;

	public WSChooseAdapter(Context mContext, List<WSChooseBean> mChooseBeans, Handler mHandler) {
		this.mContext = mContext;
		this.mChooseBeans = mChooseBeans;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return mChooseBeans == null ? 0 : mChooseBeans.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its views; a recycled row takes them back from its
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ws_listchoose_item, parent, false);
			viewHolder.item_titletv = (TextView) convertView.findViewById(R.id.ws_listchoose_item_titletv);
			viewHolder.item_selectiv = (ImageView) convertView.findViewById(R.id.ws_listchoose_item_selectiv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		WSChooseBean bean = mChooseBeans.get(position);
		viewHolder.item_titletv.setText(bean.getWSChTitle());
		// Visibility is set both ways on every bind, so a recycled row never keeps the check mark
		// of its previous bean.
		viewHolder.item_selectiv.setVisibility(bean.isChSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return mChooseBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items move.
		return position;
	}

	private class ViewHolder{
		TextView item_titletv;
		ImageView item_selectiv;
	}
}
