/*
 * Turns a user id and camera id into folder and file paths under two base directories and keeps
 * the data in those files. Each list getter casts the result of FileSystemObject.read and falls
 * back to a new empty object when the read returns null, so callers never get null even before the
 * first save. Getters and add_camera create any folders they need as they go. Removal methods
 * delete whole folders, passing the Context only for paths under data_path.
 */
package com.obnolor.storage;

import android.content.Context;

import com.obnolor.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * data_path + /obnolor/<user>/<camera> holds album files and an ALARM subfolder. dev_path + /users
 * holds global_ini.dat, users.dat and each user's cameras.dat and collections.dat. Names start
 * with "/", so base paths are appended as given.
 */
public class StorageHelper {
	private static final String SD_WORK_FOLDER = "/obnolor";
	private static final String DEV_WORK_FOLDER = "/users";
	
	private static final String GLOBAL_FILE_NAME = "/global_ini.dat";
	private static final String USERS_FILE_NAME = "/users.dat";
	private static final String CAMERAS_FILE_NAME = "/cameras.dat";
	private static final String CAMERA_COVER_FILE_NAME = "/cover.dat";
	private static final String COLLECTIONS_FILE_NAME = "/collections.dat";
	
	/**
	 * Makes the two top-level folders that the other paths are built under. It checks each one
	 * first, so calling it again does nothing.
	 */
	public static void create_work_folder(String dev_path, String data_path){
		if(!FileSystemObject.is_exist_file(data_path + SD_WORK_FOLDER))
			FileSystemObject.mkdir(data_path + SD_WORK_FOLDER);
		if(!FileSystemObject.is_exist_file(dev_path + DEV_WORK_FOLDER))
			FileSystemObject.mkdir(dev_path + DEV_WORK_FOLDER);
	}
	
	/**
	 * With no saved file, or a failed read, this returns a GLOBAL_INI_BEAN built with its default
	 * constructor. Nothing is written until save_global_ini is called.
	 */
	public static GLOBAL_INI_BEAN get_global_ini(String dev_path){	
		GLOBAL_INI_BEAN ret = (GLOBAL_INI_BEAN) FileSystemObject.read(dev_path + DEV_WORK_FOLDER + GLOBAL_FILE_NAME);
		if(ret == null)
			ret = new GLOBAL_INI_BEAN();
		
		return ret;
	}
	
	public static void save_global_ini(GLOBAL_INI_BEAN ini, String dev_path){
		FileSystemObject.write(ini, dev_path + DEV_WORK_FOLDER + GLOBAL_FILE_NAME);
	}
	
	/**
	 * The cast is unchecked. A file holding some other type is only found out when an element is
	 * used as a USER_INFO.
	 */
	public static ArrayList<USER_INFO> get_users_list(String dev_path){
		ArrayList<USER_INFO> ret = (ArrayList<USER_INFO>)FileSystemObject.read(dev_path + DEV_WORK_FOLDER + USERS_FILE_NAME);
		if(ret == null)
			ret = new ArrayList<USER_INFO>();
		
		return ret;
	}
	
	public static void save_users_list(ArrayList<USER_INFO> user_list, String dev_path){
		FileSystemObject.write(user_list, dev_path + DEV_WORK_FOLDER + USERS_FILE_NAME);
	}
	
	/**
	 * Deletes the user's whole folder under data_path, with the context, and the whole folder
	 * under dev_path, without it. This removes every camera folder, album and list file for that
	 * user, but it does not remove the user from users.dat.
	 */
	public static void remove_user(String user_id, String dev_path, String data_path, Context context){
		//SD
		FileSystemObject.delete(data_path + SD_WORK_FOLDER + "/" + user_id, context);
		//device		
		FileSystemObject.delete(dev_path + DEV_WORK_FOLDER + "/" + user_id);
	}
	
	/**
	 * Besides reading cameras.dat, this creates the user's folders under both bases, so the first
	 * call for a new user also sets up the place where save_camera_list writes.
	 */
	public static ArrayList<CAMERA_INFO> get_camera_list(String user_id, String dev_path, String data_path){
		//SD
		String path = data_path + SD_WORK_FOLDER + "/" + user_id;
		if(!FileSystemObject.is_exist_file(path))
			FileSystemObject.mkdir(path);
		//device
		path = dev_path + DEV_WORK_FOLDER + "/" + user_id;
		if(!FileSystemObject.is_exist_file(path))
			FileSystemObject.mkdir(path);
		ArrayList<CAMERA_INFO> ret = (ArrayList<CAMERA_INFO>) FileSystemObject.read(path + CAMERAS_FILE_NAME);
		if(ret == null)
			ret = new ArrayList<CAMERA_INFO>();
		
		return ret;
	}
	
	/**
	 * Uses only the dev_path side and creates the user folder if needed. As with the other lists,
	 * it returns an empty list when the file has not been saved yet.
	 */
	public static ArrayList<Storage.COLLECTION_INFO> get_collections_list(String user_id, String dev_path){
		//device
		String path = dev_path + DEV_WORK_FOLDER + "/" + user_id;
		if(!FileSystemObject.is_exist_file(path))
			FileSystemObject.mkdir(path);
		ArrayList<Storage.COLLECTION_INFO> ret = (ArrayList<Storage.COLLECTION_INFO>) FileSystemObject.read(path + COLLECTIONS_FILE_NAME);
		if(ret == null)
			ret = new ArrayList<Storage.COLLECTION_INFO>();
		
		return ret;
	}
	
	/**
	 * Writes to the user folder under dev_path. get_camera_list or get_collections_list is what
	 * creates that folder.
	 */
	public static void save_camera_list(String user_id, ArrayList<CAMERA_INFO> camera_list, String dev_path){
		FileSystemObject.write(camera_list, dev_path + DEV_WORK_FOLDER + "/" + user_id + CAMERAS_FILE_NAME);
	}
	
