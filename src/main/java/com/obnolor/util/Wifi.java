/*
 * Drives the device's Wi-Fi radio through a static state machine to scan for access points and to
 * join one, reporting each outcome through a listener. init must run first: it stores the
 * WifiManager and registers the one receiver that handles Wi-Fi state, scan-result, network-state
 * and supplicant-state broadcasts. scan turns the radio on or starts a scan. The receiver then
 * sorts the results, splits them into camera and other access point lists, and rescans until the
 * wanted list is non-empty or 20 seconds pass. connect adds and enables a network configuration,
 * and the receiver advances m_wifi_action until the connected SSID matches the request.
 */
package com.obnolor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.obnolor.ipcam.IPCam.WIFI_AUTH;
import com.obnolor.ipcam.IPCam.WIFI_ENCRYPT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Wifi 
{
	/**
	 * One access point. scan fills ssid, bssid, quality, auth and encrypt from a scan result; the
	 * caller sets key and wep_key_index before passing it to connect.
	 */
	public static class AP 
	{
		public String bssid = "";
		public String ssid = "";
		/**
		 * Signal quality from 0 to 100, as computed by dbm2quality.
		 */
		public int quality = 0;
		
		// open / wep / wpa-psk / wpa2-psk
		public WIFI_AUTH auth = WIFI_AUTH.OPEN;
		
		// none / wep / tkip / aes
		public WIFI_ENCRYPT encrypt = WIFI_ENCRYPT.NONE;
		
		// wep key index (0 - 3)
		public int wep_key_index = 0;
		/**
		 * Passphrase or WEP key, read only by connect; for WEP its length decides how connect
		 * stores it.
		 */
		public String key = "";
	}
	
	/**
	 * Called with true when the wanted list is non-empty, and with false on timeout, radio loss or
	 * a failed startScan.
	 */
	public interface scan_listener 
	{
		void on_wifi_scan_result(boolean success);
	}
	
	/**
	 * Called with true only when the network comes up on the requested SSID; each failure path
	 * calls it with false.
	 */
	public interface connect_listener 
	{
		void on_wifi_connect_result(boolean success);
	}
	
	/**
	 * Progress of the current request: IDLE means none, ENABLING and SCANNING belong to scan, and
	 * the rest belong to connect. On a radio failure the receiver uses this value to choose which
	 * listener to call.
	 */
	private static enum WIFI_ACTION 
	{
		IDLE,
		ENABLING,
		SCANNING,
		WAIT_CONNECT,
		CONNECTING,
		AUTHING,
		COMPLETED,
	}
	
	/**
	 * Null until init and after deinit; scan and connect refuse to run while it is null.
	 */
	private static WifiManager m_wifi_manager = null;
	private static Context m_context = null;
	/**
	 * Open access points that either match the camera SSID pattern or are on the scan include
	 * list.
	 */
	private static ArrayList<AP> m_camera_list = new ArrayList<AP>(); 
	/**
	 * All other accepted access points, strongest first.
	 */
	private static ArrayList<AP> m_ap_list = new ArrayList<AP>();
	
	private static WIFI_ACTION m_wifi_action = WIFI_ACTION.IDLE;
	/**
	 * Uptime at the first startScan of a request; rescans do not reset it, so the 20-second limit
	 * counts from the start of the request.
	 */
	private static long m_wifi_scan_tick = 0;
	/**
	 * Id returned by addNetwork, kept so the receiver can re-enable the same network if another
	 * one connects.
	 */
	private static int m_network_id;
	
	private static int MAX_WIFI_CONNECT_RETRY_TIMES = 3;
	/**
	 * Counts DISCONNECTED events while connecting. It is reset by connect and when association
	 * starts from WAIT_CONNECT.
	 */
	private static int m_connect_wifi_error_times = 0;

	/**
	 * Orders results by descending level, so the strongest comes first: -40 dBm sorts before -70
	 * dBm.
	 */
	private static class SortByLevel implements Comparator<ScanResult>  
    {  
        @Override  
        public int compare(ScanResult o1, ScanResult o2) 
        {
            return (o1.level>o2.level)?-1:(o1.level == o2.level)?0:1;
        }  
    }  
	
	/**
	 * Scan settings stored by scan and read by the receiver while it builds the lists.
	 */
	private static boolean m_scan_4_camera = false;
	private static List<String> m_scan_include_list = null;
	private static List<String> m_scan_exclude_list = null;
	private static scan_listener m_scan_listener = null;
	
	/**
	 * Requested SSID in quoted form, as built by connect.
	 */
	private static String m_ssid_to_connect = "";
	private static connect_listener m_connect_listener = null;
	
	/**
	 * Matches the whole SSID against five patterns: a fixed prefix, a hyphen, exactly six digits,
	 * a hyphen and exactly five capital letters. Seven digits or lowercase letters fail.
	 */
	private static boolean is_camera_ap(String ssid) 
	{
		return 
		(
			// RCAM-xxxxxx-xxxxx
			ssid.matches("^RCAM-\\d{6}-[A-Z]{5}$") || 
			// SOSO-xxxxxx-xxxxx
			ssid.matches("^SOSO-\\d{6}-[A-Z]{5}$") || 
			// LCAM-xxxxxx-xxxxx
			ssid.matches("^LCAM-\\d{6}-[A-Z]{5}$") || 
			// YSTC-xxxxxx-xxxxx
			ssid.matches("^YSTC-\\d{6}-[A-Z]{5}$") || 
			// RTEST-xxxxxx-xxxxx
			ssid.matches("^RTEST-\\d{6}-[A-Z]{5}$") 
		);
	}
	
	/**
	 * Maps dBm linearly onto 0 to 100, clamping at -100 and -50. For example, -70 gives 2 * 30 =
	 * 60, and -51 gives 98.
	 */
	private static int dbm2quality(int dbm) 
	{
		int quality;
		
		if (dbm <= -100) 
		{
			quality = 0;
		} 
		else if (dbm >= -50) 
		{
			quality = 100;
		} 
		else 
		{
			quality = 2 * (dbm + 100);
		}
		return quality;
	}
	
	/**
	 * Reads the capabilities text by substring. WEP wins over everything else. Because "WPA2" also
	 * contains "WPA", a string such as "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" sets all three flags and
	 * yields WPA2PSK. WPA without PSK yields UNKNOWN, and text with neither WEP nor WPA yields
	 * OPEN.
	 */
	private static WIFI_AUTH check_auth(String capabilities) 
	{
		WIFI_AUTH auth;
		boolean is_wpa = false, is_wpa2 = false, is_psk = false;
		
		if (capabilities.contains("WEP") || capabilities.contains("wep")) 
		{
			auth = WIFI_AUTH.WEP;
		} 
		else 
		{
			if (capabilities.contains("WPA") || capabilities.contains("wpa")) 
			{
				is_wpa = true;
			}
			if (capabilities.contains("WPA2") || capabilities.contains("wpa2")) 
			{
				is_wpa2 = true;
			}
			if (capabilities.contains("PSK") || capabilities.contains("psk")) 
			{
				is_psk = true;
			}
			
			if (is_wpa2 && is_psk) 
			{
				auth = WIFI_AUTH.WPA2PSK;
			} 
			else if (is_wpa && is_psk) 
			{
				auth = WIFI_AUTH.WPAPSK;
			} 
			else if (is_wpa) 
			{
				auth = WIFI_AUTH.UNKNOWN;
			} 
			else // open
			{
				auth = WIFI_AUTH.OPEN;
			}
		}
		
		return auth;
	}
	
	/**
	 * CCMP is tested first, so "[WPA2-PSK-TKIP+CCMP]" yields AES. UNKNOWN makes the scan handler
	 * drop the access point.
	 */
	private static WIFI_ENCRYPT check_encrypt(String capabilities) 
	{
		WIFI_ENCRYPT encrypt;
		
		if (capabilities.contains("CCMP") || capabilities.contains("ccmp")) 
		{
			encrypt = WIFI_ENCRYPT.AES;
		} 
		else if (capabilities.contains("TKIP") || capabilities.contains("tkip")) 
		{
			encrypt = WIFI_ENCRYPT.TKIP;
		} 
		else 
		{
			encrypt = WIFI_ENCRYPT.UNKNOWN;
		}
		
		return encrypt;
	}
	
	/**
	 * The single receiver for all four broadcasts registered in init. Each branch acts only in the
	 * m_wifi_action states it names and ignores the event otherwise.
	 */
	private static BroadcastReceiver m_Receiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{			
			String action = intent.getAction();
			
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) 
			{
				int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				switch (wifi_state) 
				{
					case WifiManager.WIFI_STATE_UNKNOWN:
						// An unknown radio state fails the request in progress: the scan listener
						// is used for ENABLING or SCANNING, and the connect listener for any other
						// non-IDLE state.
						if (m_wifi_action == WIFI_ACTION.ENABLING || 
								m_wifi_action == WIFI_ACTION.SCANNING) 
						{
							m_wifi_action = WIFI_ACTION.IDLE;
							m_scan_listener.on_wifi_scan_result(false);
						} 
						else if (m_wifi_action != WIFI_ACTION.IDLE) 
						{
							m_wifi_action = WIFI_ACTION.IDLE;
							m_connect_listener.on_wifi_connect_result(false);
						}
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						{
							// Only relevant when scan had to switch the radio on: now the actual
							// scan starts, along with the 20-second clock.
							if (m_wifi_action == WIFI_ACTION.ENABLING) 
							{
								if (m_wifi_manager.startScan()) 
								{
									m_wifi_action = WIFI_ACTION.SCANNING;
									m_wifi_scan_tick = SystemClock.uptimeMillis();
								} 
								else 
								{
									m_wifi_action = WIFI_ACTION.IDLE;
									m_scan_listener.on_wifi_scan_result(false);
								}
							}
						}
						break;
					case WifiManager.WIFI_STATE_DISABLING:
					// Losing the radio ends the request in progress in the same way as the unknown
					// state.
					case WifiManager.WIFI_STATE_DISABLED:
						{
							if (m_wifi_action == WIFI_ACTION.ENABLING || 
								m_wifi_action == WIFI_ACTION.SCANNING) 
							{
								m_wifi_action = WIFI_ACTION.IDLE;
								m_scan_listener.on_wifi_scan_result(false);
							}
							else if (m_wifi_action != WIFI_ACTION.IDLE) 
							{
								m_wifi_action = WIFI_ACTION.IDLE;
								m_connect_listener.on_wifi_connect_result(false);
							}
						}
						break;
					default:
						break;
				}
			} 
			else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) 
			{
				// Results arriving while not SCANNING are ignored, so scans made by the system
				// outside a request leave the lists untouched.
				if (m_wifi_action == WIFI_ACTION.SCANNING) 
                {
                	List<ScanResult> ap_list = m_wifi_manager.getScanResults();
                	// Sorting before filtering keeps both lists ordered strongest first.
                	Collections.sort(ap_list, new SortByLevel());
                			
                	// The lists hold only the latest scan round.
                	m_camera_list.clear();
                	m_ap_list.clear();
                	
                	for (ScanResult ap_info : ap_list) 
                	{
                		AP ap = new AP();
                		
            			ap.auth = check_auth(ap_info.capabilities);
            			if (ap.auth == WIFI_AUTH.UNKNOWN) 
            			{
            				continue;
            			} 
            			
            			if (ap.auth == WIFI_AUTH.OPEN) 
            			{
            				ap.encrypt = WIFI_ENCRYPT.NONE;
            			} 
            			else if (ap.auth == WIFI_AUTH.WEP) 
            			{
            				ap.encrypt = WIFI_ENCRYPT.WEP;
            			} 
            			else if (ap.auth == WIFI_AUTH.WPAPSK || ap.auth == WIFI_AUTH.WPA2PSK) 
            			{
            				// A PSK network must advertise TKIP or CCMP to be kept.
            				ap.encrypt = check_encrypt(ap_info.capabilities);
            				if (ap.encrypt == WIFI_ENCRYPT.UNKNOWN) 
            				{
            					continue;
            				}
            			}
            			
            			ap.ssid = ap_info.SSID;
            			ap.bssid = ap_info.BSSID;
                		ap.quality = dbm2quality(ap_info.level);
                		
                		// white list
                		if (m_scan_include_list == null || m_scan_include_list.size() == 0 || !m_scan_include_list.contains(ap.ssid)) 
                		{
                			// black list
                			if (m_scan_exclude_list != null && m_scan_exclude_list.size() != 0 && m_scan_exclude_list.contains(ap.ssid)) 
                			{
                                continue;
                            }
                			if (is_camera_ap(ap.ssid)) 
							{
								Log.e("wificonfig","find camera: "+ap.ssid+","+ap.auth);
								// Camera access points that require a key are dropped rather than
								// added to either list.
								if (ap.auth == WIFI_AUTH.OPEN) 
								{
									m_camera_list.add(ap);
								}
							} 
							else 
							{
								m_ap_list.add(ap);
							}
                		} 
                		else 
                		{
                            if (ap.auth == WIFI_AUTH.OPEN) 
            				{
                                m_camera_list.add(ap);
                            } 
                		}
                	} // end for
                	
                	// Success depends on the mode: a camera scan needs at least one camera, and
                	// any other scan needs at least one other access point.
                	if ((m_scan_4_camera && m_camera_list.size() != 0) || 
                			(!m_scan_4_camera && m_ap_list.size() != 0)) 
                	{
                		m_wifi_action = WIFI_ACTION.IDLE;
                		m_scan_listener.on_wifi_scan_result(true);
                	} 
                	else 
                	{
                		// With nothing wanted yet, it rescans until 20 seconds have passed since
                		// m_wifi_scan_tick. It stays in SCANNING so the next result comes back
                		// here.
                		if (SystemClock.uptimeMillis() - m_wifi_scan_tick >= 20 * 1000) 
                		{
                			m_wifi_action = WIFI_ACTION.IDLE;
                			m_scan_listener.on_wifi_scan_result(false);
                		} 
                		else 
                		{
                			if (!m_wifi_manager.startScan()) 
                			{
                				m_wifi_action = WIFI_ACTION.IDLE;
                				m_scan_listener.on_wifi_scan_result(false);
                			}
                		}
                	}
                }
			}
			else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) 
			{
				NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State state = info.getState();
				
		    	// These branches only log the transition.
		    	if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) 
		    	{
		    		Log.e("obnolor", "WAIT_CONNECT --> NETWORK_STATE_CHANGED_ACTION --> " + state);
		    	} 
		    	else if (m_wifi_action == WIFI_ACTION.CONNECTING) 
		    	{
		    		Log.e("obnolor", "CONNECTING --> NETWORK_STATE_CHANGED_ACTION --> " + state);
		    	} 
		    	else if (m_wifi_action == WIFI_ACTION.AUTHING) 
		    	{
		    		Log.e("obnolor", "AUTHING --> NETWORK_STATE_CHANGED_ACTION --> " + state);
		    	} 
		    	else if (m_wifi_action == WIFI_ACTION.COMPLETED) 
		    	{
		    		Log.e("soscam", "COMPLETED --> NETWORK_STATE_CHANGED_ACTION --> " + state);
		    	}
		    	
		    	switch (state) 
		    	{
			    	case CONNECTED:
			    		{
			    			// CONNECTED counts only after the supplicant has reported COMPLETED.
			    			// Both raw and quoted SSID forms are compared with the quoted
			    			// m_ssid_to_connect, because getSSID adds quotes on newer platform
			    			// versions.
			    			if (m_wifi_action == WIFI_ACTION.COMPLETED) 
				    		{
				    			WifiInfo wi = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				    			
				    			Log.e("obnolor", wi.getSSID());
				    			
				    			String ssid = "\"" + wi.getSSID() + "\"";
				    			if (wi.getSSID().equals(m_ssid_to_connect) || ssid.equals(m_ssid_to_connect)) 
								{
									m_wifi_action = WIFI_ACTION.IDLE;
									m_connect_listener.on_wifi_connect_result(true);
								} 
								else 
								{
									// connected to another network, retry the requested one
									m_wifi_action = WIFI_ACTION.WAIT_CONNECT;
									m_wifi_manager.enableNetwork(m_network_id, true);
								}
				    		}
			    			break;
			    		}
			    	case CONNECTING:
			    		{
			    			// Another way into CONNECTING from WAIT_CONNECT, besides the
			    			// supplicant association events.
			    			if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) 
			    			{
			    				m_wifi_action = WIFI_ACTION.CONNECTING;
			    			}
			    		}
			    		break;
			    	case DISCONNECTED:
			    	case DISCONNECTING:
			    	case SUSPENDED:
			    	case UNKNOWN:
			    	default:
			    		break;
		    	}
			}
			else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) 
			{
				SupplicantState state = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				
				if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) 
		    	{
		    		Log.e("obnolor", "WAIT_CONNECT --> SUPPLICANT_STATE_CHANGED_ACTION --> " + state);
		    	} 
				else if (m_wifi_action == WIFI_ACTION.CONNECTING) 
				{
					Log.e("obnolor", "CONNECTING --> SUPPLICANT_STATE_CHANGED_ACTION --> " + state);
		    	} 
				else if (m_wifi_action == WIFI_ACTION.AUTHING) 
				{
					Log.e("obnolor", "AUTHING --> SUPPLICANT_STATE_CHANGED_ACTION --> " + state);
		    	} 
				else if (m_wifi_action == WIFI_ACTION.COMPLETED) 
				{
					Log.e("obnolor", "COMPLETED --> SUPPLICANT_STATE_CHANGED_ACTION --> " + state);
		    	}
		    	
		    	switch (state) 
		    	{
			    	case ASSOCIATING:
			    	case ASSOCIATED:
			    	case SCANNING:
			    		// Association has begun on the requested network, so the error counter
			    		// starts again from zero.
			    		if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) 
			    		{
			    			m_wifi_action = WIFI_ACTION.CONNECTING;
			    			m_connect_wifi_error_times = 0;
			    		}
			    		break;
			    	case FOUR_WAY_HANDSHAKE:
			    	case GROUP_HANDSHAKE:
			    		// Handshakes advance the state only from CONNECTING.
			    		if (m_wifi_action == WIFI_ACTION.CONNECTING) 
			    		{
			    			m_wifi_action = WIFI_ACTION.AUTHING;
			    		}
			    		break;
			    	case COMPLETED:
			    		// Supplicant completion is not reported as success; the
			    		// NETWORK_STATE_CHANGED CONNECTED event must still confirm the SSID.
			    		if (m_wifi_action == WIFI_ACTION.CONNECTING || 
			    				m_wifi_action == WIFI_ACTION.AUTHING) 
			    		{
			    			m_wifi_action = WIFI_ACTION.COMPLETED;
			    		}
			    		break;
			    	case INTERFACE_DISABLED:
			    	case INACTIVE:
			    		// An inactive or disabled interface ends any connect phase with failure.
			    		if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT || 
			    				m_wifi_action == WIFI_ACTION.CONNECTING || 
			    				m_wifi_action == WIFI_ACTION.AUTHING || 
			    				m_wifi_action == WIFI_ACTION.COMPLETED) 
			    		{
			    			m_wifi_action = WIFI_ACTION.IDLE;
			    			m_connect_listener.on_wifi_connect_result(false);
			    		}
			    		break;
			    	case DISCONNECTED:
			    		// A disconnect during the handshake fails at once. During CONNECTING or
			    		// COMPLETED it is retried: with a limit of 3, the first two disconnects
			    		// return to CONNECTING and the third reports failure.
			    		if (m_wifi_action == WIFI_ACTION.AUTHING) 
			    		{
			    			m_wifi_action = WIFI_ACTION.IDLE;
			    			m_connect_listener.on_wifi_connect_result(false);
			    		} 
			    		else if (m_wifi_action == WIFI_ACTION.CONNECTING || 
			    				m_wifi_action == WIFI_ACTION.COMPLETED) 
			    		{
			    			m_connect_wifi_error_times++;
			    			if (m_connect_wifi_error_times >= MAX_WIFI_CONNECT_RETRY_TIMES) 
			    			{
			    				m_wifi_action = WIFI_ACTION.IDLE;
			    				m_connect_listener.on_wifi_connect_result(false);
			    			} 
			    			else 
			    			{
			    				m_wifi_action = WIFI_ACTION.CONNECTING;
			    			}
			    		}
			    		break;
			    	case DORMANT:
			    	case INVALID:
			    	case UNINITIALIZED:
			    	default:
			    		break;
		    	}
			}
		}
	};
	
	/**
	 * Must run before scan, connect or the SSID getters. The receiver stays registered on this
	 * context until deinit.
	 */
	public static void init(Context context) 
	{
		m_wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		m_context = context;
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		context.registerReceiver(m_Receiver, mFilter);
	}
	
	/**
	 * Unregisters from the context saved by init and resets the lists and state. The listeners and
	 * scan settings stay in their fields.
	 */
	public static void deinit() 
	{
		m_context.unregisterReceiver(m_Receiver);
		m_wifi_manager = null;
		m_context = null;
		m_camera_list.clear();
		m_ap_list.clear();
		m_wifi_action = WIFI_ACTION.IDLE;
	}
	
	/**
	 * Returns true if a scan was started or one is already running, and false with no manager, a
	 * null listener, or a failed enable or startScan. Any other state, including a connect in
	 * progress, is reset to IDLE first.
	 */
	public static boolean scan(boolean scan_4_camera, List<String> include_list,
			List<String> exclude_list, scan_listener listener) 
	{
		boolean result = false;
		if (m_wifi_manager != null) 
		{        
			if (m_wifi_action == WIFI_ACTION.ENABLING || 
					m_wifi_action == WIFI_ACTION.SCANNING) 
			{
				// A scan is already running: its listener and filters stay in place, and the new
				// arguments are ignored.
				result = true;
			} 
			else 
			{
				m_wifi_action = WIFI_ACTION.IDLE;
				
				if (listener != null) 
				{
					if (!m_wifi_manager.isWifiEnabled()) 
					{
						// With the radio off, the scan starts later, when the receiver sees
						// WIFI_STATE_ENABLED.
						if (m_wifi_manager.setWifiEnabled(true)) 
						{
							m_wifi_action = WIFI_ACTION.ENABLING;
						} 
						else 
						{
							return result;
						}
					} 
					else 
					{
						if (m_wifi_manager.startScan()) 
						{
							m_wifi_action = WIFI_ACTION.SCANNING;
							m_wifi_scan_tick = SystemClock.uptimeMillis();
						} 
						else 
						{
							return result;
						}
					}
                        
					// The settings are stored only after the radio call succeeds, so a rejected
					// request leaves the previous settings in place.
					m_camera_list.clear();
					m_ap_list.clear();
                        
					m_scan_4_camera = scan_4_camera;
					m_scan_listener = listener;
					m_scan_include_list = include_list;
					m_scan_exclude_list = exclude_list;
                        
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a new list so callers can change it freely; the AP objects themselves are the same
	 * ones held internally.
	 */
	public static ArrayList<AP> get_camera_list() 
	{
        ArrayList<AP> new_camera_list = new ArrayList<AP>();
        new_camera_list.addAll(m_camera_list);
        return new_camera_list;
    }
	
	public static ArrayList<AP> get_ap_list() 
	{
        ArrayList<AP> new_ap_list = new ArrayList<AP>();
        new_ap_list.addAll(m_ap_list);
        return new_ap_list;
    }
	
	/**
	 * Strips the surrounding quotes that getSSID adds from API 17 onward, so "\"Home\"" becomes
	 * Home. Requires init.
	 */
	public static String get_current_connect_ssid() 
	{
        WifiInfo wifi_info = m_wifi_manager.getConnectionInfo();
        int deviceVersion = Build.VERSION.SDK_INT;
        String str_ssid = wifi_info.getSSID();
        if (deviceVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
        {
            if (str_ssid.startsWith("\"") && str_ssid.endsWith("\"")) 
            {
                str_ssid = str_ssid.substring(1, str_ssid.length() - 1);
            }
        }
        
        Log.e("obnolor", "deviceini:::"+deviceVersion+"---obnolor wifi SDK:::" + str_ssid);
        
        return str_ssid;
    }
	
	/**
	 * Returns the new network id once the request is accepted, and -1 otherwise. The outcome
	 * arrives later through the listener. Requires init, an IDLE state and a non-null listener.
	 */
	public static int connect(Wifi.AP ap, connect_listener listener) 
	{
		int result = -1;
		
		if (m_wifi_manager == null) 
		{
			return result;
		}
		if (m_wifi_action != WIFI_ACTION.IDLE) 
		{
			return result;
		}
		if (listener == null) 
		{
			return result;
		}
		
		WifiConfiguration wc = new WifiConfiguration();
		// SSID
		wc.SSID = "\"" + ap.ssid + "\"";
		if (ap.auth == WIFI_AUTH.WPAPSK || ap.auth == WIFI_AUTH.WPA2PSK) 
		{
			// Both TKIP and CCMP are allowed, whatever ap.encrypt says.
			wc.preSharedKey = "\"" + ap.key + "\"";
			wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		} 
		else if (ap.auth == WIFI_AUTH.WEP) 
		{
			wc.wepTxKeyIndex = ap.wep_key_index;
			wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
			// The key length chooses the form: 5 or 13 characters are text keys and are quoted
			// (40-bit or 104-bit), while 10 or 26 characters go in unquoted. With any other length
			// no WEP key is set.
			if (ap.key.length() == 5) 
			{
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wc.wepKeys[ap.wep_key_index] = "\"" + ap.key + "\"";
			} 
			else if (ap.key.length() == 10) 
			{
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wc.wepKeys[ap.wep_key_index] = ap.key;
			} 
			else if (ap.key.length() == 13) 
			{
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wc.wepKeys[ap.wep_key_index] = "\"" + ap.key + "\"";
			} 
			else if (ap.key.length() == 26) 
			{
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wc.wepKeys[ap.wep_key_index] = ap.key;
			}
		} 
		else 
		{
			wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}	
		// Added as disabled; enableNetwork below switches to it and disables the other networks.
		wc.status = WifiConfiguration.Status.DISABLED;
		
		// On -1 the method returns -1 and the state stays IDLE.
		m_network_id = m_wifi_manager.addNetwork(wc);
		if (m_network_id == -1) 
		{
			Log.e("obnolor", "add network failed");
		} 
		else 
		{
			// 当连接网络与想连接网络一致时需要disconnect
			if (m_wifi_manager.getConnectionInfo().getSSID().equals(wc.SSID)) 
			{				
				m_wifi_manager.disconnect();
			}
			if (m_wifi_manager.enableNetwork(m_network_id, true)) 
			{
				// The state is recorded only after enableNetwork succeeds, so a refused enable
				// returns -1 and leaves the receiver idle.
				m_ssid_to_connect = wc.SSID;
				m_wifi_action = WIFI_ACTION.WAIT_CONNECT;
				m_connect_wifi_error_times = 0;
				m_connect_listener = listener;
				result = m_network_id;
			}
		}
		
		return result;
	}
	
	/**
	 * Sets IDLE without calling any listener; later events then fall outside the states the
	 * receiver acts on.
	 */
	public static void cancel() 
	{
		m_wifi_action = WIFI_ACTION.IDLE;
	}
	
	@SuppressWarnings({ "deprecation", "null" })
	public static String get_9_ssid(){
		WifiInfo wifiInfo = m_wifi_manager.getConnectionInfo();
		int deviceVersion = Build.VERSION.SDK_INT;
		String str_ssid = wifiInfo.getSSID();
        int wifiId  = wifiInfo.getNetworkId();
        List<WifiConfiguration> wifiList = m_wifi_manager.getConfiguredNetworks();
        
        ConnectivityManager mConnectivity = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo.State wifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    	// prefer the SSID of the configured network matching the current network id
    	if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
    		// The first configured network with a matching id wins; without a match, the getSSID
    		// value is kept.
    		for (WifiConfiguration w : wifiList) {
                if (w.networkId == wifiId) {
                    str_ssid = w.SSID;
                    break;
                }
            }
    	}

        if (deviceVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            if (str_ssid.startsWith("\"") && str_ssid.endsWith("\"")) {
                str_ssid = str_ssid.substring(1, str_ssid.length() - 1);
            }
        }

		return str_ssid;
		
	}
	
}
