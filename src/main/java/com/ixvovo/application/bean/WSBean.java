/*
 * Holds the state of one settings option as plain mutable fields with getters and setters and no
 * logic of its own: title and subtitle text, a title resource id, and flags for having a toggle,
 * being on, being unselectable and showing the default path.
 */
package com.ixvovo.application.bean;

/**
 * Title: WSBean
 * Description: 通用设置选项按钮数据实体类
 *
 */
public class WSBean {
	/**
	 * Both start empty rather than null, so callers can read them before any setter runs.
	 */
	private String mWSTitle = "", mWSInfo = "";//标题和副标题
	private boolean isHasOnOff = false;//按钮类型控件的开关
	private boolean isOn = false;//按钮开启的界面状态
	private boolean isCanNotSelect = false;//按钮不可点击状态
	/**
	 * Stays -1 until setClickType is called; nothing here checks the values passed in.
	 */
	private int clickType = -1;
	private int titleId;//选项按钮的标题ID
	private boolean isShowDefultPath = false;

	// 获取标题
	public String getWSTitle() {
		return mWSTitle;
	}

	// 设置标题
	public void setWSTitle(String mWSTitle) {
		this.mWSTitle = mWSTitle;
	}

	// 获取副标题
	public String getWSInfo() {
		return mWSInfo;
	}

	// 设置副标题
	public void setWSInfo(String mWSInfo) {
		this.mWSInfo = mWSInfo;
	}

	// 是否有开关按钮
	public boolean isHasOnOff() {
		return isHasOnOff;
	}

	// 设置是否有开关按钮
	public void setHasOnOff(boolean isHasOnOff) {
		this.isHasOnOff = isHasOnOff;
	}

	// 获取不可选中状态
	public boolean isCanNotSelect() {
		return isCanNotSelect;
	}

	// 设置不可选中状态
	public void setCanNotSelect(boolean isCanNotSelect) {
		this.isCanNotSelect = isCanNotSelect;
	}

	// 获取开关开启状态
	public boolean isOn() {
		return isOn;
	}

	// 设置开关状态
	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	// 获取按钮类型
	public int getClickType() {
		return clickType;
	}

	// 设置按钮类型
	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	// 是否显示默认路径
	public boolean isShowDefultPath() {
		return isShowDefultPath;
	}

	// 设置是否显示默认路径
	public void setShowDefultPath(boolean showDefultPath) {
		isShowDefultPath = showDefultPath;
	}

	// 获取标题ID
	public int getTitleId() {
		return titleId;
	}

	// 设置标题ID
	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}
}
