/*
 * Keeps one shared set of file nodes for the camera save folder: all files, photo and video
 * subsets, the user's selection, and groups by time tag. initCamerData rebuilds the lists from
 * disk, newest first, and selectHeadIdDay must follow it to regroup fileArray and assign header
 * ids. Selection is kept both as a flag on each node and in fileSelectArray.
 * getAllSelectedFileNode reads the flags under the static lock, either directly or on a thread
 * that posts the result. The getters hand out the live lists, which callers such as the delete
 * dialog change in place.
 */
package com.ixvovo.application.filemanager.handler;

import android.os.Handler;
import android.os.Message;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.filenodehandler.ComparatorFile;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InitCameraDataInstance {
	
	/**
	 * These are handler what codes. INIT_CAMERA_DELETE_DATA carries a Boolean in obj, and
	 * INIT_CAMERA_GET_SELECT_DATA carries the selected list with the caller's own code in arg1.
	 */
	public static final int INIT_CAMERA_DATA_SELECT_OR_UNSELECT=1;
	public static final int INIT_CAMERA_GET_SELECT_DATA=2;
	public static final int INIT_CAMERA_DATA_FINISH=120;//刷新界面
	public static final int INIT_CAMERA_DATA_NO = 121;
	public static final int INIT_CAMERA_DELETE_DATA =3;//删除刷新
	public static final int INIT_CAMERA_REFLASH_BOTTOM_STATUS = 4;//刷新底部图标
	public static final int INIT_CAMERA_START_DELETE_DATA =5;//开始删除
	//flag
	private boolean mIsPhotoViewChange = false;
	//data
	private static volatile InitCameraDataInstance instance=null;
	private List<FileNode> fileArray=new ArrayList<FileNode>();
	private List<FileNode> fileSelectArray=new ArrayList<FileNode>();
	private LinkedList<FileNode> filePhototArray=new LinkedList<FileNode>();
	private ArrayList<FileNode> fileVideoArray=new ArrayList<FileNode>();
	private LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = new LinkedHashMap<String, LinkedList<FileNode>>();
	private Handler mHandler;
	//help
	private static Lock reentantLock=new ReentrantLock();
	
	/**
	 * Creation is double-checked: the volatile field lets the fast path skip the lock once it is
	 * set, and the lock is the same one that guards the data.
	 */
	public static InitCameraDataInstance getInstance(){
		if (instance==null) {
			try {
				reentantLock.lock();
				if (instance==null) {
					instance=new InitCameraDataInstance();
				}
			} finally{
				reentantLock.unlock();
			}
		}
		return instance;
	}
	
	/**
	 * Rebuilds the all, photo and video lists from files directly under the save path, skipping
	 * subdirectories. If listFiles returns null, the lists stay empty. The selection list and day
	 * groups are not cleared here. The lock is held meanwhile, so no selection read walks a list
	 * being rebuilt.
	 */
	public void initCamerData(Handler handler){
		reentantLock.lock();
		try {
		mHandler=handler;
		fileArray.clear();
		filePhototArray.clear();
		fileVideoArray.clear();
		String saveCameraDataPath=AppPathInfo.getSaveCameraDataPath();
		File file=new File(saveCameraDataPath);
		File[] files = file.listFiles();
		if (files!=null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile()) {
					FileNode fileNode=new FileNode();
					fileNode.setmFileName(f.getName());
					fileNode.setmFilePath(f.getPath());
					fileNode.setmFileCreateTime(f.lastModified());
					fileNode.setmFileIsSelected(false);
					String fileTypeFromName = UtilTools.getFileTypeFromName(f.getName());
					int fileTypeMarked = AdapterType.getFileTypeMarked(fileTypeFromName);
					fileNode.setmFileType(fileTypeMarked);
					// The index is the position in listFiles order, taken before sorting, so it
					// need not match the node's place in fileArray.
					fileNode.setIndex(i);
					String timeFromLong = UtilTools.getTimeFromLong(f.lastModified());
					fileNode.setmFileTime(timeFromLong);
					String timeTag = UtilTools.getTimeTag(timeFromLong);//获取时间标签
					fileNode.setTimtTag(timeTag);
					fileArray.add(fileNode);
					if (fileTypeMarked == 1) {						
						filePhototArray.add(fileNode);
					} else if (fileTypeMarked == 2) {
						fileVideoArray.add(fileNode);
					}
				}
			}
		}
		
		// ComparatorFile puts the newest first, and Collections.sort is stable, so equal times
		// keep their listFiles order.
		Collections.sort(fileArray,new ComparatorFile());
		Collections.sort(filePhototArray,new ComparatorFile());
		Collections.sort(fileVideoArray,new ComparatorFile());
		} finally {
			reentantLock.unlock();
		}
	}

	/**
	 * Because fileArray is sorted, groups are inserted in order of each tag's newest file and get
	 * header ids 0, 1, 2 in that order. For tags A, A, B, A holds two nodes with id 0 and B holds
	 * one node with id 1.
	 */
	public void selectHeadIdDay() {
		timeTagArrays.clear();
		// Remembers each tag's id so that later nodes of the same tag reuse it.
		HashMap<String, Integer> headerIdMap = new HashMap<String, Integer>();
		int headerId = 0;
		for( FileNode sortFile:fileArray){
			 String day = sortFile.getTimtTag();
			 if(!(timeTagArrays.containsKey(day))){
				 LinkedList<FileNode> sortFiles = new LinkedList<FileNode>();
				 sortFiles.add(sortFile);
				 timeTagArrays.put(day, sortFiles);
				 sortFile.setHeadId(headerId);
				 headerIdMap.put(day, headerId);
				 headerId++;
			 }else{
				LinkedList<FileNode> sortFiles = timeTagArrays.get(day);
				sortFiles.addLast(sortFile);
				sortFile.setHeadId(headerIdMap.get(day));
			 }
		}
	} 
	
	/**
	 * Marks every node and adds it to or removes it from fileSelectArray.
	 */
	public void setCameraDataIsSelectAll(boolean isSelect) {
		
		for (FileNode fileNode : fileArray) {
			fileNode.setmFileIsSelected(isSelect);
			if (isSelect) {
				// addSelectArray skips nodes already present, so selecting all twice adds no
				// duplicates.
				addSelectArray(fileNode);
			} else {
				removeSelectArray(fileNode);
			}
		}
	}
	
	/**
	 * Returns a new list in fileArray order, built from the node flags. Its order can differ from
	 * fileSelectArray, which holds nodes in the order they were added.
	 */
	public List<FileNode> getAllSelectedFileNode() {	
		
		reentantLock.lock();
		List<FileNode> fileNodeArray = new ArrayList<FileNode>();
		try {
			for ( FileNode fNode : fileArray) {
				if (fNode.ismFileIsSelected()) {
					fileNodeArray.add(fNode);
				}
			}
		} finally {
			reentantLock.unlock();
		}
		return fileNodeArray;
	
	}
	
	public void getAllSelectedFileNode(final Handler handler,final int what) {	

		new Thread(){
			@Override
			public void run() {
				reentantLock.lock();
				try {
					List<FileNode> fileNodeArray = new ArrayList<FileNode>();
					for ( FileNode fNode : fileArray) {
						if (fNode.ismFileIsSelected()) {
							fileNodeArray.add(fNode);
						}
					}

					Message msg=Message.obtain();
					msg.obj=fileNodeArray;
					// arg1 echoes the caller's code so one handler can tell requests apart. The
					// message is sent while the lock is still held.
					msg.arg1=what;
					msg.what=INIT_CAMERA_GET_SELECT_DATA;
					handler.sendMessage(msg);
				} finally {
					reentantLock.unlock();
				}
				
			}
		}.start();
		

	
	}
	
	public void addSelectArray(FileNode fileNode){
		// contains compares with equals by a linear scan, so select-all over n nodes takes about n
		// squared comparisons.
		if (!fileSelectArray.contains(fileNode)) {
			fileSelectArray.add(fileNode);
		}
	}
	
	public void removeSelectArray(FileNode fileNode){
		fileSelectArray.remove(fileNode);
	}
	
	/**
	 * Returns the field itself, not a copy, so changes made by callers alter the shared state.
	 */
	public List<FileNode> getFileArray() {
		return fileArray;
	}

	public LinkedHashMap<String, LinkedList<FileNode>> getTimeTagArrays() {
		return timeTagArrays;
	}
	
	public List<FileNode> getFileSelectArray() {
		return fileSelectArray;
	}

	public LinkedList<FileNode> getFilePhototArray() {
		return filePhototArray;
	}

	public ArrayList<FileNode> getFileVideoArray() {
		return fileVideoArray;
	}

	public boolean ismIsPhotoViewChange() {
		return mIsPhotoViewChange;
	}

	public void setmIsPhotoViewChange(boolean mIsPhotoViewChange) {
		this.mIsPhotoViewChange = mIsPhotoViewChange;
	}
	
}
