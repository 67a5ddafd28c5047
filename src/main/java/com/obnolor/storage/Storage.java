/*
 * Keeps the app's shared state in static fields: global settings, the list of users who have
 * signed in before, the current user, and that user's cameras and camera collections. init must
 * run first with a Context, because most methods return early or give an empty value while
 * m_context is null. Camera and collection calls also need a current user chosen with
 * set_current_user. The public flag uccam switches camera calls to a separate camera list handled
 * by UCCamStorageHelper. Otherwise changes go through StorageHelper under two folders, and
 * collection changes notify one registered listener.
 */
package com.obnolor.storage;

import android.content.Context;
import android.graphics.Bitmap;

import com.obnolor.util.Tools;
import com.obnolor.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * All members are static, so every caller shares one copy of this state for the whole process.
 */
public class Storage 
{
	/**
	 * User type codes that update_user stores; ACCOUNT_USER keeps name and password, QQ_USER and
	 * FACEBOOK_USER keep them as open id and access token, and OFFLINE_USER keeps neither.
	 */
	public static final int OFFLINE_USER = 0;
	public static final int ACCOUNT_USER = 1;
	public static final int QQ_USER = 2;
	public static final int FACEBOOK_USER = 3;
	
	/**
	 * Kept inside the global settings object and written to disk by set_push_mode.
	 */
	public enum PUSH_MODE
	{
		NEVER,
		IN_RUNNING,
		ALWAYS
	}
	
	//摄像机合集信息
	public static class COLLECTION_INFO implements Serializable
	{
        /**
         * Java serialization checks this value, so changing it makes data serialized with the old
         * value unreadable.
         */
        private static final long serialVersionUID = 1L;
        /**
         * New collections built by merge_collections set only id, alias and cover_url; the other
         * fields keep these defaults (user "guest", valid true, recent and stream 0).
         */
        public String collection_id = "";
		public String alias = "";
		public String user = "guest";
		public String pwd = "";
		public String cover_url = "";
		public boolean valid = true;
		public int recent = 0;
		public int stream = 0;
	}
	
	/**
	 * Called after a change to the collection list has been saved.
	 */
	public interface collections_changed_listener 
	{
		public abstract void on_collections_changed();
	}
	
	/**
	 * Only one listener is held; a new call replaces the old one, and null stops notifications.
	 */
	public static void set_collections_changed_listener(collections_changed_listener listener)
	{
		m_collections_changed_listener = listener;
	}
	
	private static collections_changed_listener m_collections_changed_listener = null;
	
	/**
	 * Also serves as the "initialized" flag that nearly every method checks first.
	 */
	private static Context m_context = null;
	
	//存储路径
	private static String dev_path = "";
	/**
	 * External folder from FileSystemObject, passed to the helpers for camera data, albums,
	 * records and alarm folders; dev_path is used for the user list, settings and lists.
	 */
	private static String data_path = "";
	
	//全局设置
	private static GLOBAL_INI_BEAN global_ini = new GLOBAL_INI_BEAN();
	
	//预登录用户
	private static ArrayList<USER_INFO> user_list = new ArrayList<USER_INFO>();
	
	//当前登录用户
	private static String m_user_id = "";
	
	//摄像机
	private static ArrayList<CAMERA_INFO> camera_list = new ArrayList<CAMERA_INFO>();
	
	//摄像机合集
	private static ArrayList<COLLECTION_INFO> collections_list = new ArrayList<COLLECTION_INFO>();
	
	//----------------------全局函数----------------------//
	
	public static void init(Context context)
	{
		// Folders, users, settings and the separate camera list are loaded only on the first call;
		// later calls just swap in the new context below.
		if(m_context == null)
		{
			//应用存储路径
			dev_path = context.getApplicationContext().getFilesDir().getAbsolutePath();
			data_path = FileSystemObject.getExternalPath();
			StorageHelper.create_work_folder(dev_path, data_path);
			//预登录用户
			user_list = StorageHelper.get_users_list(dev_path);
			//全局设置
			global_ini = StorageHelper.get_global_ini(dev_path);
			
			//初始化免费摄像机相关信息
			uccam_cameras_list = UCCamStorageHelper.init(context);
		}
		
		// Stored on every call, so the last context passed is the one later used for file deletion
		// and media scanning.
		m_context = context;
	}
	
