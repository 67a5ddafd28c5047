/*
 * Holds one user's account data for serialization, keeping the password, open id and access token
 * only in Tools.encrypt form and handing them back through Tools.decrypt.
 */
package com.obnolor.storage;

import com.obnolor.util.Tools;

import java.io.Serializable;

public class USER_INFO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String pwd = "";
	private boolean latest = false;
	private int user_type = 0;
	private String open_id = "";
	private String access_token = "";
	private String alias = "";
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The field holds only the result of Tools.encrypt from setPwd, so the serialized object
	 * carries that form, and each get decrypts it again; getOpenID and getAccessToken work the
	 * same way.
	 */
	public String getPwd() {
		return Tools.decrypt(pwd);
	}
	
	public void setPwd(String pwd) {
		this.pwd = Tools.encrypt(pwd);
	}
	
	public boolean getLatest() {
		return latest;
	}
	
	public void setLatest(boolean latest) {
		this.latest = latest;
	}
	
	public int getUserType() {
		return user_type;
	}

	public void setUserType(int user_type) {
		this.user_type = user_type;
	}

	public String getOpenID() {
		return Tools.decrypt(open_id);
	}

	public void setOpenID(String open_id) {
		this.open_id = Tools.encrypt(open_id);
	}
	
	public String getAccessToken() {
		return Tools.decrypt(access_token);
	}

	public void setAccessToken(String access_token) {
		this.access_token = Tools.encrypt(access_token);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
