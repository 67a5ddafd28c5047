/*
 * Keeps a process-wide static registry of IP cameras and drives their connections from network,
 * screen and foreground state. init acquires Wi-Fi and multicast locks, registers a connectivity
 * receiver, initialises the RCIPCam SDK, starts discovery and schedules a two-second background
 * check; deinit undoes these steps. SDK discovery callbacks are packed into Handler messages, so
 * the discovered list and Wi-Fi result listeners change only on that handler's looper and only
 * while started. start, stop, set_network_type and set_forbidden_in_mobile share m_started,
 * m_network_type and m_forbidden_in_mobile to decide whether the saved cameras and the single
 * disposable camera may connect.
 */
package com.obnolor.ipcammgr;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.obnolor.ipcam.IPCam;
import com.obnolor.ipcam.IPCam.ERROR;
import com.obnolor.ipcam.IPCam.WIFI_AUTH;
import com.obnolor.ipcam.IPCam.WIFI_ENCRYPT;
import com.obnolor.rcipcam.DISCOVERED_CAMERA_INFO;
import com.obnolor.rcipcam.DiscoverListener;
import com.obnolor.rcipcam.RCIPCam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPCamMgr {
	/**
	 * Null before init and again after deinit; the background check does nothing while it is null.
	 */
	private static Context m_context = null;
	private static ConnectivityManager m_connectivity_manager;
	/**
	 * Starts as DOWN and is changed only through set_network_type, which the connectivity receiver
	 * calls.
	 */
	private static NETWORK_TYPE m_network_type = NETWORK_TYPE.DOWN;
	/**
	 * True between start and stop; it gates the handler's messages, network-change work,
	 * rediscovery and the Wi-Fi setup calls.
	 */
	private static boolean m_started = false;
	/**
	 * When true and the network is MOBILE, saved cameras are kept disconnected and the disposable
	 * camera is cleared.
	 */
	private static boolean m_forbidden_in_mobile = false;
	/**
	 * Keyed by camera id; LinkedHashMap iterates in the order the cameras were added.
	 */
	private static LinkedHashMap<String, IPCam> m_ipcam_list = new LinkedHashMap<String, IPCam>();
	/**
	 * Keyed by camera id; it is rebuilt from discovery messages and emptied whenever discovery is
	 * stopped or restarted.
	 */
	private static LinkedHashMap<String, DISCOVERED_CAMERA_INFO> m_cameras_discovered_list = new LinkedHashMap<String, DISCOVERED_CAMERA_INFO>();
	private static ArrayList<IPCamMgr_Listener> m_listener_list = new ArrayList<IPCamMgr_Listener>();
	private static WifiManager.WifiLock m_wifi_lock;
	private static WifiManager.MulticastLock m_multicast_lock;

	public enum NETWORK_TYPE {
		DOWN, 
		WIFI, 
		MOBILE
	};

	public static NETWORK_TYPE get_network_type() {
		return m_network_type;
	}

	/**
	 * Maps the active network to a type: connected Wi-Fi or Ethernet gives WIFI, connected mobile
	 * gives MOBILE, and no network or an unavailable one gives DOWN. An available network that is
	 * not connected, or is of another type, leaves the type unchanged.
	 */
	private static BroadcastReceiver m_Receiver = new BroadcastReceiver(){
		private NetworkInfo info;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				info = m_connectivity_manager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) { 
					if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()
							|| info.getType() == ConnectivityManager.TYPE_ETHERNET && info.isConnected())
						set_network_type(NETWORK_TYPE.WIFI);
					else if (info.getType() == ConnectivityManager.TYPE_MOBILE
							&& info.isConnected()){
						set_network_type(NETWORK_TYPE.MOBILE);
					}
				}
				else
				{
					set_network_type(NETWORK_TYPE.DOWN);
				}
			}
		}
	};
	/**
	 * Passed unchanged to RCIPCam.Init during init.
	 */
	public static int init_flag = 0x0F; 
	// Stops discovery and connections when the screen is off or another app is in the foreground
	private static Runnable m_check_background_runnable = new Runnable(){
        @Override
        public void run()
        {  
        	// Stops if either check fails: first the interactive or screen-on state, then whether
        	// the top task's base activity belongs to this package.
        	if (m_context != null && m_started)
        	{
        		boolean background_or_screenoff = false;
        		
	        	PowerManager pm = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);

	        	// isInteractive exists from API 20; older releases fall back to isScreenOn.
	        	if (android.os.Build.VERSION.SDK_INT >= 20)
	        	{
	        		if (!pm.isInteractive())
	        			background_or_screenoff = true;
	        	}
	        	else
	        	{
		            if (!pm.isScreenOn())
		            	background_or_screenoff = true;
	        	}
	        	
	        	if (background_or_screenoff)
	        	{
	        		stop();
	        	}
	        	else
	        	{
		        	// Reset to true so that an empty task list also counts as being in the
		        	// background.
		        	background_or_screenoff = true;

		        	ActivityManager am = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);

		        	List< ActivityManager.RunningTaskInfo > task = am.getRunningTasks(1);

		        	if (!task.isEmpty())
		        	{
		        		ComponentName cn = task.get(0).baseActivity;
		        		if (cn.getPackageName().equals(m_context.getPackageName()))
		        			background_or_screenoff = false;
		        	}
	            
		        	if (background_or_screenoff)
		        		stop();
	        	}
        	}

        	// The check re-posts itself every 2000 ms even when stopped, so it keeps watching until
        	// deinit removes it; it never calls start() itself, so the owner must call restart().
        	m_camera_discover_handler.postAtTime(m_check_background_runnable, SystemClock.uptimeMillis()+2000);
        }
    };

	/**
	 * Passed as the second argument of every start_connect call made here.
	 */
	public static final int RECONNECT_DELAY = 5; 

	/**
	 * Ignores a repeated type. While started, each change restarts discovery and empties the
	 * discovered list. Entering MOBILE with the flag set stops saved cameras and the disposable
	 * one; leaving MOBILE with the flag set reconnects them. Example: MOBILE to WIFI connects
	 * after 1000 ms, while MOBILE to DOWN connects at once.
	 */
	private static void set_network_type(NETWORK_TYPE type)
	{
		if (m_network_type != type)
		{
			if (m_started)
			{
				RCIPCam.StopDiscoverCameras();
				m_cameras_discovered_list.clear();

				if (type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile)
				{
					clear_disposable_camera();
					for (IPCam ipcam : m_ipcam_list.values())
						ipcam.stop_connect();
				}

				RCIPCam.StartDiscoverCameras(m_discover_listener);

				// m_network_type still holds the old type here because it is assigned only after
				// this block.
				if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile)
				{
					if (type == NETWORK_TYPE.WIFI)
					{
						Runnable r = new Runnable()
						{
							public void run() 
							{
								if (m_started)
								{
									for (IPCam ipcam : m_ipcam_list.values())
										ipcam.start_connect(true, RECONNECT_DELAY);
								}
							}
						};

						// The delayed task checks m_started again, so a stop during the 1000 ms
						// wait cancels the reconnect.
						new Handler().postAtTime(r, SystemClock.uptimeMillis() + 1000);
					}
					else
					{
						for (IPCam ipcam : m_ipcam_list.values())
							ipcam.start_connect(true, RECONNECT_DELAY);
					}
				}
			}
			
			// Assigned even while stopped, so a later start() sees the current network.
			m_network_type = type;
		}
	}
	
	/**
	 * Does nothing while stopped; otherwise it empties the list so stale entries vanish until
	 * rediscovered.
	 */
	public static void rediscover_cameras()
	{
		if (m_started)
		{
			RCIPCam.StopDiscoverCameras();            	
			m_cameras_discovered_list.clear();
			RCIPCam.StartDiscoverCameras(m_discover_listener);
		}
	}
	
	/**
	 * Does nothing when already started. Discovery runs on any network, but saved cameras connect
	 * only unless MOBILE is forbidden: after 1000 ms on WIFI, and at once on DOWN or an allowed
	 * MOBILE network.
	 */
	private static void start()
	{
		if (!m_started)
		{
			m_started = true;
			
			RCIPCam.StartDiscoverCameras(m_discover_listener);

			if (m_network_type != NETWORK_TYPE.MOBILE 
					|| !m_forbidden_in_mobile)
			{
				if (m_network_type == NETWORK_TYPE.WIFI)
				{
					Runnable r = new Runnable()
					{
						public void run() 
						{
							if (m_started)
							{
								for (IPCam ipcam : m_ipcam_list.values())
									ipcam.start_connect(true, RECONNECT_DELAY);
							}
						}
					};
					
					new Handler().postAtTime(r, SystemClock.uptimeMillis() + 1000);
				}
				else
				{
					for (IPCam ipcam : m_ipcam_list.values())
						ipcam.start_connect(true, RECONNECT_DELAY);
				}
			}
		}
	}

	/**
	 * Does nothing when already stopped. It always stops discovery and clears the discovered list
	 * and disposable camera. Saved cameras are skipped on a forbidden MOBILE network, where start,
	 * set_network_type and set_forbidden_in_mobile leave them unconnected. m_started is cleared
	 * last.
	 */
	private static void stop()
	{
		if (m_started)
		{
			RCIPCam.StopDiscoverCameras();            	
			m_cameras_discovered_list.clear();

			clear_disposable_camera();
			
			if (m_network_type != NETWORK_TYPE.MOBILE 
					|| !m_forbidden_in_mobile)
			{
				for (IPCam ipcam : m_ipcam_list.values())
					ipcam.stop_connect();
			}
				
			m_started = false;
		}
	}

	/**
	 * Switching the flag acts at once only while started on MOBILE; on other networks it takes
	 * effect at the next change to MOBILE, and while stopped at the next start.
	 */
	public static void set_forbidden_in_mobile(boolean forbidden)
	{
		if (m_forbidden_in_mobile != forbidden)
		{
			m_forbidden_in_mobile = forbidden;

			// Turning the flag off reconnects every saved camera; turning it on stops them all and
			// drops the disposable camera.
			if (m_started && m_network_type == NETWORK_TYPE.MOBILE)
			{
				if (!m_forbidden_in_mobile)
				{
					for (IPCam ipcam : m_ipcam_list.values())
						ipcam.start_connect(true, RECONNECT_DELAY);
				}
				else
				{
					for (IPCam ipcam : m_ipcam_list.values())
						ipcam.stop_connect();
					clear_disposable_camera();
				}
			}
		}
	}

	/**
	 * Returns the live map that the handler and stop modify, not a copy.
	 */
	public static LinkedHashMap<String, DISCOVERED_CAMERA_INFO> get_discovered_cameras_list()
	{
		return m_cameras_discovered_list;
	}
	
	public static LinkedHashMap<String, IPCam> get_cameras_list()
	{
		return m_ipcam_list;
	}

	/**
	 * Returns null for an id that is not saved.
	 */
	public static IPCam get_camera(String camera_id)
	{
		return m_ipcam_list.get(camera_id);
	}

	/**
	 * Returns null and leaves the existing entry untouched if the id is already saved. Otherwise
	 * it marks a matching discovered entry as used, notifies listeners, and connects only when
	 * started and not blocked on MOBILE.
	 */
	public static IPCam add_camera(String alias, String camera_id, String user, String pwd, boolean https)
	{
		IPCam ipcam = null;
		
		if (!m_ipcam_list.containsKey(camera_id))
		{
			ipcam = new IPCam();
			ipcam.set_alias(alias);
			ipcam.set_https(https);
			ipcam.set_camera_id(camera_id);
			ipcam.set_pwd(pwd);
			ipcam.set_user(user);
			
        	DISCOVERED_CAMERA_INFO camera_info = m_cameras_discovered_list.get(camera_id);
			if (null != camera_info)
				camera_info.used = true;
			
			m_ipcam_list.put(camera_id, ipcam);
			for (IPCamMgr_Listener listener : m_listener_list)
				listener.on_camera_added(camera_id);

			if (m_started
					&& (m_network_type != NETWORK_TYPE.MOBILE
					|| !m_forbidden_in_mobile))
				ipcam.start_connect(true, RECONNECT_DELAY);
		}
		return ipcam;
	}
	
	/**
	 * Stops the connection and notifies listeners only if the id was saved, but clears the used
	 * flag of a matching discovered entry in either case.
	 */
	public static IPCam remove_camera(String camera_id)
	{
		IPCam removed = m_ipcam_list.remove(camera_id);
		if (null != removed)
		{
			removed.stop_connect();
			for (IPCamMgr_Listener listener : m_listener_list)
				listener.on_camera_removed(camera_id);
		}
        DISCOVERED_CAMERA_INFO camera_info = m_cameras_discovered_list.get(camera_id);
        if (null != camera_info)
			camera_info.used = false;

		return removed;
	}
	
	/**
	 * Sends a single on_cameras_cleared event instead of one removal event per camera; the
	 * disposable camera is not touched.
	 */
	public static void clear_cameras_list()
	{
		for (IPCam ipcam : m_ipcam_list.values())
			ipcam.stop_connect();
		
		for (DISCOVERED_CAMERA_INFO info : m_cameras_discovered_list.values())
			info.used = false;
		m_ipcam_list.clear();
		
		for (IPCamMgr_Listener listener : m_listener_list)
			listener.on_cameras_cleared();
	}

	/**
	 * Stops before changing the password so that the next connect uses it; unknown ids are
	 * ignored, and it reconnects only when started and allowed on the current network.
	 */
	public static void update_camera_pwd(String camera_id, String pwd)
	{
		IPCam ipcam = m_ipcam_list.get(camera_id);
		if (null != ipcam)
		{
			ipcam.stop_connect();
			ipcam.set_pwd(pwd);
			
			if (m_started
					&& (m_network_type != NETWORK_TYPE.MOBILE 
					|| !m_forbidden_in_mobile))
				ipcam.start_connect(true, RECONNECT_DELAY);
		}
	}
	
	/**
	 * Same sequence as update_camera_pwd, but for the user name.
	 */
	public static void update_camera_user(String camera_id, String user)
	{
		IPCam ipcam = m_ipcam_list.get(camera_id);
		if (null != ipcam)
		{
			ipcam.stop_connect();
			ipcam.set_user(user);
			
			if (m_started
					&& (m_network_type != NETWORK_TYPE.MOBILE 
					|| !m_forbidden_in_mobile))
				ipcam.start_connect(true, RECONNECT_DELAY);
		}
	}
	
	/**
	 * Forces a reconnect by stopping the camera and starting it again under the same conditions as
	 * the update methods.
	 */
	public static void reset_camera(String camera_id)
	{
		IPCam ipcam = m_ipcam_list.get(camera_id);
		if (null != ipcam)
		{
			ipcam.stop_connect();
						
			if (m_started
					&& (m_network_type != NETWORK_TYPE.MOBILE 
					|| !m_forbidden_in_mobile))
				ipcam.start_connect(true, RECONNECT_DELAY);
		}
	}

	/**
	 * Drops every message while stopped, so callbacks that arrive after stop change neither the
	 * lists nor the listeners.
	 */
	private static class IPCamMgrHandler extends Handler 
	{
    	@Override
		public void handleMessage(Message msg) 
    	{
    		if (m_started)
    		{
	    		switch(msg.what)
	    		{
	    		case MSG_CAMERA_DISCOVERED:
	    		case MSG_CAMERA_UPDATED:
	    			{
	    				DISCOVERED_CAMERA_INFO info = (DISCOVERED_CAMERA_INFO)msg.obj;
	    				// Ignore cameras that report no usable address
	    				if (!info.current_ip.equals("0.0.0.0") 
	    						&& !info.current_ip.equals("169.78.32.56"))
	    				{
		    				// The used flag is set from whether the id is saved, keeping it
		    				// consistent with add_camera and remove_camera.
		    				IPCam ipcam = m_ipcam_list.get(info.camera_id);
		    				if (null != ipcam)
		    					info.used = true;
		    				else 
		    					info.used = false;
		    					
	    					// Removing before putting moves an updated camera to the end of the
	    					// insertion order, whereas put alone would keep its old position.
	    					m_cameras_discovered_list.remove(info.camera_id);
	    					m_cameras_discovered_list.put(info.camera_id, info);
	    				}
	    			}
	    			break;
	    		case MSG_CAMERA_DISAPPEARED:
	    			{
	    				String camera_id= (String)msg.obj;
	    				// Removing an id that is not present does nothing.
	    				m_cameras_discovered_list.remove(camera_id);
	    			}
	    			break;
	    		case MSG_CAMERA_SCAN_WIFI_RESULT:
	    			{
	    				SCAN_WIFI_RESULT scan_result = (SCAN_WIFI_RESULT)msg.obj;
						for (IPCamMgr_Listener listener : m_listener_list)
							listener.on_discover_scan_wifi_result(scan_result.id, scan_result.error, 
									scan_result.times_of_retry_auth, scan_result.delay_of_retry_auth,
									scan_result.ap_list);
	    			}
	    			break;
	    		case MSG_CAMERA_SET_WIFI_RESULT:
	    			{
	    				SET_WIFI_RESULT set_result = (SET_WIFI_RESULT)msg.obj;
						for (IPCamMgr_Listener listener : m_listener_list)
							listener.on_discover_set_wifi_result(set_result.id, set_result.error, 
									set_result.times_of_retry_auth, set_result.delay_of_retry_auth);
	    			}
	    			break;
	    		default:
	    			break;
	    		}
    		}
    	}
    };

    private static final int MSG_CAMERA_DISCOVERED = 0;
    private static final int MSG_CAMERA_UPDATED = 1;
    private static final int MSG_CAMERA_DISAPPEARED = 2;
    private static final int MSG_CAMERA_SCAN_WIFI_RESULT = 3;
    private static final int MSG_CAMERA_SET_WIFI_RESULT = 4;
	/**
	 * Every handler message and the background check are posted through this handler.
	 */
	private static Handler m_camera_discover_handler = new IPCamMgrHandler();

	/**
	 * Each callback only packs its data into a message, so list changes and listener calls run on
	 * the handler's looper rather than inside the callback.
	 */
	private static DiscoverListener m_discover_listener = new DiscoverListener()
    {
		@Override
        public void OnCameraDiscovered(DISCOVERED_CAMERA_INFO info)
		{
			m_camera_discover_handler.obtainMessage(MSG_CAMERA_DISCOVERED, info).sendToTarget();
		}

		@Override
        public void OnCameraUpdated(DISCOVERED_CAMERA_INFO info)
		{
			m_camera_discover_handler.obtainMessage(MSG_CAMERA_UPDATED, info).sendToTarget();
		}

		@Override
        public void OnCameraDisappeared(String id)
		{
			m_camera_discover_handler.obtainMessage(MSG_CAMERA_DISAPPEARED, id).sendToTarget();
		}

		@Override
        public void OnCameraScanWifiResult(String id, int error, int times_of_retry_auth, int delay_of_retry_auth, String wifi_list)
		{
			// The AP list is always non-null and stays empty when the SDK reports an error or
			// sends no list.
			SCAN_WIFI_RESULT result = new SCAN_WIFI_RESULT();
			result.id = id;
			result.error = IPCam.parse_sdk_error(error);
			result.delay_of_retry_auth = delay_of_retry_auth;
			result.times_of_retry_auth = times_of_retry_auth;
			result.ap_list = new ArrayList<IPCam.wifi_scan_listener.ap_info>();
			
			if (result.error == ERROR.NO_ERROR)
			{
				if (wifi_list != null)
				{
					try
					{
						JSONArray ap_array = new JSONArray(wifi_list);
						for (int i = 0; i < ap_array.length(); i++)
						{
							JSONObject ap_object = ap_array.getJSONObject(i);
							
							// Only entries with type 0 are kept, and entries whose auth or encrypt
							// value parses to UNKNOWN are dropped.
							if (ap_object.getInt("type") == 0)
							{
								IPCam.wifi_scan_listener.ap_info info = new IPCam.wifi_scan_listener.ap_info();
								info.bssid = ap_object.getString("bssid");
								info.ssid = ap_object.getString("ssid");
								info.rssi = ap_object.getInt("rssi");
								
								info.auth = IPCam.parse_wifi_auth(ap_object.getInt("auth"));
								if (WIFI_AUTH.UNKNOWN != info.auth)
								{
									info.encrypt = IPCam.parse_wifi_encrypt(ap_object.getInt("encrypt"));
									if (WIFI_ENCRYPT.UNKNOWN != info.encrypt)
										result.ap_list.add(info);
								}
							}
						}
						
						// Sorted with IPCam.APComparator before it reaches listeners.
						Collections.sort(result.ap_list, new IPCam.APComparator());
					}
					catch(Exception e)
					{
						e.printStackTrace();
						result.error = IPCam.ERROR.DEVICE_BAD_REQUEST;
					}
				}
			}
			
			m_camera_discover_handler.obtainMessage(MSG_CAMERA_SCAN_WIFI_RESULT, result).sendToTarget();
		}

		@Override
        public void OnCameraSetWifiResult(String id, int error, int times_of_retry_auth, int delay_of_retry_auth)
		{
			SET_WIFI_RESULT result = new SET_WIFI_RESULT();
			result.id = id;
			result.error = IPCam.parse_sdk_error(error);
			result.delay_of_retry_auth = delay_of_retry_auth;
			result.times_of_retry_auth = times_of_retry_auth;

			m_camera_discover_handler.obtainMessage(MSG_CAMERA_SET_WIFI_RESULT, result).sendToTarget();
		}
    };

	/**
	 * Carries a scan result from the discovery callback to the handler in a single message object.
	 */
	private static class SCAN_WIFI_RESULT
	{
		public String id;
		public ERROR error;
        public int times_of_retry_auth;
        public int delay_of_retry_auth;
        ArrayList<IPCam.wifi_scan_listener.ap_info> ap_list;
	}

	/**
	 * Carries a set-Wi-Fi result from the discovery callback to the handler.
	 */
	private static class SET_WIFI_RESULT
	{
		public String id;
		public ERROR error;
        public int times_of_retry_auth;
        public int delay_of_retry_auth;
	}

	/**
	 * Add, remove and clear events are sent on the caller's thread, and Wi-Fi results come from
	 * the handler.
	 */
	public interface IPCamMgr_Listener
	{
		public void on_camera_added(String id);
		public void on_camera_removed(String id);
		public void on_cameras_cleared();
		public void on_discover_scan_wifi_result(String id, ERROR error, int times_of_retry_auth, int delay_of_retry_auth,
				ArrayList<IPCam.wifi_scan_listener.ap_info> ap_list);
		public void on_discover_set_wifi_result(String id, ERROR error, int times_of_retry_auth, int delay_of_retry_auth);
	}

	/**
	 * The connectivity manager is stored before the receiver is registered because onReceive reads
	 * it. RCIPCam.Init runs before start because start begins SDK discovery, and the first
	 * background check follows 2000 ms later.
	 */
	public static void init(Context context)
	{
		m_context = context;

		WifiManager wifi_manager = (WifiManager)m_context.getSystemService(Context.WIFI_SERVICE);

		m_multicast_lock = wifi_manager.createMulticastLock("obnolor");
		m_wifi_lock = wifi_manager.createWifiLock("obnolor");
		m_multicast_lock.acquire();
		m_wifi_lock.acquire();

		m_connectivity_manager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		m_context.registerReceiver(m_Receiver, mFilter);
		
		RCIPCam.Init(init_flag);
		
		// m_network_type is whatever the receiver last set, or DOWN on the first init, so on DOWN
		// the saved cameras are asked to connect at once.
		start();

		m_camera_discover_handler.postAtTime(m_check_background_runnable, SystemClock.uptimeMillis()+2000);
	}

	/**
	 * stop() runs before Deinit() so discovery and connections end while the SDK is still
	 * initialised. The background check is removed; the next init posts it again.
	 */
	public static void deinit()
	{
		m_camera_discover_handler.removeCallbacks(m_check_background_runnable);
		stop();
		RCIPCam.Deinit();

		m_ipcam_list.clear();
		// Listeners are dropped as well, so they must be added again after the next init.
		m_listener_list.clear();
		
		m_wifi_lock.release();
		m_multicast_lock.release();

		m_context.unregisterReceiver(m_Receiver);
		m_context = null;
	}

	/**
	 * Identical to start, so it does nothing while already started; this is how cameras resume
	 * after the background check has stopped them.
	 */
	public static void restart()
	{
		start();
	}
	
	public static boolean need_restart()
	{
		return !m_started;
	}

	/**
	 * Listeners already present by equals are not added twice.
	 */
	public static void add_listener(IPCamMgr_Listener listener)
	{
		if (!m_listener_list.contains(listener))
			m_listener_list.add(listener);
	}

	public static void remove_listener(IPCamMgr_Listener listener)
	{
		m_listener_list.remove(listener);
	}

	/**
	 * Returns BAD_STATUS while stopped, and otherwise the SDK's immediate code; the access-point
	 * list arrives later through OnCameraScanWifiResult and the listeners.
	 */
	public static ERROR discover_scan_wifi(String id, String user, String pwd)
	{
		if (!m_started)
			return IPCam.ERROR.BAD_STATUS;
		else 
			return IPCam.parse_sdk_error(RCIPCam.DiscoverScanWifi(id, user, pwd));
	}

	/**
	 * Returns BAD_STATUS while stopped, and otherwise the SDK's immediate code; the outcome
	 * arrives later through OnCameraSetWifiResult.
	 */
	public static ERROR set_wifi(String id, String user, String pwd, 
			String ssid, String psk)
	{
		if (!m_started)
			return IPCam.ERROR.BAD_STATUS;
		else 
			return IPCam.parse_sdk_error(RCIPCam.DiscoverSetWifi(id, user, pwd, ssid, psk));
	}

	/**
	 * A single camera kept outside m_ipcam_list; listeners are not told about it, start never
	 * connects it, and stop and the MOBILE rules clear it.
	 */
	private static IPCam m_disposable_ipcam = null; 
	
	public static IPCam get_disposable_camera()
	{
		return m_disposable_ipcam;
	}
	
	/**
	 * Refused while stopped. Any previous disposable camera is cleared first, and the new one is
	 * kept only if start_connect returns NO_ERROR. The MOBILE flag is not checked.
	 */
	public static boolean set_disposable_camera(String camera_id, String user, String pwd, boolean https)
	{
		if (!m_started)
			return false;
		else
		{
			clear_disposable_camera();
			
			IPCam ipcam = new IPCam();
			ipcam.set_https(https);
			ipcam.set_camera_id(camera_id);
			ipcam.set_pwd(pwd);
			ipcam.set_user(user);
			if (ERROR.NO_ERROR == ipcam.start_connect(true, IPCamMgr.RECONNECT_DELAY))
			{
				m_disposable_ipcam = ipcam;
				return true;
			}
			else
				return false;
		}
	}
	
	public static void clear_disposable_camera()
	{
		if (m_disposable_ipcam != null)
		{
			m_disposable_ipcam.stop_connect();
			m_disposable_ipcam = null;
		}
	}

	/**
	 * A null camera gives false; if reconnecting with the new password fails, the reference is
	 * dropped and false is returned.
	 */
	public static boolean update_disposable_camera_pwd(String pwd)
	{
		if (m_disposable_ipcam != null)
		{
			m_disposable_ipcam.stop_connect();
			m_disposable_ipcam.set_pwd(pwd);
			if (ERROR.NO_ERROR == m_disposable_ipcam.start_connect(true, IPCamMgr.RECONNECT_DELAY))
				return true;
			else
				m_disposable_ipcam = null;
		}
		return false;
	}
	
	/**
	 * Same as update_disposable_camera_pwd but keeps the current password; a failed reconnect
	 * drops the reference.
	 */
	public static boolean reset_disposable_camera()
	{
		if (m_disposable_ipcam != null)
		{
			m_disposable_ipcam.stop_connect();
			if (ERROR.NO_ERROR == m_disposable_ipcam.start_connect(true, IPCamMgr.RECONNECT_DELAY))
				return true;
			else
				m_disposable_ipcam = null;
		}
		return false;
	}
}