	public static PUSH_MODE push_mode()
	{
		// Reads the in-memory settings loaded by init; before init this is a default
		// GLOBAL_INI_BEAN.
		return global_ini.getPUSH_MODE();
	}
	
	public static void set_push_mode(PUSH_MODE pushMode)
	{
		// The whole settings object is saved right away after each change.
		global_ini.setPUSH_MODE(pushMode);
		StorageHelper.save_global_ini(global_ini, dev_path);
	}
	
	public static boolean forbidden_with_mobile()
	{
		return global_ini.get_forbidden_with_mobile();
	}
	
	public static void set_forbidden_with_mobile(boolean forbidden)
	{
		global_ini.set_forbidden_with_mobile(forbidden);
		StorageHelper.save_global_ini(global_ini, dev_path);
	}
	
	//取得预登陆用户列表
	public static ArrayList<USER_INFO> get_users_info()
	{
		// Returns the live list, not a copy; edits made through it reach disk only with the next
		// save_users_list call made here.
		return user_list;
	}
	
	//如果不存在，则新建预登陆用户
	public static void update_user(String id, String name, String pwd, int user_type, String alias)
	{
		if(m_context == null)
		{
			return;
		}
		
		// The loop does not stop at a match, so it clears Latest on every user and sets it only on
		// the one with this id.
		boolean find_id = false;
		int index = 0;
		for(USER_INFO info : user_list)
		{
			info.setLatest(false);
			
			if(info.getId().equals(id))
			{
				find_id = true;
				index = user_list.indexOf(info);
				
				info.setUserType(user_type);
				
				info.setLatest(true);
				info.setAlias(alias);
					
				// For OFFLINE_USER the name and pwd arguments are ignored.
				if(user_type == Storage.ACCOUNT_USER)
				{
					info.setName(name);
					info.setPwd(pwd);
				}
				else if(user_type == Storage.QQ_USER || user_type == Storage.FACEBOOK_USER)
				{
					info.setOpenID(name);
					info.setAccessToken(pwd);
				}
			}
		}
		
		if(find_id == false)
		{
			// Unknown id: a new entry is appended, already at the end of the list.
			USER_INFO info = new USER_INFO();
			info.setId(id);
			info.setUserType(user_type);
			
			info.setLatest(true);
			info.setAlias(alias);
			
			if(user_type == Storage.ACCOUNT_USER)
			{
				info.setName(name);
				info.setPwd(pwd);
			}
			else if(user_type == Storage.QQ_USER || user_type == Storage.FACEBOOK_USER)
			{
				info.setOpenID(name);
				info.setAccessToken(pwd);
			}
			
			user_list.add(info);
		}
		else
		{
			// Moves the matched user to the end, so the list runs from least to most recently
			// updated; for example [A, B, C] updated with A becomes [B, C, A].
			USER_INFO info = user_list.remove(index);
			user_list.add(info);
		}
		
		// The list is saved on every call, whether the user was new or updated.
		StorageHelper.save_users_list(user_list, dev_path);
	}
	
	/**
	 * 清除所有帐号的Latest标志
	 */
	public static void clear_user_latest() 
	{
		// Unlike the other user methods this has no m_context check, and it saves the list even
		// when it was empty.
		for(USER_INFO info : user_list)
		{
			info.setLatest(false);
		}
		
		StorageHelper.save_users_list(user_list, dev_path);
	}
	
	//删除预登陆用户
	public static void remove_user(String id)
	{
		if(m_context == null)
		{
			return;
		}
		
		boolean find_id = false;
		for(USER_INFO info : user_list)
		{
			if(info.getId().equals(id))
			{
				find_id = true;
				// The break right after removal ends the for-each, which keeps it from throwing
				// ConcurrentModificationException.
				user_list.remove(info);
				break;
			}
		}
		
		if(find_id)
		{
			// Only a user that was in the list has its stored data removed and the list saved; an
			// unknown id does nothing.
			StorageHelper.remove_user(id, dev_path, data_path, m_context);
			StorageHelper.save_users_list(user_list, dev_path);
			
			// Removing the signed-in user also ends the session, leaving no current user and empty
			// camera and collection lists.
			if(m_user_id.equals(id))
			{
				m_user_id = "";
				
				camera_list.clear();
				collections_list.clear();
			}
		}
	}
	
