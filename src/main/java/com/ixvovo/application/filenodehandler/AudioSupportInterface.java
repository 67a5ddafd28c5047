package com.ixvovo.application.filenodehandler;

/**
 * Maps a file extension to a type mark, returning nSupportMarked when the extension has no
 * mapping.
 */
public interface AudioSupportInterface {
	/**
	 * getSupportFormatMarked
	 * @param nSupportMarked 传入的默认类型标记
	 * @param extension 文件类型（扩展名）
	 * @return 重新定义返回的类型标记
	 */
	public int getSupportFormatMarked(int nSupportMarked, String extension);
}
