/*
 * Orders file nodes by stored create time, newest first, returning -1, 0 or 1. Equal times tie.
 */
package com.ixvovo.application.filenodehandler;

import com.ixvovo.application.bean.FileNode;

import java.util.Comparator;

public class ComparatorFile implements Comparator<FileNode>{

	@Override
	public int compare(FileNode lhs, FileNode rhs) {
		
		return lhs.getmFileCreateTime()>rhs.getmFileCreateTime()?-1:lhs.getmFileCreateTime()==rhs.getmFileCreateTime()?0:1;
	
	}

}
