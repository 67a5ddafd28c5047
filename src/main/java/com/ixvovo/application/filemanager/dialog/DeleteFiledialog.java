/*
 * Confirms and carries out deletion of a given list of file nodes. The dialog shows localized text
 * with OK and Cancel buttons. Cancel only dismisses. OK dismisses, posts
 * INIT_CAMERA_START_DELETE_DATA to the handler and starts a thread that deletes each file from
 * disk and drops its node from the shared lists in InitCameraDataInstance. The thread ends by
 * posting INIT_CAMERA_DELETE_DATA with a Boolean result, so the handler sees a start message and
 * then a finish message.
 */
package com.ixvovo.application.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DeleteFiledialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private TextView mDeleteFileTitle;
	private TextView mDeleteFileOk;
	private TextView mDeleteFileCancel;
	private Handler mHandler;
	/**
	 * The nodes to delete, kept as the caller's list and walked later on the worker thread.
	 */
	private List<FileNode> fileNodeArray;

	public DeleteFiledialog( Context context, Handler handler,List<FileNode> fileNodeArray, int themeResId) {
		super(context, themeResId);
		mContext = context;
		mHandler = handler;
		this.fileNodeArray = fileNodeArray;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_file);
		initView();
		initListener();
		
	}

	private void initView() {
		mDeleteFileTitle = (TextView) findViewById(R.id.dialog_delete_title);
		mDeleteFileCancel = (TextView) findViewById(R.id.dialog_bottom_button_cancel);
		mDeleteFileOk = (TextView) findViewById(R.id.dialog_bottom_button_ok);
		mDeleteFileTitle.setText(Strings.getString(R.string.File_Manager_Ensure_Delete_File, mContext));
		mDeleteFileCancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
		mDeleteFileOk.setText(Strings.getString(R.string.App_Button_OK, mContext));
	}

	private void initListener() {
		mDeleteFileCancel.setOnClickListener(this);
		mDeleteFileOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_bottom_button_cancel:
			dismiss();
			break;
		case R.id.dialog_bottom_button_ok:
			// Dismissing first closes the dialog at once, and the deletion then runs without it.
			dismiss();
			deleteAllSelectFile();
			break;
		default:
			break;
		}
	}

	private void deleteAllSelectFile() {
		// This is posted before the thread starts, so it reaches the handler's queue ahead of the
		// finish message.
		mHandler.sendEmptyMessage(InitCameraDataInstance.INIT_CAMERA_START_DELETE_DATA);
		
		new Thread() {
			@Override
			public void run() {
				List<FileNode> fileArray = InitCameraDataInstance.getInstance().getFileArray();
				List<FileNode> fileSelectArray = InitCameraDataInstance.getInstance().getFileSelectArray();
				LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = InitCameraDataInstance.getInstance().getTimeTagArrays();
				boolean isDeleteSuccful = true;
				for ( FileNode fileNode : fileNodeArray ) {
					File file = new File(fileNode.getmFilePath());
					boolean delete = file.delete();
					// A failed delete keeps the node in every list and clears the result flag, but
					// the loop still tries the remaining files.
					if( !delete ){
						isDeleteSuccful = false;
						continue;
					}
					LinkedList<FileNode> fileNodes = timeTagArrays.get(fileNode.getTimtTag());
					fileArray.remove(fileNode);				
					fileNodes.remove(fileNode);
					fileSelectArray.remove(fileNode);
					// Type marks 1 and 2 are the ones initCamerData sorted into the photo and
					// video lists.
					if (fileNode.getmFileType() == 1) {
						List<FileNode> filePhototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
						filePhototArray.remove(fileNode);
					} else if (fileNode.getmFileType() == 2) {
						List<FileNode> fileVideotArray = InitCameraDataInstance.getInstance().getFileVideoArray();
						fileVideotArray.remove(fileNode);
					}
				}
				
				Message msg = Message.obtain();
				msg.what=InitCameraDataInstance.INIT_CAMERA_DELETE_DATA;
				// This is a boxed Boolean that is true only if every delete succeeded, so an empty
				// list also reports true.
				msg.obj=isDeleteSuccful;
				mHandler.sendMessage(msg);
				
			}
		}.start();


	}	 
}
