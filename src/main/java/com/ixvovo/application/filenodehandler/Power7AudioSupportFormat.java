/*
 * Maps an extension to a photo or video type mark.
 */
package com.ixvovo.application.filenodehandler;

public class Power7AudioSupportFormat implements AudioSupportInterface{	
	/**
	 * 根据扩展名返回类型标记：图片为1，视频为2，其他返回传入值
	 * {@inheritDoc}
	 */
	@Override
	public int getSupportFormatMarked(int nMarked, String extension) {
		// Photo extensions match only in upper case, while video extensions match in any case.
		if(extension.equals("JPG") || extension.equals("PNG")){
			return 1;
		}else if(extension.equalsIgnoreCase("MP4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mov")) {
			return 2;
		}else{
			return nMarked;
		}
	}
}
