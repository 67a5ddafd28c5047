/*
 * Holds the two image views of one photo preview list item, found once in the item view so later
 * binding can reuse them.
 */
package com.ixvovo.application.photopreview.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.icartool.otgcamera.R;

public class ThumbViewHolder extends RecyclerView.ViewHolder{

	public ImageView iv,ivBig;

	public ThumbViewHolder(View itemView) {
		super(itemView);
		iv = (ImageView) itemView.findViewById(R.id.photo_preview_thumb);
		ivBig = (ImageView) itemView.findViewById(R.id.photo_preview_thumb_big);
	}
}
