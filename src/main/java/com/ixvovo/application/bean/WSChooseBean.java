/*
 * One option of a single-choice settings list: the title to show, the value it stands for, and
 * whether it is the selected one.
 */
package com.ixvovo.application.bean;

/**
 * Title: WSChooseBean
 * Description: 设置中单选列表的选项数据实体类
 */
public class WSChooseBean {
	private String mWSChTitle = "";//显示的标题
	private String mWSChInfo = "";//选项的值
	/**
	 * Nothing here clears the flags of other options; whoever fills the list keeps only one
	 * selected.
	 */
	private boolean isChSelect = false;

	public String getWSChTitle() {
		return mWSChTitle;
	}

	public void setWSChTitle(String mWSChTitle) {
		this.mWSChTitle = mWSChTitle;
	}

	public String getWSChInfo() {
		return mWSChInfo;
	}

	public void setWSChInfo(String mWSChInfo) {
		this.mWSChInfo = mWSChInfo;
	}

	public boolean isChSelect() {
		return isChSelect;
	}

	public void setChSelect(boolean isChSelect) {
		this.isChSelect = isChSelect;
	}
}
