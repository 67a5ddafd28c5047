package com.obnolor.storage;

import android.widget.ImageView;

import java.io.Serializable;
import java.util.Date;

/**
 * One media file found in a camera's album folder. image_view and selected hold list view state;
 * the view is not serialized.
 */
public class ALBUM_ITEM implements Serializable{
	private static final long serialVersionUID = 1L;

	private boolean image;
	private Date t;
	private long size;
	private String path;
	private String duration;
	
	public transient ImageView image_view;
	public boolean selected = false;
	
	public boolean getImage() {
		return image;
	}
	public void setImage(boolean image) {
		this.image = image;
	}
	public Date getDate() {
		return t;
	}
	public void setDate(Date date) {
		this.t = date;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * Two items are equal when both the image flag and the date match. Path, size and duration are
	 * ignored, so two files of the same kind with the same date compare equal. hashCode follows
	 * the same two fields.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean rst = true;
		if(this == obj)
			rst = true;
		else{
			if(obj != null && obj instanceof ALBUM_ITEM){
				ALBUM_ITEM item = (ALBUM_ITEM) obj;
				rst = this.image == item.image && this.t.equals(item.t);	
			}
			else
				rst = false;
		}
		
		return rst;
	}
	@Override
	public int hashCode() {
		return (t == null ? 0 : t.hashCode()) * 31 + (image ? 1 : 0);
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}

}
