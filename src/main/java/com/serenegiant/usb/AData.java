/*
 * Carries a converted frame's bytes plus width and height fields.
 */
package com.serenegiant.usb;

//接口返回数据
public class AData {

	public byte[] data = null;
	public int wide = 0;
	public int high = 0;

	public void SetData(byte[] data) {
		this.data = data;
	}

}