	//如果该用户是已登录用户，则多次设置无效
	public static void set_current_user(String id)
	{
		if(m_context == null)
		{
			return;
		}
		
		// Setting the same user again returns here, so the lists in memory are not reloaded from
		// files and unsaved edits survive.
		if(m_user_id.equals(id))
		{
			return;
		}
		
		boolean find_id = false;
		for(USER_INFO info : user_list)
		{
			if(info.getId().equals(id))
			{
				find_id = true;
				break;
			}
		}
		
		// An id not in user_list leaves the current user and lists unchanged.
		if(find_id)
		{
			m_user_id = id;
			camera_list.clear();
			collections_list.clear();
			
			//从摄像机列表信息文件里面加载摄像机列表
			camera_list = StorageHelper.get_camera_list(id, dev_path, data_path);
			
			//从摄像机合集列表文件里面加载摄像机合集列表
			collections_list = StorageHelper.get_collections_list(id, dev_path);
		}
	}
	
	//返回当前用户ID
	public static String get_current_user_id()
	{
		if(m_context == null)
		{
			return "";
		}
		
		if(m_user_id.equals(""))
		{
			return "";
		}
		
		// Returns the id only while the user is still in user_list; otherwise "" as if no one were
		// signed in.
		for(USER_INFO info : user_list)
		{
			if(info.getId().equals(m_user_id))
			{
				return info.getId();
			}
		}
		
		return "";
	}
	
	//返回当前用户别名
	public static String get_current_user_alias()
	{
		if(m_context == null)
		{
			return "";
		}
		
		if(m_user_id.equals(""))
		{
			return "";
		}
		
		for(USER_INFO info : user_list)
		{
			if(info.getId().equals(m_user_id))
			{
				// Same lookup as get_current_user_id, but it returns the alias stored by
				// update_user.
				return info.getAlias();
			}
		}
		
		return "";
	}
	
	//----------------------摄像机列表相关函数----------------------//
	
	public static boolean uccam = false;
	/**
	 * Replaced in init by the list UCCamStorageHelper loads; used by camera calls only while uccam
	 * is true.
	 */
	private static ArrayList<CAMERA_INFO> uccam_cameras_list = new ArrayList<CAMERA_INFO>();
	
	public static ArrayList<CAMERA_INFO> get_cameras()
	{
		// Returns the live list chosen by the flag, so callers see later changes.
		if(uccam) return uccam_cameras_list;
		
		return camera_list;
	}
	
	public static ArrayList<COLLECTION_INFO> get_collections()
	{
		// Collections have no uccam branch; this is always the current user's list.
		return collections_list;
	}
	