	public static void save_collections_list(String user_id, ArrayList<Storage.COLLECTION_INFO> collections_list, String dev_path){
		FileSystemObject.write(collections_list, dev_path + DEV_WORK_FOLDER + "/" + user_id + COLLECTIONS_FILE_NAME);
	}
	
	/**
	 * Only creates the camera's folders on both sides. It does not add the camera to cameras.dat;
	 * that list is saved separately.
	 */
	public static void add_camera(String user_id, String camera_id, String dev_path, String data_path){
		//SD
		String path = data_path + SD_WORK_FOLDER + "/" + user_id + "/" + camera_id + "/";
		if(!FileSystemObject.is_exist_file(path))
			FileSystemObject.mkdir(path);
		//device
		path = dev_path + DEV_WORK_FOLDER + "/" + user_id + "/" + camera_id + "/";
		if(!FileSystemObject.is_exist_file(path))
			FileSystemObject.mkdir(path);
	}
	
	/**
	 * Each delete runs only if its folder exists, so removing a camera twice or one that was never
	 * added does nothing.
	 */
	public static void remove_camera(String user_id, String camera_id, String dev_path, String data_path, Context context){
		String path = data_path + SD_WORK_FOLDER + "/" + user_id + "/" + camera_id + "/";
		if(FileSystemObject.is_exist_file(path))
			FileSystemObject.delete(path, context);
		path = dev_path + DEV_WORK_FOLDER + "/" + user_id + "/" + camera_id + "/";
		if(FileSystemObject.is_exist_file(path))
			FileSystemObject.delete(path);
	}
	
	/**
	 * Creates the folder if needed, so the returned path always names a folder that callers can
	 * write album files into.
	 */
	public static String get_album_folder(String user_id, String camera_id, String data_path){
		String rst = data_path + SD_WORK_FOLDER + "/" + user_id + "/" + camera_id;
		if(!FileSystemObject.is_exist_file(rst))
			FileSystemObject.mkdir(rst);
		
		return rst;
	}
	
	/**
	 * Lists non-empty files whose names are 14 digits plus a three-character extension. The digits
	 * are parsed as the date. Only .jpg counts as an image.
	 */
	public static ArrayList<ALBUM_ITEM> get_local_records_list(String user_id, String camera_id, String data_path){
		ArrayList<ALBUM_ITEM> ret = new ArrayList<ALBUM_ITEM>();
		String path = data_path + SD_WORK_FOLDER + "/" + user_id + "/" + camera_id;
		if(FileSystemObject.is_exist_file(path)){
			ArrayList<File> arry_folder = new ArrayList<File>();
			FileSystemObject.getFiles(arry_folder, path);
			for(int i = 0; i < arry_folder.size(); i ++){
				File tmp = arry_folder.get(i);
				// A name must be exactly 14 digits, a dot and three word characters, and the file
				// must not be empty. So "x.jpg" and a 14-digit name ending in ".jpeg" are both
				// skipped.
				if(tmp.isFile() && 
				   tmp.getName().matches("^\\d{14}\\.\\w{3}$") &&
				   tmp.length() != 0){
					// The .jpg check is case-sensitive, so a 14-digit name ending in ".JPG" is
					// still listed but marked as not an image.
					ALBUM_ITEM album_item = new ALBUM_ITEM();
					
					//name
					String tmp_name = tmp.getName();
					//is image	
					if(tmp_name.matches("^\\d*\\.jpg$"))
						album_item.setImage(true);
					else
						album_item.setImage(false);
					//size
					album_item.setSize(tmp.length());
					//date			
					Date date = Tools.StrToDate(tmp_name.substring(0, 14));
					// If the 14 digits do not parse, the item keeps a null date and is still added
					// to the list.
					if(date != null)
						album_item.setDate(date);
					//path
					album_item.setPath(tmp.getAbsolutePath());
					
					// Inserting at index 0 reverses the order that getFiles returned. For example,
					// files listed as A, B, C come back as C, B, A.
					ret.add(0, album_item);
				}
			}	
		}
		
		return ret;
	}
	
	/**
	 * Deleting the camera folder also removes its ALARM subfolder. The folder is then made again,
	 * so get_local_records_list and get_album_folder still find an empty folder afterwards.
	 */
	public static void delete_local_records_list(String user_id, String camera_id, String data_path, Context c){
		String path = data_path + SD_WORK_FOLDER + "/" + user_id + "/" + camera_id;
		if(FileSystemObject.is_exist_file(path))
			FileSystemObject.delete(path, c);
		FileSystemObject.mkdir(path);
	}
	
	/**
	 * Creates ALARM under the camera's album folder and then the alarm_id folder inside it, one
	 * level at a time. It returns the inner path.
	 */
	public static String get_alarm_folder(String user_id, String alarm_id, String camera_id, String data_path){
		String rst = data_path + SD_WORK_FOLDER + "/" + user_id + "/" + camera_id + "/" + "ALARM";
		if(!FileSystemObject.is_exist_file(rst))
			FileSystemObject.mkdir(rst);
		rst += "/" + alarm_id;
		if(!FileSystemObject.is_exist_file(rst))
			FileSystemObject.mkdir(rst);
		
		return rst;
	}
	
	/**
	 * Removes the whole ALARM folder, including every alarm_id subfolder, and leaves the camera's
	 * album files in place.
	 */
	public static void delete_alarm_folder(String user_id, String camera_id, String data_path, Context context){
		String path = data_path + SD_WORK_FOLDER + "/" + user_id + "/" + camera_id + "/" + "ALARM";
		if(FileSystemObject.is_exist_file(path))
			FileSystemObject.delete(path, context);
	}
	
}
