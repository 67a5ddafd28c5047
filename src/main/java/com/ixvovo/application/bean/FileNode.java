/*
 * Mutable holder for one local media file: name, path, display texts for time, size and video
 * length, a selection flag, and the grouping data the sticky timeline needs. There is no equals
 * override, so lists compare entries by identity. Every string field except TimgLength starts as
 * "" rather than null.
 */
package com.ixvovo.application.bean;

/**
 * Title: FileNode
 * Description: 本地文件数据实体类（equals 为对象本身）
 */
public class FileNode {
	private String mFileName = "";
	private String mFilePath = "";
	private long mFileCreateTime;
	private boolean mFileIsSelected = false;
	// 1 图片，2 视频
	private int mFileType;
	// 在目录列表中的位置
	private int index;
	private String mFileTime = "";
	// 日期分组标签
	private String TimtTag = "";
	private String mFileSize = "";
	private String mFileSizeLong = "";
	// 视频时长文字
	private String TimgLength;
	/**
	 * Header id for the timeline grid. CameraDataShowDetailAdapter.getHeaderId returns it, so
	 * files with the same value appear under one header.
	 */
	private int headId;

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public long getmFileCreateTime() {
		return mFileCreateTime;
	}

	public void setmFileCreateTime(long mFileCreateTime) {
		this.mFileCreateTime = mFileCreateTime;
	}

	public boolean ismFileIsSelected() {
		return mFileIsSelected;
	}

	public void setmFileIsSelected(boolean mFileIsSelected) {
		this.mFileIsSelected = mFileIsSelected;
	}

	public int getmFileType() {
		return mFileType;
	}

	public void setmFileType(int mFileType) {
		this.mFileType = mFileType;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getmFileTime() {
		return mFileTime;
	}

	public void setmFileTime(String mFileTime) {
		this.mFileTime = mFileTime;
	}

	/**
	 * The timeline header uses this both as its label and as the key whose list size it shows as
	 * the count.
	 */
	public String getTimtTag() {
		return TimtTag;
	}

	public void setTimtTag(String timtTag) {
		TimtTag = timtTag;
	}

	public String getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public void setmFileSizeLong(String mFileSizeLong) {
		this.mFileSizeLong = mFileSizeLong;
	}

	public String getTimgLength() {
		return TimgLength;
	}

	public void setTimgLength(String timgLength) {
		TimgLength = timgLength;
	}

	public int getHeadId() {
		return headId;
	}

	public void setHeadId(int headId) {
		this.headId = headId;
	}
}