	//合并服务器的摄像机信息
	//服务器无此摄像机则本地删除
	//服务器有此摄像机则本地更新
	//服务器有，本地没有则本地添加
	public static boolean merge_cameras(ArrayList<WebService.SERVICE_CAMERA_INFO> server_cameras_list)
	{
		// Always works on the per-user camera_list, whatever the uccam flag says.
		if(m_context == null)
		{
			return false;
		}
		
		if(m_user_id.equals(""))
		{
			return false;
		}
		
		boolean bChanged = false;
		
		//更新
		Iterator<CAMERA_INFO> it = camera_list.iterator();
		while(it.hasNext())
		{
			CAMERA_INFO local_camera_info = it.next();
			
			boolean found = false;
			
			for(WebService.SERVICE_CAMERA_INFO server_camera_info : server_cameras_list)
			{
				if(!local_camera_info.getId().equals(server_camera_info.id))
				{
					continue;
				}
				
				found = true;
				
				// For a camera already known locally only https, obj_id and alias follow the
				// server; model, user and pwd stay as they are.
				if(local_camera_info.getHttps() != server_camera_info.https)
				{
					local_camera_info.setHttps(server_camera_info.https);
					bChanged = true;
				}
				
				if(!local_camera_info.getObj_id().equals(server_camera_info.obj_id))
				{
					local_camera_info.setObj_id(server_camera_info.obj_id);
					bChanged = true;
				}
				
				if(!local_camera_info.getAlias().equals(server_camera_info.alias))
				{
					local_camera_info.setAlias(server_camera_info.alias);
					bChanged = true;
				}
				
				break;
			}
			
			if(!found)
			{
				it.remove();
				
				bChanged = true;
			}
		}
		
		//添加
		for(WebService.SERVICE_CAMERA_INFO server_camera_info : server_cameras_list)
		{
			boolean found = false;
			
			for(CAMERA_INFO local_camera_info : camera_list)
			{
				if(local_camera_info.getId().equals(server_camera_info.id))
				{
					found = true;
					break;
				}
			}
			
			if(!found)
			{
				CAMERA_INFO local_camera_info = new CAMERA_INFO();
				local_camera_info.setId(server_camera_info.id);
				local_camera_info.setObj_id(server_camera_info.obj_id);
				local_camera_info.setHttps(server_camera_info.https);
				local_camera_info.setAlias(server_camera_info.alias);
				try 
				{
					// A model that does not parse as an int, null included, becomes 0 through the
					// catch.
					local_camera_info.setModel(Integer.parseInt(server_camera_info.model));
				} 
				catch (Exception e) 
				{
					local_camera_info.setModel(0);
				}
				
				// An empty server user falls back to user "admin" with an empty password.
				if(!server_camera_info.user.equals(""))
				{
					local_camera_info.setUser(server_camera_info.user);
					local_camera_info.setPwd(server_camera_info.pwd);
				}
				else
				{
					local_camera_info.setUser("admin");
					local_camera_info.setPwd("");
				}
				
				camera_list.add(local_camera_info);
				bChanged = true;
			}
		}
		
		// The file is written only when something changed; the return value tells the caller the
		// same.
		if(bChanged)
		{
			StorageHelper.save_camera_list(m_user_id, camera_list, dev_path);
		}
		
		return bChanged;
	}
	
	//合并服务器的摄像机合集信息
	//服务器无此合集则本地删除
	//服务器有此合集则本地更新
	//服务器有，本地没有则本地添加
	public static boolean merge_collections(ArrayList<WebService.SERVICE_COLLECTION_INFO> server_collections_list)
	{
		if(m_context == null)
		{
			return false;
		}
		
		if(m_user_id.equals(""))
		{
			return false;
		}
		
		boolean bChanged = false;
		
		//更新
		Iterator<COLLECTION_INFO> it = collections_list.iterator();
		while(it.hasNext())
		{
			COLLECTION_INFO local_collection_info = it.next();
			
			boolean found = false;
			
			for(WebService.SERVICE_COLLECTION_INFO server_collection_info : server_collections_list)
			{
				// Same three-step merge as merge_cameras, matched on collection_id and updating
				// only alias and cover_url.
				if(!local_collection_info.collection_id.equals(server_collection_info.collection_id))
				{
					continue;
				}
				
				found = true;
				
				if(!local_collection_info.alias.equals(server_collection_info.alias))
				{
					local_collection_info.alias = server_collection_info.alias;
					bChanged = true;
				}
				
				if(!local_collection_info.cover_url.equals(server_collection_info.cover_url))
				{
					local_collection_info.cover_url = server_collection_info.cover_url;
					bChanged = true;
				}
				
				break;
			}
			
			if(!found)
			{
				it.remove();
				
				bChanged = true;
			}
		}
		
		//添加
		for(WebService.SERVICE_COLLECTION_INFO server_collection_info : server_collections_list)
		{
			boolean found = false;
			
			for(COLLECTION_INFO local_collection_info : collections_list)
			{
				if(local_collection_info.collection_id.equals(server_collection_info.collection_id))
				{
					found = true;
					break;
				}
			}
			
			if(!found)
			{
				// New entries keep the COLLECTION_INFO defaults for user, pwd, valid, recent and
				// stream.
				COLLECTION_INFO local_collection_info = new COLLECTION_INFO();
				local_collection_info.collection_id = server_collection_info.collection_id;
				local_collection_info.alias = server_collection_info.alias;
				local_collection_info.cover_url = server_collection_info.cover_url;
				
				collections_list.add(local_collection_info);
				bChanged = true;
			}
		}
		
		if(bChanged)
		{
			StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
			
			// The listener runs after the save, so it sees the list as stored.
			if(m_collections_changed_listener != null)
			{
				m_collections_changed_listener.on_collections_changed();
			}
		}
		
		return bChanged;
	}
	
