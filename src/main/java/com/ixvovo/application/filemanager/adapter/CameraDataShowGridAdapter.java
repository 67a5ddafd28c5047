/*
 * Supplies a grid of file nodes, reusing item views through a holder, loading thumbnails with
 * Glide and showing the select and mask overlays only in edit mode. For a video node without a
 * cached length, getVideoTime reads the duration on a worker thread and stores a formatted string
 * on the node. It then posts a message to the adapter's handler, which writes the string into the
 * row's text view. The node list is shared with the caller and is read by position from getView,
 * the worker thread and the handler alike.
 */
package com.ixvovo.application.filemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;

import java.util.List;

public class CameraDataShowGridAdapter extends BaseAdapter{
	/**
	 * This is the caller's list object itself, so positions passed to a pending duration read must
	 * still point to the same nodes when the thread and handler run.
	 */
	private List<FileNode> sortFileList;
	private Context mContext;
	private Handler mHandler;
	private boolean isEditMode;

	/**
	 * The message code that the worker thread sends and that the handler's switch matches.
	 */
	public final static int GET_VIDEO_TIME_LENGTH = 0x00;
	public CameraDataShowGridAdapter(Context mContext,Handler mHandler,List<FileNode> sortedList,boolean isEditMode){
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.sortFileList = sortedList;
		this.isEditMode = isEditMode;
	}
	@Override
	public int getCount() {
		// A null list counts as an empty grid.
		if (sortFileList == null|| sortFileList.size() == 0) {
			return 0;
		}
		return sortFileList.size();
	}
	@Override
	public Object getItem(int position) {
		return sortFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A recycled view keeps its holder as its tag, so the findViewById lookups run once per
		// inflated view.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.camera_datafile_chirld_item, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		FileNode fileNode = sortFileList.get(position);
		// Marks the text view with the node it now shows, so a duration read for the node it
		// showed before is not written into it.
		holder.videoTime.setTag(fileNode);
		int type = fileNode.getmFileType();
		// type 2 is a video file
		if(type == 2){
			holder.videoTime.setVisibility(View.VISIBLE);
			String lenth = fileNode.getTimgLength();
			// Clearing the text keeps a recycled view from showing the previous node's duration
			// while the new one is read.
			if(TextUtils.isEmpty(lenth)){
				holder.videoTime.setText("");
				getVideoTime(holder.videoTime,position);
			}else{
				holder.videoTime.setText(lenth);
			}
		}else{
			holder.videoTime.setVisibility(View.GONE);
		}
		setThumb(fileNode,holder.thumbImage);
		// Both overlays follow the node's selected flag, and only while edit mode is on.
		if(!isEditMode){
			holder.maskImage.setVisibility(View.GONE);
			holder.selectImage.setVisibility(View.GONE);
		}else{
			if(fileNode.ismFileIsSelected()){
				holder.selectImage.setVisibility(View.VISIBLE);
				holder.maskImage.setVisibility(View.VISIBLE);
			}else{
				holder.selectImage.setVisibility(View.GONE);
				holder.maskImage.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	private class ViewHolder{
		ImageView thumbImage;
		TextView videoTime;
		ImageView maskImage;
		ImageView selectImage;
		public ViewHolder(View view){
			thumbImage = (ImageView) view.findViewById(R.id.camera_data_thumb);
			maskImage = (ImageView) view.findViewById(R.id.camera_data_mask);
			selectImage = (ImageView) view.findViewById(R.id.camera_data_select);
			videoTime = (TextView) view.findViewById(R.id.camera_video_data_time);
		}
	}
	/**
	 * Starts one thread per call, so each bind of a video whose length is still empty starts
	 * another read. A duration of zero or less is stored as 00:00:00, which makes the length
	 * non-empty and stops further reads for that node.
	 */
	private void getVideoTime(final TextView text,final int position) {
		new Thread(){
			public void run() {
				FileNode node = sortFileList.get(position);
				int durationMs = FileUtil.getVideoTime(node.getmFilePath());
				if(durationMs <= 0){
					node.setTimgLength("00:00:00");
				}else{
					String time = VideoUtils.timeToStr(durationMs);
					node.setTimgLength(time);
				}
				Message msg = Message.obtain();
				msg.what = GET_VIDEO_TIME_LENGTH;
				msg.obj = text;
				msg.arg1 = position;
				// The view is not set from the worker thread; the handler does that on its own
				// thread.
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	private void setThumb(FileNode fileNode,ImageView imageView){
		boolean aviVideoFormat = false;
		String thumbPath;
		thumbPath = fileNode.getmFilePath();
		// The match is case-sensitive, so a name ending in .AVI loads its own path. A node named
		// clip.avi loads the jpg named after the prefix of clip.avi under the camera data path's
		// .Thumbs folder.
		aviVideoFormat = fileNode.getmFilePath().endsWith(".avi");
		// AVI files are shown through a jpg thumbnail stored in the .Thumbs folder
		if(aviVideoFormat){
			String name = fileNode.getmFileName();
			name = UtilTools.getPrefixFromName(name);
			thumbPath = AppPathInfo.getSaveCameraDataPath() + "/.Thumbs/" + name + ".jpg";
		}
		// The type's icon serves both while loading and when the load fails.
		Glide.with(mContext).load(thumbPath).placeholder(AdapterType.getPicID(fileNode.getmFileType())).error(AdapterType.getPicID(fileNode.getmFileType())).into(imageView);
	}

	/**
	 * Created without a Looper, so it runs on the thread that constructs the adapter. It re-reads
	 * the node by position to get the cached length, and sets it only while the text view still
	 * shows that node.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_VIDEO_TIME_LENGTH:
				TextView textView = (TextView) msg.obj;
				FileNode fileNode = sortFileList.get(msg.arg1);
				// Compares by identity against the tag set in getView, so a reused view keeps its
				// newer content.
				if (textView.getTag() == fileNode) {
					textView.setText(fileNode.getTimgLength());
				}
				break;
			default:
				break;
			}
		};
	}; 
	
	/**
	 * The flag only affects later getView calls; rows already on screen redraw only after the
	 * adapter is notified of a change.
	 */
	public void setIsEditMode(boolean isEdit){
		this.isEditMode = isEdit;
	}
	public boolean isEditMode(){
		return this.isEditMode;
	}
}
