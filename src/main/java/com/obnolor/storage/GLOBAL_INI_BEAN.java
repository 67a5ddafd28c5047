/*
 * Serializable holder of two app-wide settings, the push mode and the mobile-network flag. A new
 * instance starts at PUSH_MODE.NEVER with the flag off.
 */
package com.obnolor.storage;

import java.io.Serializable;

/**
 * Settings for every user, kept in global_ini.dat.
 */
public class GLOBAL_INI_BEAN implements Serializable {
	/**
	 * Kept fixed so that serialized instances still read back after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private Storage.PUSH_MODE push_mode = Storage.PUSH_MODE.NEVER;
	private boolean forbidden_with_mobile = false;
	
	public Storage.PUSH_MODE getPUSH_MODE() {
		return push_mode;
	}
	
	public void setPUSH_MODE(Storage.PUSH_MODE push_mode) {
		this.push_mode = push_mode;
	}
	
	public boolean get_forbidden_with_mobile() {
		return forbidden_with_mobile;
	}
	
	public void set_forbidden_with_mobile(boolean forbidden) {
		forbidden_with_mobile = forbidden;
	}
}