	//保存摄像机列表
	public static void save_cameras()
	{
		if(m_context == null)
		{
			return;
		}
		
		// In uccam mode no signed-in user is needed; in the other mode there must be one.
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		//保存摄像机列表信息文件
		if(uccam)
		{
			// The UCCam helper is given only the context, not the list in memory.
			UCCamStorageHelper.save_camera_list(m_context);
		}
		else
		{
			StorageHelper.save_camera_list(m_user_id, camera_list, dev_path);
		}
	}
	
	//添加摄像机
	public static void add_camera(CAMERA_INFO camera_info)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		// Cameras with an empty id are rejected, and a duplicate id below returns without
		// replacing the stored entry.
		if(camera_info.getId().equals(""))
		{
			return;
		}
		
		//列表中没有，才添加
		if(uccam)
		{
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_info.getId()))
				{
					return;
				}
			}
			
			uccam_cameras_list.add(camera_info);
			
			//摄像机独有的一些数据
			UCCamStorageHelper.add_camera(camera_info);
		}
		else
		{
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_info.getId()))
				{
					return;
				}
			}
			
			// The camera is added in memory, and StorageHelper.add_camera is passed only the user
			// and camera id, not the list.
			camera_list.add(camera_info);
			
			//摄像机独有的一些数据
			StorageHelper.add_camera(m_user_id, camera_info.getId(), dev_path, data_path);
		}
	}
	
	//添加摄像机合集
	public static void add_collection(COLLECTION_INFO collection_info)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(m_user_id.equals(""))
		{
			return;
		}
		
		// Collections need a non-empty, unused id; after adding, the list is saved and the
		// listener told.
		if(collection_info.collection_id.equals(""))
		{
			return;
		}
		
		//列表中没有，才添加
		for(COLLECTION_INFO info : collections_list)
		{
			if(info.collection_id.equals(collection_info.collection_id))
			{
				return;
			}
		}
		
		collections_list.add(collection_info);
		
		//摄像机合集列表信息文件
		StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
		
		if(m_collections_changed_listener != null)
		{
			m_collections_changed_listener.on_collections_changed();
		}
	}
	
	//删除摄像机
	public static void remove_camera(String camera_id)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					// Return follows removal right away, so the for-each never steps on after the
					// list changed.
					uccam_cameras_list.remove(info);
					
					UCCamStorageHelper.remove_camera(info.getId());
					return;
				}
			}
		}
		else
		{
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					// The helper is given the id, folders and context before the entry leaves the
					// list.
					StorageHelper.remove_camera(m_user_id, info.getId(), dev_path, data_path, m_context);
					
					camera_list.remove(info);
					return;
				}
			}
		}
	}
	
	//删除摄像机合集
	public static void remove_collection(String collection_id)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(m_user_id.equals(""))
		{
			return;
		}
		
		// A collection id that is not found leaves the list untouched, with nothing saved and no
		// listener call.
		for(COLLECTION_INFO info : collections_list)
		{
			if(info.collection_id.equals(collection_id))
			{
				collections_list.remove(info);
				
				//摄像机合集列表信息文件
				StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
		
				if(m_collections_changed_listener != null)
				{
					m_collections_changed_listener.on_collections_changed();
				}
				
				return;
			}
		}
	}
	
	//更新摄像机合集密码
	public static void update_collection_pwd(String collection_id, String pwd)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(m_user_id.equals(""))
		{
			return;
		}
		
		for(COLLECTION_INFO info : collections_list)
		{
			if(info.collection_id.equals(collection_id))
			{
				// The password is saved, but unlike valid, recent and stream no listener is
				// notified.
				info.pwd = pwd;
				
				//摄像机合集列表信息文件
				StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
				return;
			}
		}
	}
	
	//更新摄像机合集有效标记
	public static void update_collection_valid(String collection_id, boolean bValid)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(m_user_id.equals(""))
		{
			return;
		}
		
		for(COLLECTION_INFO info : collections_list)
		{
			if(info.collection_id.equals(collection_id))
			{
				info.valid = bValid;
				
				//摄像机合集列表信息文件
				StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
		
				if(m_collections_changed_listener != null)
				{
					m_collections_changed_listener.on_collections_changed();
				}
				
				return;
			}
		}
	}
	
	//更新摄像机合集最近记录
	public static void update_collection_recent(String collection_id, int recent)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(m_user_id.equals(""))
		{
			return;
		}
		
		for(COLLECTION_INFO info : collections_list)
		{
			if(info.collection_id.equals(collection_id))
			{
				info.recent = recent;
				
				//摄像机合集列表信息文件
				StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
		
				if(m_collections_changed_listener != null)
				{
					m_collections_changed_listener.on_collections_changed();
				}
				
				return;
			}
		}
	}
	
	//更新摄像机合集码流标签
	public static void update_collection_stream(String collection_id, int stream)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(m_user_id.equals(""))
		{
			return;
		}
		
		for(COLLECTION_INFO info : collections_list)
		{
			if(info.collection_id.equals(collection_id))
			{
				info.stream = stream;
				
				//摄像机合集列表信息文件
				StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
		
				if(m_collections_changed_listener != null)
				{
					m_collections_changed_listener.on_collections_changed();
				}
				
				return;
			}
		}
	}
	
	//更新摄像机主控者标志
	public static void update_camera_master(String camera_id, boolean master)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		// In uccam mode the change is also passed to UCCamStorageHelper; in the other mode only
		// the object in camera_list changes, and it reaches disk with save_cameras.
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.set_master(master);
					UCCamStorageHelper.update_camera_master(camera_id, master);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.set_master(master);
					return;
				}
			}
		}
	}
	
	//更新摄像机别名
	public static void update_camera_alias(String camera_id, String alias)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		// Same pattern as update_camera_master: find by id, set in memory, and in uccam mode
		// forward to the helper.
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setAlias(alias);
					UCCamStorageHelper.update_camera_alias(camera_id, alias);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setAlias(alias);
					return;
				}
			}
		}
	}
	
	//更新摄像机用户名
	public static void update_camera_user(String camera_id, String user)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setUser(user);
					UCCamStorageHelper.update_camera_user(camera_id, user);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setUser(user);
					return;
				}
			}
		}
	}
	
	//更新摄像机密码
	public static void update_camera_pwd(String camera_id, String pwd)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setPwd(pwd);
					UCCamStorageHelper.update_camera_pwd(camera_id, pwd);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setPwd(pwd);
					return;
				}
			}
		}
	}
	
	//更新摄像机https标记
	public static void update_camera_https(String camera_id, boolean bHttps)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setHttps(bHttps);
					UCCamStorageHelper.update_camera_https(camera_id, bHttps);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setHttps(bHttps);
					return;
				}
			}
		}
	}
	
	//更新摄像机封面
	public static void update_camera_cover(String camera_id, Bitmap cover)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					// The cover Bitmap is stored on the camera object; only in uccam mode is it
					// also given to the helper.
					info.SetCover(cover);
					UCCamStorageHelper.update_camera_cover(camera_id, cover);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.SetCover(cover);
					return;
				}
			}
		}
	}
	
	//更新摄像机obj_id参数
	public static void update_camera_obj_id(String camera_id, String obj_id)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setObj_id(obj_id);
					UCCamStorageHelper.update_camera_obj_id(camera_id, obj_id);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.setObj_id(obj_id);
					return;
				}
			}
		}
	}
	
	//取得摄像机obj_id参数
	public static String get_camera_obj_id(String camera_id)
	{
		if(m_context == null)
		{
			return "";
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return "";
		}
		
		// Looks up the list picked by uccam; an unknown id gives "", the same as before init.
		if(uccam)
		{
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					return info.getObj_id();
				}
			}
		}
		else
		{
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					return info.getObj_id();
				}
			}
		}
		
		return "";
	}
	
	public static void update_camera_stream(String camera_id, int stream)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.set_stream(stream);
					UCCamStorageHelper.update_camera_stream(camera_id, stream);
					return;
				}
			}
		}
		else
		{
			//在已连接的摄像机列表中找到，并更新
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					info.set_stream(stream);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns 0 before init, with no user outside uccam mode, or for an unknown id, so callers
	 * cannot tell these apart from a stored 0.
	 */
	public static int get_camera_stream(String camera_id)
	{
		if(m_context == null)
		{
			return 0;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return 0;
		}
		
		if(uccam)
		{
			//在摄像机列表中找到，并返回码流
			for(CAMERA_INFO info : uccam_cameras_list)
			{
				if(info.getId().equals(camera_id))
				{
					return info.get_stream();
				}
			}
		}
		else
		{
			//在摄像机列表中找到，并返回码流
			for(CAMERA_INFO info : camera_list)
			{
				if(info.getId().equals(camera_id))
				{
					return info.get_stream();
				}
			}
		}
		
		return 0;
	}
	
	//----------------------摄像机相册相关函数----------------------//
	
	//取得相册根目录地址
	public static String get_album_folder(String camera_id)
	{
		if(m_context == null)
		{
			return "";
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return "";
		}
		
		if(uccam)
		{
			return UCCamStorageHelper.get_album_folder(camera_id);
		}
		else
		{
			// The folder comes from the user, camera and external folder; in uccam mode the helper
			// needs only the camera id.
			return StorageHelper.get_album_folder(m_user_id, camera_id, data_path);
		}
	}
	
	//取得某个摄像机的本地录像列表信息
	public static ArrayList<ALBUM_ITEM> get_local_records_list(String camera_id)
	{
		if(m_context == null)
		{
			// An empty new list instead of null, so callers can always iterate the result.
			return new ArrayList<ALBUM_ITEM>();
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return new ArrayList<ALBUM_ITEM>();
		}
		
		if(uccam)
		{
			return UCCamStorageHelper.get_local_records_list(camera_id);
		}
		else
		{
			return StorageHelper.get_local_records_list(m_user_id, camera_id, data_path);
		}
	}
	
	//清空本地录像列表信息
	public static void delete_local_records_list(String camera_id)
	{
		if(m_context == null)
		{
			return;
		}
		
		if(!uccam && m_user_id.equals(""))
		{
			return;
		}
		
		if(uccam)
		{
			UCCamStorageHelper.delete_local_records_list(camera_id);
		}
		else
		{
			// The per-user branch also passes the context, which the deletion helper takes.
			StorageHelper.delete_local_records_list(m_user_id, camera_id, data_path, m_context);
		}
	}
	//删除本地录像列表一个
	public static void delete_local_records_list_file(String file) {
		// Takes a full file path and has no context or user check; a missing file is skipped.
		if (FileSystemObject.is_exist_file(file)) {
			FileSystemObject.delete_file(file, m_context);
		}
	}
	
	//取得报警目录地址
	public static String get_alarm_folder(String camera_id, String alarm_id)
	{
		if(m_context == null)
		{
			return "";
		}
		
		if(m_user_id.equals(""))
		{
			return "";
		}
		
		// Alarms have no uccam branch, and the helper takes alarm_id before camera_id.
		return StorageHelper.get_alarm_folder(m_user_id, alarm_id, camera_id, data_path);
	}
	
	//删除每个摄像机的报警目录
	public static void delete_alarm_folder()
	{
		if(m_context == null)
		{
			return;
		}
		
		if(m_user_id.equals(""))
		{
			return;
		}
		
		// Only the current user's cameras are walked, not the uccam list.
		for(CAMERA_INFO info : camera_list)
		{
			StorageHelper.delete_alarm_folder(m_user_id, info.getId(), data_path, m_context);
		}
	}
	
	public static void write_jpg_file(byte[] rgb, String filepath)
	{
		// The file is written first so it exists when its path is handed with m_context to
		// Tools.add_media.
		FileSystemObject.write_file(rgb, filepath);
		Tools.add_media(m_context, filepath);
	}
}
