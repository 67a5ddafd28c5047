/*
 * Holds the saved settings of one camera and turns a few fields into a different form at the
 * edges: the password goes through Tools.encrypt on set and Tools.decrypt on get, the cover Bitmap
 * is kept as JPEG bytes, and the model number is kept as a String but exposed as an int. The other
 * fields are stored and returned as given, with no checks.
 */
package com.obnolor.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnolor.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class CAMERA_INFO implements Serializable{
	/**
	 * Java serialization only reads a saved instance back when this value matches, so keep it
	 * fixed while saved camera lists must stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private String alias;
	private String id;
	private String user;
	private String pwd;
	private boolean https;	
	private int video_performance_level_4_lan;
	private int video_performance_level_4_p2p;
	private int cache_4_lan;
	private int cache_4_p2p;
	/**
	 * The cover is held as a byte array rather than a Bitmap, which Java serialization can write
	 * out along with the rest of the object.
	 */
	private byte[] cover;
	private String obj_id;	
	private String ssl;
	private String type;
	private String relay;
	private String model;
	private String alarm_lv;
	private String firmware_ver;
	private String webui_ver;
	private String ddns_host;
	private String ddns_port;
	private String mode;
	private String relogin;
	private String email;
	private String push;
	private String weixin;
	private String synctime;
	private boolean master; 
	private int stream;
	
	
	/**
	 * Every String field starts as "" and not null, so its getter returns an empty string until a
	 * setter stores something else. The cache defaults are 50 for LAN and 1000 for P2P.
	 */
	public CAMERA_INFO(){
		alias = "";
		id = "";
		user = "";
		pwd = "";
		https = false;
		video_performance_level_4_lan = 0;
		video_performance_level_4_p2p = 0;
		cache_4_lan = 50;
		cache_4_p2p = 1000;
		cover = null;
		obj_id = "";
		ssl = "";
		type = "";
		relay = "";
		model = "";
		alarm_lv = "";
		firmware_ver = "";
		webui_ver = "";
		ddns_host = "";
		ddns_port = "";
		mode = "";
		relogin = "";
		email = "";
		push = "";
		weixin = "";
		synctime = "";
		master = false;
		stream = 0;
	}
	public void setAlias(String value) {
		alias = value;
	}
	public String getAlias() {
		return alias;
	}
	public String getId() {
		return id;
	}
	public void setId(String value) {
		id = value;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String value) {
		user = value;
	}
	/**
	 * Returns Tools.decrypt of the stored field, so callers get back what they passed to setPwd
	 * only if the two Tools methods are inverses.
	 */
	public String getPwd() {
		return Tools.decrypt(pwd);
	}
	/**
	 * Only the result of Tools.encrypt is kept in the field, never the value passed in.
	 */
	public void setPwd(String value) {
		pwd = Tools.encrypt(value);
	}
	public boolean getHttps() {
		return https;
	}
	public void setHttps(boolean value) {
		https = value;
	}
	public int getVideo_performance_level_4_lan() {
		return video_performance_level_4_lan;
	}
	public void setVideo_performance_level_4_lan(int value) {
		video_performance_level_4_lan = value;
	}
	public int getVideo_performance_level_4_p2p() {
		return video_performance_level_4_p2p;
	}
	public void SetVideo_performance_level_4_p2p(int value){
		video_performance_level_4_p2p = value;
	}
	public int getCache_4_lan() {
		return cache_4_lan;
	}
	public void SetCache_4_lan(int value) {
		cache_4_lan = value;
	}
	public int getCache_4_p2p() {
		return cache_4_p2p;
	}
	public void SetCache_4_p2p(int value){
		cache_4_p2p = value;
	}
	
	/**
	 * Decodes the stored bytes on every call, so each call builds a new Bitmap. With no cover it
	 * returns null.
	 */
	public Bitmap getCover(){
		return cover == null? null : BitmapFactory.decodeByteArray(cover, 0, cover.length);
	}
	/**
	 * A null bitmap clears the cover. If compressing or closing the stream throws, the cover is
	 * also left null instead of holding partial bytes.
	 */
	public void SetCover(Bitmap bmp){
		if(bmp == null)
			cover = null;
		else{
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();					
				// Quality 100 is the highest JPEG setting, but the format is still lossy, so the
				// decoded cover may differ slightly from the bitmap passed in.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				cover = baos.toByteArray();					
				baos.close();				
			} catch (Exception e) {
				cover = null;
			}
		}
	}
	public String getObj_id() {
		return obj_id;
	}
	public void setObj_id(String value) {
		obj_id = value;
	}
	public String getSsl() {
		return ssl;
	}
	public void setSsl(String value) {
		ssl = value;
	}
	public String getType() {
		return type;
	}
	public void setType(String value) {
		type = value;
	}
	public String getRelay() {
		return relay;
	}
	public void setRelay(String value) {
		relay = value;
	}
	/**
	 * Parses the stored string. The constructor's "" and any other text that is not a number both
	 * give 0. For example, setModel(7) stores "7" and this returns 7.
	 */
	public int getModel() {
		int rst = 0;
		try{			
			rst = Integer.parseInt(model);	
		}catch(Exception e){	
		}
		
		return rst;
	}
	/**
	 * Concatenating with "" stores the int as its decimal text, which getModel parses back.
	 */
	public void setModel(int model) {
		this.model = "" + model;
	}
	public String getAlarm_lv() {
		return alarm_lv;
	}
	public void setAlarm_lv(String value) {
		alarm_lv = value;
	}
	public String getFirmware_ver() {
		return firmware_ver;
	}
	public void setFirmware_ver(String value) {
		firmware_ver = value;
	}
	public String getWebui_ver() {
		return webui_ver;
	}
	public void setWebui_ver(String value) {
		webui_ver = value;
	}
	public String getDdns_host() {
		return ddns_host;
	}
	public void setDdns_host(String value) {
		ddns_host = value;
	}
	public String getDdns_port() {
		return ddns_port;
	}
	public void setDdns_port(String value) {
		ddns_port = value;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String value) {
		mode = value;
	}
	public String getRelogin() {
		return relogin;
	}
	public void setRelogin(String value) {
		relogin = value;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String value) {
		email = value;
	}
	public String getPush() {
		return push;
	}
	public void setPush(String value) {
		push = value;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String value) {
		weixin = value;
	}
	public String getSynctime() {
		return synctime;
	}
	public void setSynctime(String value) {
		synctime = value;
	}
	public boolean get_master(){
		return master;
	}
	public void set_master(boolean value){
		master = value;
	}
	
	public int get_stream(){
		return stream;
	}
	
	public void set_stream(int value){
		stream = value;
	}
}
