/*
 * Keeps one process-wide session with a camera web service in static state, and runs every network
 * exchange as an AsyncTask on Tools.threadpool. A login call starts a LoginTask that signs in,
 * loads the account's cameras and collections, and then sends a keepalive every five minutes. The
 * task publishes each status change to the main thread, which copies it into the public static
 * fields and notifies every Login_Listener. The other operations build a one-shot GET URL, usually
 * carrying the current session id m_sid, read the JSON "error" and "result" codes into an ERROR
 * value, and hand it to the caller's listener in onPostExecute. Configure the URL heads, client id
 * and apk version before logging in; most operations return BAD_STATUS until the login has reached
 * LOGGED_ON.
 */
package com.obnolor.webservice;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.obnolor.rcipcam.RCIPCam;
import com.obnolor.util.HttpClient;
import com.obnolor.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field, method and nested type here is static, so the class serves as a single global
 * holder of the session and is never instantiated for state.
 */
@SuppressLint("NewApi")
public class WebService{
	/**
	 * Selects the kind of sign-in request: ACCOUNT sends a username and password, and each of the
	 * other values sends an open id and access token under the oauth type qq, facebook or weixin.
	 */
	public static enum LOGIN_TYPE{
		ACCOUNT,
		QQ,
		FACEBOOK,
		WECHAT
	};
	

	/**
	 * IDLE until a login call sets LOGGING_IN. The task publishes LOGGED_ON only after the cameras
	 * and collections are fetched, and publishes LOGGING_IN again when a keepalive fails. It
	 * returns to IDLE on logout or when the task ends with an error.
	 */
	public static enum LOGIN_STATUS{
		IDLE,
		LOGGING_IN,
		LOGGED_ON
	};
	
	/**
	 * Shared outcome codes. Calls return BAD_STATUS synchronously when login_status doesn't allow
	 * them. NETWORK_ERROR means HttpClient.get_json gave null, and SVR_ERROR covers a negative
	 * "error" field, unparsable JSON and unmapped result codes. The remaining values each come
	 * from one specific server result code.
	 */
	public static enum ERROR{
		NO_ERROR,
		BAD_STATUS,
		NETWORK_ERROR,
		SVR_ERROR,				//any server error
		BAD_AUTH,
		NEED_VERTIFICATION,
		NO_ACTIVATED,
		REGISTERED_BY_OTHERS,
		INVALID_SHARE_ID,		//invalid collection id
		SHARE_ID_EXISTS,		//the collection exists
	};
	

	

	/**
	 * Written by the login calls, logout and the LoginTask callbacks. Most requests compare it
	 * with LOGGED_ON before they read m_sid.
	 */
	public static LOGIN_STATUS	login_status	= LOGIN_STATUS.IDLE;
	/**
	 * Outcome of the last login attempt. Only onPostExecute sets a failure here; progress updates
	 * and logout reset it to NO_ERROR.
	 */
	public static ERROR 		error			= ERROR.NO_ERROR;
	public static String		user_id			= "";
	public static String		user_alias		= "";
	/**
	 * These four fields come from the failed login result in onPostExecute and keep their values
	 * until the next failure overwrites them. The activate pair feeds get_activate_url.
	 */
	public static boolean locked_badauth    = false;
	public static int retry_times_badauth   = 0;
	public static String activate_user_type = "";
	public static String activate_auth_code = "";
	/**
	 * Session id the server returns with login result -3. get_vetification_code_image_url uses it,
	 * and the next account login that carries a code sends it back.
	 */
	private static String m_vertification_code_sid      = "";
	
	/**
	 * The login task fills only obj_id, alias, id, https, user, pwd and model from the camera
	 * list; every other field stays null, including the ssl string, since "ssl" is read into the
	 * https flag instead.
	 */
	public static class SERVICE_CAMERA_INFO{
		public String obj_id;
		public String type;
		public String id;
		public String mode;
		public String user;
		public String pwd;
		public String webui_ver;
		public String relay;
		public String ssl;
		public String email;
		public String model;
		public String synctime;
		public String relogin;
		public String weixin;
		public String alarm_lv;
		public String push;
		public String ddns_host;
		public String ddns_port;
		public String alias;
		public String firmware_ver;
		public boolean https;
	};
	/**
	 * On each LOGGED_ON update this reference is replaced by the login task's own list, and on
	 * other transitions it is cleared in place, so a caller holding an earlier reference may see
	 * either behaviour.
	 */
	public static ArrayList<SERVICE_CAMERA_INFO> cameras			= new ArrayList<SERVICE_CAMERA_INFO>();
	
	public static class SERVICE_COLLECTION_INFO{
		public String collection_id;
		public String alias;
		public String cover_url;
	};
	
	/**
	 * Replaced by reference on each LOGGED_ON update; logout and failed logins leave it unchanged.
	 */
	public static ArrayList<SERVICE_COLLECTION_INFO> collections    = new ArrayList<SERVICE_COLLECTION_INFO>();
	

	
	/*
	 * inner variables
	 */
	private static String         m_sid                      = "";
	private static String         m_apk_version              = "";
	/**
	 * Sent as the "m" query parameter on login and on the web page URLs; 1 until set_client_id is
	 * called.
	 */
	private static int            m_client_id                = 1;

	
	/*
	 * URL definitions
	 */
	private static String CHECK_LATEST_VERSION_URL_HEAD = "https://download.vendor.example/upbin/api.php";
	/**
	 * Base of every JSON API call. Tasks read it when they build a URL, so a later set_url_head
	 * also redirects requests from tasks that are already running.
	 */
	private static String CLIENT_WEBSERVIVE_URL_HEAD = "https://webservices.vendor.example/api/client.php";
	private static String CURRENT_USER_INFO_URL_HEAD          = "https://webservices.vendor.example/mobile_user.html";
	private static String CLIENT_FORGET_PASSWORD_URL_HEAD     = "https://webservices.vendor.example/mobile_forget.html";
	private static String CLIENT_NEW_USER_URL_HEAD            = "https://webservices.vendor.example/mobile_register.html";
	private static String CLIENT_ACTIVATE_URL_HEAD            = "https://webservices.vendor.example/mobile_verify.html";
	private static String CLIENT_VETIFICATION_CODE_URL_HEAD   = "https://webservices.vendor.example/api/verifycode.php";
	
	
	
	/*
	 * internal data variables
	 */
	private static ArrayList<Login_Listener>                   m_login_listener_list                        = new ArrayList<Login_Listener>();
	/**
	 * Most recently started login task; logout cancels it through this reference.
	 */
	private static LoginTask                                   m_login_task                                 = null;
	/**
	 * Pending tasks are kept here so the cancel_* methods can stop them in bulk; each task removes
	 * itself in onPostExecute.
	 */
	private static ArrayList<GetAlarmImageInfoListTask>        m_get_alarm_image_info_list_tasks_list       = new ArrayList<GetAlarmImageInfoListTask>();
	private static ArrayList<GetAlarmImageTask>                m_get_alarm_image_tasks_list                 = new ArrayList<GetAlarmImageTask>();
	
	/**
	 * The stored version is appended unencoded as "version" to login and page URLs, so it must
	 * already be safe in a query string.
	 */
	public static void set_apk_version(String version){m_apk_version = version;}
	public static void set_client_id(int client_id){m_client_id = client_id;}
	
	/**
	 * Replaces all seven URL heads at once; it has no effect on a URL that has already been built.
	 */
	public static void set_url_head(	String check_latest_version_url_head,
										String webservice_url_head,
										String current_user_info_url_head,
										String client_forget_password_url_head,
										String client_new_user_url_head,
										String client_activate_url_head,
										String client_vetification_code_url_head){
		CHECK_LATEST_VERSION_URL_HEAD = check_latest_version_url_head;
		CLIENT_WEBSERVIVE_URL_HEAD = webservice_url_head;
		CURRENT_USER_INFO_URL_HEAD = current_user_info_url_head;
		
		CLIENT_FORGET_PASSWORD_URL_HEAD = client_forget_password_url_head;
		CLIENT_NEW_USER_URL_HEAD = client_new_user_url_head;
		CLIENT_ACTIVATE_URL_HEAD = client_activate_url_head;
		CLIENT_VETIFICATION_CODE_URL_HEAD = client_vetification_code_url_head;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Skips a listener that is already registered, so it is never notified twice for one change.
	 */
	public static void add_login_listener(Login_Listener listener){
		if(!m_login_listener_list.contains(listener)){
			m_login_listener_list.add(listener);
		}
	}
	
	public static void remove_login_listener(Login_Listener listener){
		m_login_listener_list.remove(listener);
	}
	
	/**
	 * Returns BAD_STATUS unless idle. Otherwise it URL-encodes the credentials, starts the login
	 * task and returns NO_ERROR at once; the real outcome reaches listeners through login_status
	 * and error. To answer a verification request (result -3), call again with the code the user
	 * read from get_vetification_code_image_url.
	 */
	public static ERROR login_with_account(String username, String pwd, String vertification_code, boolean exit_on_failed){
		if(login_status != LOGIN_STATUS.IDLE){
			return ERROR.BAD_STATUS;
		}
		LoginTaskParams params = new LoginTaskParams();
		params.type = LOGIN_TYPE.ACCOUNT;
		// The encoded values are placed into the query string as they are, so encoding has to
		// happen here rather than in the task.
		try {
			params.id = URLEncoder.encode(username, "utf-8");
			params.token = URLEncoder.encode(pwd, "utf-8");
			// The code and the stored verification sid are sent only for a non-empty code;
			// otherwise both params keep their empty defaults and the task adds no code or sid
			// parameters.
			if(!vertification_code.equals("")){
				params.vertification_code = URLEncoder.encode(vertification_code, "utf-8");
				params.sid = URLEncoder.encode(m_vertification_code_sid, "utf-8");
			}
		} catch (Exception e) {
			params.id = username;
			params.token = pwd;
			params.vertification_code = vertification_code;
			params.sid = m_vertification_code_sid;
		}
		params.exit_on_failed = exit_on_failed;
		
		// The task starts before login_status changes. Its progress and result callbacks run on
		// the main thread, so when this is called on the main thread, LOGGING_IN and the listener
		// notification below come before any callback.
		m_login_task = new LoginTask();
		m_login_task.executeOnExecutor(Tools.threadpool, params);
		login_status = LOGIN_STATUS.LOGGING_IN;
		for(Login_Listener listener: m_login_listener_list){listener.on_login_status_changed();}
		return ERROR.NO_ERROR;
	}
	
	
	/**
	 * Same flow as login_with_account, but without a verification code; type picks the oauth
	 * provider string used in the task's URL.
	 */
	public static ERROR login_with_authorization(LOGIN_TYPE type, String open_id, String access_token, boolean exit_on_failed){
		if(login_status != LOGIN_STATUS.IDLE){
			return ERROR.BAD_STATUS;
		}
		
		LoginTaskParams params = new LoginTaskParams();
		params.type = type;
		try {
			params.id = URLEncoder.encode(open_id, "utf-8");
			params.token = URLEncoder.encode(access_token, "utf-8");
		} catch (Exception e) {
			params.id = open_id;
			params.token = access_token;
		}
		
		params.exit_on_failed = exit_on_failed;
		
		m_login_task = new LoginTask();
		m_login_task.executeOnExecutor(Tools.threadpool, params);

		login_status = LOGIN_STATUS.LOGGING_IN;
		for(Login_Listener listener: m_login_listener_list){listener.on_login_status_changed();}
		return ERROR.NO_ERROR;
	}
	
	
	
	
	/**
	 * Mutable by the task: once a full sign-in succeeds, it clears exit_on_failed and the
	 * verification fields, so later automatic re-logins retry network failures and don't resend a
	 * used code.
	 */
	private static class LoginTaskParams{
		boolean exit_on_failed = false;
		LOGIN_TYPE type = LOGIN_TYPE.ACCOUNT;
		String      id = "";
		String      token = "";
		String      vertification_code = "";
		String      sid = "";
	};
	
	/**
	 * Returned only when the task stops on a failure; onPostExecute copies each field into the
	 * public statics.
	 */
	private static class LoginTaskResult{
		ERROR error = ERROR.NO_ERROR;
		boolean locked = false;
		int can_retry_auth_times = 0;
		String activate_user_type = "";
		String activate_auth_code = "";
		String sid = "";
	};
	
	/**
	 * Carries a status snapshot to the main thread. The lists inside are handed over by reference
	 * and become the public cameras and collections.
	 */
	private static class LoginTaskProgress{
		LOGIN_STATUS status = LOGIN_STATUS.IDLE;
		String       uid = "";
		String       alias = "";
		String       sid = "";
		ArrayList<SERVICE_CAMERA_INFO> cameras_list = new ArrayList<SERVICE_CAMERA_INFO>();
		ArrayList<SERVICE_COLLECTION_INFO> collections_list = new ArrayList<SERVICE_COLLECTION_INFO>();
	};
	
	/**
	 * Long-running session loop. It cycles LOGIN → GET_CAMERAS → GET_COLLECTIONS → KEEP_ALIVE and
	 * returns to LOGIN when a keepalive is rejected; it returns only on a login-phase failure.
	 */
	private static class LoginTask extends AsyncTask<LoginTaskParams, LoginTaskProgress, LoginTaskResult>{
		private enum STATE{
			LOGIN,
			GET_CAMERAS,
			GET_COLLECTIONS,
			KEEP_ALIVE
		}
		/**
		 * Runs until cancelled or until a failure returns a result. A null response either ends
		 * the task (exit_on_failed) or schedules the same state again 10 seconds later through
		 * tick.
		 */
		@Override
		protected LoginTaskResult doInBackground(LoginTaskParams... params) {	
			LoginTaskResult result = new LoginTaskResult();
			LoginTaskProgress progress = new LoginTaskProgress();
			String            url = null;
			STATE state = STATE.LOGIN;
			// Uptime in milliseconds before which no request is sent; 0 lets the first request go
			// immediately.
			long              tick = 0;
			// Session id from the last successful login, URL-encoded right after login so later
			// states can append it directly.
			String            sid = "";
			while(!isCancelled()){
				//wait until the next scheduled request
				if(SystemClock.uptimeMillis() < tick){
					// Sleeping in one-second steps means isCancelled is checked about once a
					// second, so a logout stops the loop within roughly a second even during a
					// five-minute wait.
					SystemClock.sleep(1000);
					continue;
				}
				
				switch(state){
				case LOGIN:
					{
						//login
						if(params[0].type == LOGIN_TYPE.ACCOUNT){
							// id and token were URL-encoded by the caller, so they are
							// concatenated without further encoding.
							url = CLIENT_WEBSERVIVE_URL_HEAD+"?act=login&username="+params[0].id+"&password="+params[0].token;
							if(!params[0].vertification_code.equals("")){
								url += "&code=" + params[0].vertification_code + "&sid=" + params[0].sid;
							}
						}
						else if(params[0].type == LOGIN_TYPE.QQ){
							url = CLIENT_WEBSERVIVE_URL_HEAD+"?act=login_oauth&type=qq&openid="+params[0].id+"&access_token="+params[0].token;
						}
						else if(params[0].type == LOGIN_TYPE.FACEBOOK){
							url = CLIENT_WEBSERVIVE_URL_HEAD+"?act=login_oauth&type=facebook&openid="+params[0].id+"&access_token="+params[0].token;
						}
						else if(params[0].type == LOGIN_TYPE.WECHAT){
							url = CLIENT_WEBSERVIVE_URL_HEAD+"?act=login_oauth&type=weixin&openid="+params[0].id+"&access_token="+params[0].token;
						}
						// Appended for every login type; client=1 is a fixed value.
						url += "&m=" + m_client_id + "&client=1&version="+m_apk_version;
						JSONObject json = HttpClient.get_json(url);
						// A null from get_json counts as a network failure, never a server error.
						if(json == null){
							if(params[0].exit_on_failed){
								result.error = ERROR.NETWORK_ERROR;
								return result;
							}
							// 10000 ms: with exit_on_failed false, the loop retries the same state
							// after ten seconds, and it keeps doing so until cancelled.
							tick = SystemClock.uptimeMillis() + 10000;
							continue;
						}
						try {
							// A negative "error" is a server-side failure that ends the task;
							// "error" is checked before "result" in every response.
							if(json.getInt("error") < 0){
								result.error = ERROR.SVR_ERROR;
								return result;
							}
							// Result -1 is a wrong password with "loginfailed" retries left, -2 a
							// locked account, -3 a request for a verification code with its sid,
							// and -4 an inactive account with activation data. Any other value
							// counts as success.
							int ret = json.getInt("result");
							if(ret ==-1){
								result.error = ERROR.BAD_AUTH;
								result.can_retry_auth_times = json.getInt("loginfailed");
								return result;
							}
							else if(ret ==-2){
								result.error = ERROR.BAD_AUTH;
								result.locked = true;
								return result;
							}
							else if(ret ==-3){
				   				result.error = ERROR.NEED_VERTIFICATION;
				   				result.sid = json.getString("sid");
				   				return result;
							}
							else if(ret ==-4){
				   				result.error = ERROR.NO_ACTIVATED;
				   				result.activate_user_type = json.getString("user_type");
				   				result.activate_auth_code = json.getString("authcode");
				   				return result;
							}
							// Reaching this point means the result was none of -1 to -4; a missing
							// "sid", "data", "uid" or "name" field throws and becomes SVR_ERROR.
							sid = json.getString("sid");
					   		// a new progress each sign-in: the main thread may not have read the last one yet
					   		progress = new LoginTaskProgress();
					   		progress.status = LOGIN_STATUS.LOGGED_ON;
					   		JSONObject data = json.getJSONObject("data");
                            progress.sid = sid;
                            progress.uid = data.getString("uid");
                            progress.alias = data.getString("name");
					   		// An empty display name falls back to the account's username, so the
					   		// alias is never empty unless both are.
					   		if(progress.alias.equals("")){
					   			progress.alias = data.getString("username");
					   		}
					   		state = STATE.GET_CAMERAS;
						} catch (Exception e) {
							result.error = ERROR.SVR_ERROR;
							return result;
						}
						try {
							// UTF-8 is always supported, so the catch only satisfies the checked
							// exception; if it did fire, sid would stay unencoded.
							sid = URLEncoder.encode(sid, "UTF-8");
						} catch (UnsupportedEncodingException e) {}
					}
					break;
				case GET_CAMERAS:
					{
						//get cameras
				   		url = CLIENT_WEBSERVIVE_URL_HEAD+"?act=getobjs&sid="+sid;
				   		JSONObject json = HttpClient.get_json(url);
				   		if(json == null){
				   			if(params[0].exit_on_failed){
				   				result.error = ERROR.NETWORK_ERROR;
				   				return result;
				   			}
				   			tick = SystemClock.uptimeMillis() + 10000;
				   			continue;
				   		}
				   		try{
					   		if(json.getInt("error") < 0){
					   			result.error = ERROR.SVR_ERROR;
					   			return result;
					   		}
					   		JSONArray data_list = json.getJSONArray("data");
					   		// The list is emptied before this response's entries are added, so it
					   		// holds exactly the cameras of the latest successful fetch.
					   		progress.cameras_list.clear();
					   		for(int i=0;i<data_list.length();i++){
					   			SERVICE_CAMERA_INFO camera = new SERVICE_CAMERA_INFO();
					   			JSONObject data = data_list.getJSONObject(i);
					   			camera.obj_id = data.getString("obj_id");
					   			camera.alias = data.getString("alias");
					   			camera.id = data.getString("id");
					   			// Only the exact string "1" enables https; "0", "true" or an empty
					   			// value all give false.
					   			camera.https = data.getString("ssl").equals("1");
					   			camera.user = data.getString("user");
					   			camera.pwd = data.getString("pwd");
					   			camera.model = data.getString("model");
					   			progress.cameras_list.add(camera);
					   		}
					   		state = STATE.GET_COLLECTIONS;
						}
						catch(Exception e){
							result.error = ERROR.SVR_ERROR;
							return result;							
						}
					}
					break;
				case GET_COLLECTIONS:
					{
						//get collections
				   		url = CLIENT_WEBSERVIVE_URL_HEAD+"?act=share&type=get&sid="+sid;
				   		JSONObject json = HttpClient.get_json(url);
				   		if(json == null){
				   			if(params[0].exit_on_failed){
				   				result.error = ERROR.NETWORK_ERROR;
				   				return result;
				   			}
				   			tick = SystemClock.uptimeMillis() + 10000;
				   			continue;
				   		}
				   		try{
					   		if(json.getInt("error") < 0){
					   			result.error = ERROR.SVR_ERROR;
					   			return result;
					   		}
					   		JSONArray data_list = json.getJSONArray("share");
					   		progress.collections_list.clear();
					   		for(int i=0;i<data_list.length();i++){
					   			SERVICE_COLLECTION_INFO collection = new SERVICE_COLLECTION_INFO();
					   			JSONObject data = data_list.getJSONObject(i);
					   			collection.collection_id = data.getString("share_id");
					   			collection.alias = data.getString("alias");
					   			collection.cover_url = data.getString("cover");
					   			progress.collections_list.add(collection);
					   		}
					   		// First point where the main thread sees LOGGED_ON; until now only the
					   		// background copy of the data exists.
					   		publishProgress(progress);
					   		
					   		state = STATE.KEEP_ALIVE;
					   		// 300000 ms = 5 minutes until the first keepalive.
					   		tick = SystemClock.uptimeMillis() + 300000;
							//clear flags
							params[0].exit_on_failed = false;
							params[0].vertification_code = "";
							params[0].sid = "";
						}
						catch(Exception e){
							result.error = ERROR.SVR_ERROR;
							return result;
						}
					}
					break;
				case KEEP_ALIVE:
					{
						//keep alive
				   		url = CLIENT_WEBSERVIVE_URL_HEAD+"?act=keeplive&sid="+sid;
				   		JSONObject json = HttpClient.get_json(url);
				   		if(json == null){
				   			// Network failures never end the session: the loop stays in KEEP_ALIVE
				   			// and retries every 10 seconds, whatever exit_on_failed was.
				   			tick = SystemClock.uptimeMillis() + 10000;
				   			Log.e("vendor webservice","send keepalive failed and continue after 10 seconds");
				   			continue;
				   		}
				   		try{
					   		if(json.getInt("error") < 0){
					   			// tick is already in the past, so the re-login request goes out on
					   			// the very next pass. Publishing LOGGING_IN makes the main thread
					   			// clear the user and camera data meanwhile.
					   			state = STATE.LOGIN;
					   			progress.status = LOGIN_STATUS.LOGGING_IN;
					   			publishProgress(progress);
					   			Log.e("vendor webservice","send keepalive failed with error: " + json.getInt("error") + " , and reloggin");
					   			continue;
					   		}
				   			tick = SystemClock.uptimeMillis() + 300000;
				   			Log.e("vendor webservice","send keepalive succeed and continue after 5 minutes");
					   	}
					   	catch(Exception e){
				   			// An unreadable keepalive response is treated the same as a rejected
				   			// one.
				   			state = STATE.LOGIN;
				   			progress.status = LOGIN_STATUS.LOGGING_IN;
				   			publishProgress(progress);
				   			Log.e("vendor webservice","send keepalive failed and reloggin");
					   	}
					}
					break;				
				}
			}

			// Reached only after cancellation; AsyncTask calls onCancelled instead of
			// onPostExecute then, so this result is discarded.
			return result;
		}

		/**
		 * Runs on the main thread and is the only place where LOGGED_ON and the user data become
		 * public.
		 */
		@Override
		protected void onProgressUpdate(LoginTaskProgress... progress) {
			super.onProgressUpdate(progress);
			// After logout has cancelled the task, a late update must not overwrite the state
			// logout reset.
			if(isCancelled()){
				return;
			}
			login_status = progress[0].status;
			if(login_status == LOGIN_STATUS.LOGGED_ON){
				error = ERROR.NO_ERROR;
				user_id = progress[0].uid;
				user_alias = progress[0].alias;
				// The public lists now are the task's lists; a later re-login builds a new
				// progress object, so these references are not changed by the background thread
				// afterwards.
				cameras = progress[0].cameras_list;
				collections = progress[0].collections_list;
				m_sid = progress[0].sid;
			}
			else{
				error = ERROR.NO_ERROR;
				user_id = "";
				user_alias = "";
				cameras.clear();
				m_sid = "";
			}
			for(Login_Listener listener: m_login_listener_list){listener.on_login_status_changed();}
		}

		/**
		 * Runs only when the loop returned a failure. It resets the session to IDLE and exposes
		 * the failure details for the UI before notifying listeners.
		 */
		@Override
		protected void onPostExecute(LoginTaskResult result) {
			super.onPostExecute(result);
			if(isCancelled()){
				return;
			}
			login_status = LOGIN_STATUS.IDLE;
			error = result.error;
			user_id = "";
			user_alias = "";
			cameras.clear();
			m_sid = "";
			locked_badauth = result.locked;
			retry_times_badauth = result.can_retry_auth_times;
			// Empty unless the server answered -3, so a later login without a fresh -3 sends the
			// empty sid only if a code is given.
			m_vertification_code_sid = result.sid;
			activate_user_type = result.activate_user_type;
			activate_auth_code = result.activate_auth_code;
			for(Login_Listener listener: m_login_listener_list){listener.on_login_status_changed();}
		}
	};
	
	/**
	 * Does nothing when idle. Otherwise it cancels the task and resets the session fields
	 * directly; registered listeners are not called here.
	 */
	public static void logout(){
		if(login_status == LOGIN_STATUS.IDLE){
			return;
		}
		// The task's callbacks check isCancelled, so once cancelled, no late progress or result
		// can change the state reset below.
		m_login_task.cancel(true);
		login_status = LOGIN_STATUS.IDLE;
		error = ERROR.NO_ERROR;
		user_id = "";
		user_alias = "";
		cameras.clear();
		m_sid = "";
	}
	
	/**
	 * Returns an empty string unless logged on. m_sid is inserted without URL encoding.
	 */
	public static String get_current_user_info_url(){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return "";
		}
		return CURRENT_USER_INFO_URL_HEAD+"?session="+m_sid+"&client=1"+"&m="+m_client_id+"&version="+m_apk_version;
	}
	
	/**
	 * An empty string from Tools.check_language selects "zh_cn"; any other value selects "en".
	 */
	public static String get_forget_password_url(){
		return CLIENT_FORGET_PASSWORD_URL_HEAD + "?lng=" + (Tools.check_language().equals("") ? "zh_cn" : "en") + "&client=1" + "&m=" + m_client_id + "&version=" + m_apk_version;
	}

	public static String get_new_user_url(){
		return CLIENT_NEW_USER_URL_HEAD + "?lng=" + (Tools.check_language().equals("") ? "zh_cn" : "en") + "&client=1" + "&m=" + m_client_id + "&version=" + m_apk_version;
	}
	
	/**
	 * Math.random() gives a new "_t" value on each call, so each call yields a distinct URL. The
	 * sid is the one from the last -3 login result.
	 */
	public static String get_vetification_code_image_url(){
		return CLIENT_VETIFICATION_CODE_URL_HEAD +"?_t="+Math.random()+"&sid="+m_vertification_code_sid;
	}
	
	/**
	 * Builds the page URL from the activation data of the last -4 login result; the values are
	 * inserted as stored, without encoding.
	 */
	public static String get_activate_url(){
		return CLIENT_ACTIVATE_URL_HEAD+"?lng="+(Tools.check_language().equals("") ? "zh_cn" : "en")+"&user_type="+activate_user_type+"&authcode="+activate_auth_code+"&client=1"+"&m="+m_client_id+"&version="+m_apk_version;
	}
	

	
	/**
	 * Called on the main thread; the share fields are null unless result is NO_ERROR.
	 */
	public static interface share_camera_listener{
		public void on_share_camera_result(ERROR result, String share_id, String share_url, String share_qrcode);
	}
	
	/**
	 * Requires LOGGED_ON, otherwise returns BAD_STATUS and starts nothing. The returned NO_ERROR
	 * only means the request was started; the outcome arrives through the listener.
	 */
	public static ERROR share_camera( String obj_id, share_camera_listener listenter){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		// Local classes carry the arguments and the listener into the background task and back,
		// since AsyncTask passes one params object in and one result object out.
		class  ShareCamera{
			public String sid;
			public String obj_id;
			public share_camera_listener listenter;
		}
		ShareCamera params = new ShareCamera();
		params.sid = m_sid;
		params.obj_id = obj_id;
		params.listenter = listenter;
		// Both values are encoded before the task builds its URL; if encoding failed, they would
		// be sent unencoded.
		try {
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
			params.obj_id = URLEncoder.encode(params.obj_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class ShareCameraResult{
			public share_camera_listener listenter;
			public ERROR result;
			public String share_id;
			public String share_url;
			public String share_qrcode;
		}
		
		// Each share operation uses a new task instance; AsyncTask instances can run only once.
		class ShareCameraTask extends AsyncTask<ShareCamera, Void, ShareCameraResult>{

			@Override
			protected ShareCameraResult doInBackground(ShareCamera... params) {
				ShareCameraResult result = new ShareCameraResult();
				result.listenter = params[0].listenter;
				result.result = ERROR.NO_ERROR;
				
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=open&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.result = ERROR.NETWORK_ERROR;
					return result;
				}
				try {
					if(!(json.getInt("error") < 0)){
						int res = json.getInt("result");
						// Results 0 and -3 both count as success and both must carry share_id,
						// share_url and share_qrcode; any other result gives BAD_STATUS, not
						// SVR_ERROR.
						if(res != 0 && res != -3){
							result.result = ERROR.BAD_STATUS;
						}else{
							result.result      = ERROR.NO_ERROR;
							result.share_id    = json.getString("share_id");
							result.share_url   = json.getString("share_url");
							result.share_qrcode = json.getString("share_qrcode");
						}
						
					}else{
						result.result = ERROR.SVR_ERROR;
					}
				} catch (Exception e) {
					result.result = ERROR.SVR_ERROR;
				}
				return result;
			}

			@Override
			protected void onPostExecute(ShareCameraResult result) {
				// The listener stored in the result is called on the main thread without a null
				// check.
				result.listenter.on_share_camera_result(result.result, result.share_id, result.share_url, result.share_qrcode);
			}
			
		}

		new ShareCameraTask().executeOnExecutor(Tools.threadpool, params);
		return ERROR.NO_ERROR;
	}
	public static interface disshare_camera_listener{
		public void on_disshare_camera_result(ERROR result);
	}
	
	/**
	 * Same pattern as share_camera with type=del; the listener receives only the ERROR value.
	 */
	public static ERROR disshare_camera(String obj_id, disshare_camera_listener listenter){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		class  DisshareCamera{
			public String sid;
			public String obj_id;
			public disshare_camera_listener listenter;
		}
		DisshareCamera params = new DisshareCamera();
		params.sid = m_sid;
		params.obj_id = obj_id;
		params.listenter = listenter;
		try {
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
			params.obj_id = URLEncoder.encode(params.obj_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		class DisshareCameraResult{
			public disshare_camera_listener listenter;
			public ERROR result;
		}
		
		class DisshareCameraTask extends AsyncTask<DisshareCamera, Void, DisshareCameraResult>{

			@Override
			protected DisshareCameraResult doInBackground(
					DisshareCamera... params) {
				DisshareCameraResult result = new DisshareCameraResult();
				result.listenter = params[0].listenter;
				result.result = ERROR.NO_ERROR;
				
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=del&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.result = ERROR.NETWORK_ERROR;
					return result;
				}
				try {
					if(!(json.getInt("error") < 0)){
						int res = json.getInt("result");
						// Only result 0 succeeds; every other result maps to BAD_STATUS.
						if(res==0){
							result.result = ERROR.NO_ERROR;
						}else{
							result.result = ERROR.BAD_STATUS;
						}
					}else{
						result.result = ERROR.SVR_ERROR;
					}
				} catch (Exception e) {
					result.result = ERROR.SVR_ERROR;
				}
				return result;
			}

			@Override
			protected void onPostExecute(DisshareCameraResult result) {
				result.listenter.on_disshare_camera_result(result.result);
			}
			
		}
		new DisshareCameraTask().executeOnExecutor(Tools.threadpool, params);
		return ERROR.NO_ERROR;
	}
	
	public static interface get_collection_camera_listener{
		public void on_get_collection_camera_result(ERROR result, String id, boolean ssl);
	}

	/**
	 * Needs no login and sends no session id: the share id alone identifies the collection, so
	 * this can run while IDLE.
	 */
	public static void get_collection_camera(String share_id, get_collection_camera_listener listenter){
		class GetCollectionCameraParams{
			public get_collection_camera_listener listenter;
			public String share_id;
		}
		GetCollectionCameraParams params =new GetCollectionCameraParams();
		params.share_id = share_id;
		params.listenter = listenter;
		try {
			params.share_id = URLEncoder.encode(params.share_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class GetCollectionCameraResult{
			public get_collection_camera_listener listenter;
			public ERROR result;
			public String id;
			public boolean ssl;
		}
		
		class GetCollectionCameraTask extends AsyncTask<GetCollectionCameraParams, Void, GetCollectionCameraResult>{

			@Override
			protected GetCollectionCameraResult doInBackground(
					GetCollectionCameraParams... params) {
				
				GetCollectionCameraResult result = new GetCollectionCameraResult();
				result.listenter = params[0].listenter;
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=check&share_id=" + params[0].share_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.result = ERROR.NETWORK_ERROR;
				}else{
					try {
						if(!(json.getInt("error") < 0)){
							int res = json.getInt("result");
							if(res== 0){
								result.result= ERROR.NO_ERROR;
								// RCIPCam.DecryptCameraID turns the returned "id" and "port" into
								// the camera id; a null from it is treated as an invalid share.
								result.id = RCIPCam.DecryptCameraID(json.getString("id"), json.getInt("port"));
								if(result.id == null){
									result.result = ERROR.INVALID_SHARE_ID;
								}
								// ssl is still read after a null id, so the listener may get
								// INVALID_SHARE_ID with a meaningful ssl flag; a missing "ssl"
								// field turns the whole answer into SVR_ERROR.
								result.ssl = json.getInt("ssl") != 0;
							}else{
								// Result -2 marks an unknown share id; any other non-zero result
								// is a server error.
								if(res == -2){
									result.result = ERROR.INVALID_SHARE_ID;
								}else{
									result.result = ERROR.SVR_ERROR;
								}
							}
						}else{
							result.result = ERROR.SVR_ERROR;
						}
					} catch (Exception e) {
						result.result = ERROR.SVR_ERROR;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(GetCollectionCameraResult result) {
				result.listenter.on_get_collection_camera_result(result.result, result.id, result.ssl);
			}
			
		}
		new GetCollectionCameraTask().executeOnExecutor(Tools.threadpool, params);
	}
	
	public static interface get_collection_listener{
		public void on_get_collection_result(ERROR result, String alias, String cover_url);
	}
	
	/**
	 * No login required. The alias and cover url are null unless a matching entry was returned.
	 */
	public static void get_collection(String share_id, get_collection_listener listenter){
		class GetCollection{
			public get_collection_listener listenter;
			public String share_id;
		}
		
		GetCollection params = new GetCollection();
		params.share_id = share_id;
		params.listenter = listenter;
		try {
			params.share_id = URLEncoder.encode(params.share_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class GetCollectionResult{
			public get_collection_listener listenter;
			public ERROR result;
			public String alias;
			public String cover_url;
		}
		
		class GetCollectionTask extends AsyncTask<GetCollection, Void, GetCollectionResult>{

			@Override
			protected GetCollectionResult doInBackground(GetCollection... params) {
				GetCollectionResult result = new GetCollectionResult();
				result.listenter = params[0].listenter;
				result.result = ERROR.NO_ERROR;
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=get_share&share_id=" + params[0].share_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.result = ERROR.NETWORK_ERROR;
				}else{
					try {
						if(!(json.getInt("error") < 0)){
							JSONArray array = json.getJSONArray("data");
							// Each array entry overwrites the result, so the last entry decides.
							// For example, entries with results 0 then -2 give INVALID_SHARE_ID.
							// An empty array leaves NO_ERROR with null alias and cover.
							for(int i = 0; i < array.length(); i++){
								JSONObject obj = array.getJSONObject(i);
								int res = obj.getInt("result");
								if(res==0){
									result.result= ERROR.NO_ERROR;
									result.cover_url = obj.getString("cover");
									result.alias= obj.getString("alias");
								}else
									result.result = ERROR.INVALID_SHARE_ID;
							}
						}else
							result.result = ERROR.SVR_ERROR;
					} catch (Exception e) {
						result.result = ERROR.SVR_ERROR;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(GetCollectionResult result) {
				result.listenter.on_get_collection_result(result.result, result.alias, result.cover_url);
			}
			
		}
		
		new GetCollectionTask().executeOnExecutor(Tools.threadpool, params);
	}
	
	public static interface add_collection_listener{
		public void on_add_collection_result(ERROR result, String alias, String cover_url);
	}
	
	/**
	 * Asks the server to add the share to this account. The public collections list is not updated
	 * here; it refreshes on the next login cycle.
	 */
	public static ERROR add_collection(String share_id, add_collection_listener listenter){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		class AddCollection{
			public String sid;
			public String share_id;
			public add_collection_listener listenter;
		}
		AddCollection params = new AddCollection();
		params.sid = m_sid;
		params.share_id = share_id;
		params.listenter = listenter;

		try {
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
			params.share_id = URLEncoder.encode(params.share_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class AddCollectionResult{
			public add_collection_listener listenter;
			public ERROR result;
			public String alias;
			public String cover_url;
		}
		
		class AddCollectionTask extends AsyncTask<AddCollection, Void, AddCollectionResult>{

			@Override
			protected AddCollectionResult doInBackground(AddCollection... params) {
				AddCollectionResult result = new AddCollectionResult();
				result.listenter = params[0].listenter;
				
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=set&sid=" + params[0].sid + "&share_id=" + params[0].share_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.result = ERROR.NETWORK_ERROR;
				}else{
					try {
						if(!(json.getInt("error") < 0)){
							int res = json.getInt("result");
							switch(res){
							case 0:
								result.result= ERROR.NO_ERROR;
								result.alias = json.getString("alias");
								result.cover_url = json.getString("cover");
								break;
							// Result -2 is an unknown share id, and both -4 and -5 mean it is
							// already present; any other non-zero value is SVR_ERROR.
							case -2:
								result.result = ERROR.INVALID_SHARE_ID;
								break;
							case -4:
								result.result = ERROR.SHARE_ID_EXISTS;
								break;
							case -5:
								result.result = ERROR.SHARE_ID_EXISTS;
								break;
							default:
								result.result = ERROR.SVR_ERROR;
							}
						}else{
							result.result = ERROR.SVR_ERROR;
						}
					} catch (Exception e) {
						result.result = ERROR.SVR_ERROR;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(AddCollectionResult result) {
				result.listenter.on_add_collection_result(result.result, result.alias, result.cover_url);
			}
			
		}

		new AddCollectionTask().executeOnExecutor(Tools.threadpool, params);
		return ERROR.NO_ERROR;
	}
	
	public static interface remove_collection_listener{
		public void on_remove_collection_result(ERROR result, String share_id);
	}
	
	/**
	 * Requires LOGGED_ON. Result 0 and result -2 both count as success, so removing an id the
	 * server doesn't know still reports NO_ERROR.
	 */
	public static ERROR remove_collection(String share_id, remove_collection_listener listenter){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		class RemoveCollection{
			public String sid;
			public String share_id;
			public remove_collection_listener listenter;
		}
		RemoveCollection params = new RemoveCollection();
		params.sid = m_sid;
		params.share_id = share_id;
		params.listenter = listenter;

		try {
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
			params.share_id = URLEncoder.encode(params.share_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class RemoveCollectionResult{
			public remove_collection_listener listenter;
			public ERROR result;
			public String share_id;
		}
		
		class RemoveCollectionTask extends AsyncTask<RemoveCollection, Void, RemoveCollectionResult>{

			@Override
			protected RemoveCollectionResult doInBackground( RemoveCollection ... params) {
				RemoveCollectionResult result = new RemoveCollectionResult();
				result.listenter = params[0].listenter;
				// The listener gets the URL-encoded share id; it equals the caller's value only
				// when the id contains no characters that need encoding.
				result.share_id = params[0].share_id;
				result.result = ERROR.NO_ERROR;
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=share&type=del_share&sid=" + params[0].sid + "&share_id=" + params[0].share_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.result = ERROR.NETWORK_ERROR;
				}else{
					try {
						if(!(json.getInt("error") < 0)){
							int res = json.getInt("result");
							// Results other than 0 and -2 become SVR_ERROR; result.result keeps
							// its NO_ERROR default otherwise.
							if(res != 0 && res != -2){
								result.result = ERROR.SVR_ERROR;
							}
						}else
							result.result = ERROR.SVR_ERROR;
					} catch (Exception e) {
						result.result = ERROR.SVR_ERROR;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(RemoveCollectionResult result) {
				result.listenter.on_remove_collection_result(result.result, result.share_id);
			}
			
		}
		new RemoveCollectionTask().executeOnExecutor(Tools.threadpool, params);
		return ERROR.NO_ERROR;
	}
	
	public static interface update_camera_listener{
		public void on_update_camera_result(ERROR result);
	}
	
	/**
	 * params must be a ready-made, already-encoded query fragment such as "alias=x&push=1": it is
	 * appended after "&" as given. Only sid and obj_id are encoded here.
	 */
	public static ERROR update_camera(String obj_id, String params, update_camera_listener listener){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		class UpdateParams{
			public String sid;
			public String obj_id;
			public String params;
			public update_camera_listener listenter;
		}
		
		UpdateParams param = new UpdateParams();
		param.sid = m_sid;
		param.obj_id = obj_id;
		param.params = params;
		param.listenter = listener;
		try {
			param.sid = URLEncoder.encode(param.sid, "UTF-8");
			param.obj_id = URLEncoder.encode(param.obj_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class UpdateCameraResult{
			public update_camera_listener listenter;
			public ERROR result;
		}
		
		class UpdateCameraTask extends AsyncTask<UpdateParams, Void, UpdateCameraResult>{
			@Override
			protected UpdateCameraResult doInBackground( UpdateParams ... params){
				UpdateCameraResult result = new UpdateCameraResult();
				result.listenter = params[0].listenter;

				// An empty params string leaves a trailing "&" on the URL.
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=setobj&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id + "&" + params[0].params;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.result = ERROR.NETWORK_ERROR;
				}else{
					try {
						if(!(json.getInt("error") < 0)){
							int res = json.getInt("result");
							if(res == 0){
								result.result = ERROR.NO_ERROR;
							}else{
								// Result -1 maps to BAD_AUTH and any other non-zero result to
								// SVR_ERROR.
								if(res == -1){
									result.result = ERROR.BAD_AUTH;
								}else{
									result.result =ERROR.SVR_ERROR;
								}
							}
						}else{
							result.result = ERROR.SVR_ERROR;
						}
					} catch (Exception e) {
						result.result = ERROR.SVR_ERROR;
					}
				}
				return result;
			}
			
			@Override
	        protected void onPostExecute(UpdateCameraResult result){
				super.onPostExecute(result);
				result.listenter.on_update_camera_result(result.result);
			}
		}
		new UpdateCameraTask().executeOnExecutor(Tools.threadpool, param);
		return ERROR.NO_ERROR;
	}

	
	
	
	public static interface add_camera_listener{
		public void on_add_camera_result(ERROR result, String object_id);
	}
	
	/**
	 * Registers a camera by id under this account. On success the listener receives the server's
	 * new obj_id, which is null on every failure path.
	 */
	public static ERROR add_camera(String alias, String id, boolean https, int model, add_camera_listener listener){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		class AddCameraTaskParams{
			public add_camera_listener listener;
			public String  alias;
			public String  id;
			public boolean https;
			public int     model;
			public String  sid;
		}
		AddCameraTaskParams params = new AddCameraTaskParams();
		params.listener = listener;
		params.id = id;
		params.https = https;
		params.alias = alias;
		params.model = model;
		params.sid = m_sid;
		// Only alias and sid are encoded; id is concatenated as given, so it must not contain
		// reserved characters.
		try {
			params.alias = URLEncoder.encode(params.alias, "UTF-8");
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		class AddCameraTaskResult{
			public add_camera_listener listener;
			public ERROR error;
			public String object_id;
		}
		
		class AddCameraTask extends AsyncTask<AddCameraTaskParams, Void, AddCameraTaskResult>{

			@Override
			protected AddCameraTaskResult doInBackground( AddCameraTaskParams ... params) {
				AddCameraTaskResult result = new AddCameraTaskResult();
				result.listener = params[0].listener;
				
				// String concatenation writes https as "true" or "false" and model as a decimal
				// number, for example ssl=true&model=3.
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=bindobj&sid=" + params[0].sid + "&id=" + params[0].id + "&alias=" + params[0].alias + "&ssl=" + params[0].https + "&model=" + params[0].model;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.error = ERROR.NETWORK_ERROR;
					return result;
				}
	
				try{
					if(json.getInt("error") < 0){
						result.error = ERROR.SVR_ERROR;
					}
					else{
						int ret = json.getInt("result");
						if(ret==0){
							result.error = ERROR.NO_ERROR;
							result.object_id = json.getString("obj_id");
						}
						else if(ret == -3){
							result.error = ERROR.REGISTERED_BY_OTHERS;
						}
						else{
							result.error = ERROR.SVR_ERROR;
						}
					}
				}
				catch(Exception e){
					result.error = ERROR.SVR_ERROR;
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(AddCameraTaskResult result) {
				super.onPostExecute(result);
				result.listener.on_add_camera_result(result.error, result.object_id);
			}
			
		}
		new AddCameraTask().executeOnExecutor(Tools.threadpool, params);
		return ERROR.NO_ERROR;
	}
	
	public static interface delete_camera_listener{
		public void on_delete_camera_result(ERROR result);
	}
	
	/**
	 * Requires LOGGED_ON; only result 0 counts as success, and every other result is SVR_ERROR.
	 */
	public static ERROR delete_camera(String obj_id, delete_camera_listener listener){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		class DeleteCameraTaskParams{
			public delete_camera_listener listener;
			public String  obj_id;
			public String  sid;
		}
		DeleteCameraTaskParams params = new DeleteCameraTaskParams();
		params.listener = listener;
		params.obj_id = obj_id;
		params.sid = m_sid;
		try {
			params.obj_id = URLEncoder.encode(params.obj_id, "UTF-8");
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class DeleteCameraTaskResult{
			public delete_camera_listener listener;
			public ERROR error;
		}
		
		class DeleteCameraTask extends AsyncTask<DeleteCameraTaskParams, Void, DeleteCameraTaskResult>{

			@Override
			protected DeleteCameraTaskResult doInBackground( DeleteCameraTaskParams ... params) {
				DeleteCameraTaskResult result = new DeleteCameraTaskResult();
				result.listener = params[0].listener;
				
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=unbindobj&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.error = ERROR.NETWORK_ERROR;
					return result;
				}
	
				try{
					if(json.getInt("error") < 0){
						result.error = ERROR.SVR_ERROR;
					}
					else{
						int ret = json.getInt("result");
						if(ret==0){
							result.error = ERROR.NO_ERROR;
						}
						else{
							result.error = ERROR.SVR_ERROR;
						}
					}
				}
				catch(Exception e){
					result.error = ERROR.SVR_ERROR;
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(DeleteCameraTaskResult result) {
				super.onPostExecute(result);
				result.listener.on_delete_camera_result(result.error);
			}
			
		}
		new DeleteCameraTask().executeOnExecutor(Tools.threadpool, params);
		return ERROR.NO_ERROR;
	}
	
	
	public static interface get_cameras_alarm_list_listener{
		/**
		 * One entry per camera with alarms: unread and total come from the "unread" and "alarms"
		 * fields of the response.
		 */
		static class CAMERA_ALARM_INFO{
			public String  obj_id = "";
			public String  id = "";
			public int     unread = 0;
			public int     total = 0;
		};
		public void on_get_cameras_alarm_list_result(ERROR error_id, ArrayList<CAMERA_ALARM_INFO> cameras_alarm_list);
	}
	
	/**
	 * Has no login check, so while IDLE it sends an empty sid and lets the server decide the
	 * outcome.
	 */
	public static void get_cameras_alarm_list(get_cameras_alarm_list_listener listener){
		class GetCamerasAlarmListTaskParams{
			public get_cameras_alarm_list_listener listener;
			public String sid;
		}
		GetCamerasAlarmListTaskParams params = new GetCamerasAlarmListTaskParams();
		params.listener = listener;
		params.sid = m_sid;
		try {
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class GetCamerasAlarmListTaskResult{
			public get_cameras_alarm_list_listener listener;
			public ERROR error;
			public ArrayList<get_cameras_alarm_list_listener.CAMERA_ALARM_INFO> cameras_alarm_list = new ArrayList<get_cameras_alarm_list_listener.CAMERA_ALARM_INFO>();
		}
		
		class GetCamerasAlarmListTask extends AsyncTask<GetCamerasAlarmListTaskParams, Void, GetCamerasAlarmListTaskResult>{

			@Override
			protected GetCamerasAlarmListTaskResult doInBackground(GetCamerasAlarmListTaskParams ... params) {
				GetCamerasAlarmListTaskResult result = new GetCamerasAlarmListTaskResult();
				result.listener = params[0].listener;
				
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=getalarms&sid=" + params[0].sid;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.error = ERROR.NETWORK_ERROR;
					return result;
				}
				try{
					if(json.getInt("error") < 0){
						result.error = ERROR.SVR_ERROR;
						return result;
					}
					int ret = json.getInt("result");
					// A non-zero result is reported as success with an empty list, which listeners
					// cannot tell apart from a camera set with no alarms.
					if(ret != 0){
						result.error = ERROR.NO_ERROR;
						return result;
					}
					JSONArray data_list = json.getJSONArray("data");
					for(int i=0;i<data_list.length();i++){
						JSONObject data = data_list.getJSONObject(i);
						get_cameras_alarm_list_listener.CAMERA_ALARM_INFO camera_alarm = new get_cameras_alarm_list_listener.CAMERA_ALARM_INFO();
						camera_alarm.id = data.getString("id");
						camera_alarm.obj_id = data.getString("obj_id");
						camera_alarm.unread = data.getInt("unread");
						camera_alarm.total = data.getInt("alarms");
						result.cameras_alarm_list.add(camera_alarm);
					}
					result.error = ERROR.NO_ERROR;
					return result;
				}
				catch(Exception e){
					result.error = ERROR.SVR_ERROR;
					return result;
				}
			}

			@Override
			protected void onPostExecute(GetCamerasAlarmListTaskResult result) {
				super.onPostExecute(result);
				result.listener.on_get_cameras_alarm_list_result(result.error, result.cameras_alarm_list);
			}
			
		}
		
		new GetCamerasAlarmListTask().executeOnExecutor(Tools.threadpool, params);
	}
	
	
	public static interface get_alarm_detail_list_listener{
		/**
		 * thumb and thumb_downloading are left at their defaults here; only the caller changes
		 * them, for example while it fetches thumb_url.
		 */
		static class ALARM_DETAIL{
			public String    aid;
			public Date      date;
			public int       alarm_type;
			public int       image_numbers;
			public byte[]    thumb = null;
			public boolean   thumb_downloading = false;
			public boolean   read;
			public String    thumb_url;
		};
		
		public void on_get_alarm_detail_list_result(ERROR error, ArrayList<ALARM_DETAIL> alarm_detail_list);
	}	
	
	/**
	 * Lists the alarms of one camera (obj_id). Like get_cameras_alarm_list it has no login check,
	 * and a non-zero result yields NO_ERROR with an empty list.
	 */
	public static void get_alarm_detail_list(String obj_id, get_alarm_detail_list_listener listener){
		class GetAlarmDetailListTaskParams{
			public get_alarm_detail_list_listener listener;
			public String sid;
			public String obj_id;
		}
		
		GetAlarmDetailListTaskParams params = new GetAlarmDetailListTaskParams();
		params.listener = listener;
		params.obj_id = obj_id;
		params.sid = m_sid;
		try {
			params.obj_id = URLEncoder.encode(params.obj_id, "UTF-8");
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		class GetAlarmDetailListTaskResult{
			public get_alarm_detail_list_listener listener;
			public ERROR error;
			public ArrayList<get_alarm_detail_list_listener.ALARM_DETAIL> alarm_detail_list = new ArrayList<get_alarm_detail_list_listener.ALARM_DETAIL>();
		}
		
		class GetAlarmDetailListTask extends AsyncTask<GetAlarmDetailListTaskParams, Void, GetAlarmDetailListTaskResult>{

			@Override
			protected GetAlarmDetailListTaskResult doInBackground( GetAlarmDetailListTaskParams ... params) {
				GetAlarmDetailListTaskResult result = new GetAlarmDetailListTaskResult();
				result.listener = params[0].listener;
				
				String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=getalarm&sid=" + params[0].sid + "&obj_id=" + params[0].obj_id;
				JSONObject json = HttpClient.get_json(url);
				if(json == null){
					result.error = ERROR.NETWORK_ERROR;
					return result;
				}
				try{
					if(json.getInt("error") < 0){
						result.error = ERROR.SVR_ERROR;
						return result;
					}
					int ret = json.getInt("result");
					if(ret != 0){
						result.error = ERROR.NO_ERROR;
						return result;
					}					
					JSONArray data_list = json.getJSONArray("data");
					for(int i=0; i<data_list.length(); i++){
						JSONObject data = data_list.getJSONObject(i);
						get_alarm_detail_list_listener.ALARM_DETAIL alarm_detail = new get_alarm_detail_list_listener.ALARM_DETAIL();
						alarm_detail.aid = data.getString("aid");
						// A missing or non-numeric "type" or "files" value becomes 0 instead of
						// failing the whole list.
						try{
							alarm_detail.alarm_type = Integer.parseInt(data.getString("type"));
						}
						catch(Exception e){
							alarm_detail.alarm_type = 0;
						}
						try{
							alarm_detail.image_numbers = Integer.parseInt(data.getString("files"));
						}
						catch(Exception e){
							alarm_detail.image_numbers = 0;
						}
						// Only the exact string "1" marks an alarm as read.
						alarm_detail.read = data.getString("read").equals("1");
						// "dateline" is in seconds since the epoch and is scaled to milliseconds:
						// "90" becomes 90000 ms. A missing or non-numeric value throws and fails
						// the whole list.
						alarm_detail.date = new Date(Long.parseLong(data.getString("dateline")) * 1000);
						alarm_detail.thumb_url = data.getString("smallpic");
						result.alarm_detail_list.add(alarm_detail);
					}
					result.error = ERROR.NO_ERROR;
					return result;
				}
				catch(Exception e){}
				
				result.error = ERROR.SVR_ERROR;
				return result;
			}

			@Override
			protected void onPostExecute(GetAlarmDetailListTaskResult result) {
				super.onPostExecute(result);
				result.listener.on_get_alarm_detail_list_result(result.error, result.alarm_detail_list);
			}	
		}
		
		new GetAlarmDetailListTask().executeOnExecutor(Tools.threadpool, params);	
	}
	
	
	
	/**
	 * These task types are top-level statics, unlike the local ones above, because the tracking
	 * list and cancel method must name the task class.
	 */
	private static class GetAlarmImageInfoListTaskParams{
		public get_alarm_image_info_list_listener listener;
		public String sid;
		public String aid;
	};
	private static class GetAlarmImageInfoListTaskResult{
		public get_alarm_image_info_list_listener listener;
		ERROR error = ERROR.NO_ERROR;
		ArrayList<get_alarm_image_info_list_listener.ALARM_IMAGE_INFO> alarm_image_info_list = new ArrayList<get_alarm_image_info_list_listener.ALARM_IMAGE_INFO>();
	};
	
	/**
	 * Fetches the full-size image URLs of one alarm (aid). It is tracked in
	 * m_get_alarm_image_info_list_tasks_list so a screen can cancel pending requests.
	 */
	private static class GetAlarmImageInfoListTask extends AsyncTask<GetAlarmImageInfoListTaskParams, Void, GetAlarmImageInfoListTaskResult>{

		@Override
		protected GetAlarmImageInfoListTaskResult doInBackground( GetAlarmImageInfoListTaskParams ... params) {
			GetAlarmImageInfoListTaskResult result = new GetAlarmImageInfoListTaskResult();
			result.listener = params[0].listener;
			
			String url = CLIENT_WEBSERVIVE_URL_HEAD + "?act=getalarm_file&sid=" + params[0].sid + "&aid=" + params[0].aid;
			JSONObject json = HttpClient.get_json(url);
			if(json == null){
				result.error = ERROR.NETWORK_ERROR;
				return result;
			}
			try{
				if(json.getInt("error") < 0){
					result.error = ERROR.SVR_ERROR;
					return result;
				}
				int ret = json.getInt("result");
				// As with the other alarm lists, a non-zero result is reported as NO_ERROR with an
				// empty list.
				if(ret != 0){
					result.error = ERROR.NO_ERROR;
					return result;
				}					
				JSONArray data_list = json.getJSONArray("data");
				// SimpleDateFormat isn't thread-safe, so each task creates its own instead of
				// sharing one across pool threads. It parses with the device's default time zone
				// and locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for(int i=0; i<data_list.length(); i++){
					JSONObject data = data_list.getJSONObject(i);
					get_alarm_image_info_list_listener.ALARM_IMAGE_INFO image_info = new get_alarm_image_info_list_listener.ALARM_IMAGE_INFO();
					// A "dateline" not in "yyyy-MM-dd HH:mm:ss" form throws, and the whole request
					// becomes SVR_ERROR.
					image_info.date = sdf.parse(data.getString("dateline"));
					image_info.url = data.getString("bigpic");
					result.alarm_image_info_list.add(image_info);
				}
				result.error = ERROR.NO_ERROR;
				return result;
			}
			catch(Exception e){}
			
			result.error = ERROR.SVR_ERROR;
			return result;
		}

		@Override
		protected void onPostExecute(GetAlarmImageInfoListTaskResult result) {
			super.onPostExecute(result);
			// A cancelled task never reaches onPostExecute, so it never removes itself; the cancel
			// method clears the list instead.
			m_get_alarm_image_info_list_tasks_list.remove(this);
			result.listener.on_get_alarm_image_info_list_result(result.error, result.alarm_image_info_list);
		}	
	}

	
	public static interface get_alarm_image_info_list_listener{
		static class ALARM_IMAGE_INFO{
			public Date      date;
			public String    url;
		};
		
		public void on_get_alarm_image_info_list_result(ERROR error, ArrayList<ALARM_IMAGE_INFO> alarm_image_info_list);
	}
	
	/**
	 * Unlike the other alarm queries, this one requires LOGGED_ON and returns BAD_STATUS
	 * synchronously otherwise.
	 */
	public static ERROR get_alarm_image_info_list(String aid, get_alarm_image_info_list_listener listener){
		if(login_status != LOGIN_STATUS.LOGGED_ON){
			return ERROR.BAD_STATUS;
		}
		
		GetAlarmImageInfoListTaskParams params = new GetAlarmImageInfoListTaskParams();
		params.listener = listener;
		params.aid = aid;
		params.sid = m_sid;
		try {
			params.aid = URLEncoder.encode(params.aid, "UTF-8");
			params.sid = URLEncoder.encode(params.sid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		GetAlarmImageInfoListTask task = new GetAlarmImageInfoListTask();
		task.executeOnExecutor(Tools.threadpool, params);
		// The task is tracked after it starts; cancel_get_alarm_image_info_list_tasks can then
		// stop it.
		m_get_alarm_image_info_list_tasks_list.add(task);
		
		return ERROR.NO_ERROR;
	}
	/**
	 * cancel(true) stops both onPostExecute and the listener call for each pending task; clear()
	 * then drops the tasks, since they never remove themselves.
	 */
	public static void cancel_get_alarm_image_info_list_tasks(){
		for(GetAlarmImageInfoListTask task: m_get_alarm_image_info_list_tasks_list){
			task.cancel(true);
		}
		m_get_alarm_image_info_list_tasks_list.clear();
	}
	
	
	/**
	 * image_id is echoed back unchanged so a listener with many downloads in flight can match each
	 * byte array to its request.
	 */
	public interface get_alarm_image_listener{
		public void on_get_alarm_image_result(String image_id, byte[] data);
	}
	private static class GetAlarmImageTaskParams{
		public String image_id;
		public String url;
		public get_alarm_image_listener listener;
	};
	private static class GetAlarmImageTaskResult{
		public String image_id;
		public byte[] data;
		public get_alarm_image_listener listener;
	};

	private static class GetAlarmImageTask extends AsyncTask<GetAlarmImageTaskParams, Void, GetAlarmImageTaskResult>{

		@Override
		protected GetAlarmImageTaskResult doInBackground( GetAlarmImageTaskParams ... params) {
			GetAlarmImageTaskResult result = new GetAlarmImageTaskResult();
			result.image_id = params[0].image_id;
			result.listener = params[0].listener;
			
			// The byte array from HttpClient.get_binary is passed to the listener as returned,
			// with no status check.
			result.data = HttpClient.get_binary(params[0].url, 20000);
			return result;
		}

		@Override
		protected void onPostExecute(GetAlarmImageTaskResult result) {
			super.onPostExecute(result);
			m_get_alarm_image_tasks_list.remove(this);
			result.listener.on_get_alarm_image_result(result.image_id, result.data);
		}	
	};

	/**
	 * Fetches the given URL as is: no session id, no login check and no encoding.
	 */
	public static void get_alarm_image(String image_id, String url, get_alarm_image_listener listener){
		GetAlarmImageTaskParams params = new GetAlarmImageTaskParams();
		params.image_id = image_id;
		params.url = url;
		params.listener = listener;
		GetAlarmImageTask task = new GetAlarmImageTask();
		task.executeOnExecutor(Tools.threadpool, params);
		m_get_alarm_image_tasks_list.add(task);
	}
	/**
	 * Same cancellation scheme as cancel_get_alarm_image_info_list_tasks, applied to image
	 * downloads.
	 */
	public static void cancel_get_alarm_image_tasks(){
		for(GetAlarmImageTask task: m_get_alarm_image_tasks_list){
			task.cancel(true);
		}
		m_get_alarm_image_tasks_list.clear();
	}
	
	
	public static interface check_latest_version_listener{
		/**
		 * Nested ERROR shadows the outer WebService.ERROR inside this interface, so code outside
		 * names it check_latest_version_listener.ERROR.
		 */
		public static enum ERROR{
			FAILED,
			NO_LATEST_VERSION,
			LATEST_VERSION_AVAIABLE,
			SVR_RETURN_ERROR,
		}
		public void on_check_latest_verion_result(check_latest_version_listener.ERROR error, String latest_version, String changelog_url, String download_url);
	}
	
	/**
	 * type is sent as the "type" parameter of the version check: CAMERA (1) for camera firmware,
	 * APK (6) for the app.
	 */
	private static class CheckLatestVersionTaskParams{
		public static final int CAMERA = 1;
		public static final int APK = 6;
		public int type;
		public String current_version;
		public check_latest_version_listener listener;
	};
	
	private static class CheckLatestVersionTaskResult{
		public check_latest_version_listener listener;
		public check_latest_version_listener.ERROR error;
		public String latest_version;
		public String changelog_url;
		public String download_url;
	};
	
	private static class CheckLatestVersionTask extends AsyncTask<CheckLatestVersionTaskParams, Void, CheckLatestVersionTaskResult>{

		@Override
		protected CheckLatestVersionTaskResult doInBackground(
				CheckLatestVersionTaskParams... params) {
			CheckLatestVersionTaskResult result = new CheckLatestVersionTaskResult();
			result.listener = params[0].listener;
			result.error = check_latest_version_listener.ERROR.FAILED;
			// Uses the separate version-check head and no session, so it works in any login state;
			// current_version is appended unencoded.
			String url = CHECK_LATEST_VERSION_URL_HEAD + "?type=" + params[0].type + "&version=" + params[0].current_version;
			try {
				JSONObject object = HttpClient.get_json(url);
				if(object == null){
					return result;
				}
				// A negative "error" is a server failure, 0 means no newer version, and any
				// positive value means one exists with details under "data".
				int error = object.getInt("error");
				if(error < 0){
					result.error = check_latest_version_listener.ERROR.SVR_RETURN_ERROR;
					return result;
				}
				if(error == 0){
					result.error = check_latest_version_listener.ERROR.NO_LATEST_VERSION;
					return result;
				}
				JSONObject data_object = object.getJSONObject("data");
				result.download_url = data_object.getString("bin");
				result.changelog_url = data_object.getString("html");
				result.latest_version = data_object.getString("version");
				result.error = check_latest_version_listener.ERROR.LATEST_VERSION_AVAIABLE;
				return result;
			}
			catch(Exception e){
				return result;
			}
		}

		@Override
		protected void onPostExecute(CheckLatestVersionTaskResult result) {
			result.listener.on_check_latest_verion_result(result.error, result.latest_version, result.changelog_url, result.download_url);
		}
		
	};
	

	
	/**
	 * Same request as check_latest_apk, with only the type differing.
	 */
	public static void check_latest_camera_fw(String current_version, check_latest_version_listener listener){
		CheckLatestVersionTaskParams params = new CheckLatestVersionTaskParams();
		params.type = CheckLatestVersionTaskParams.CAMERA;
		params.current_version = current_version;
		params.listener = listener;
		new CheckLatestVersionTask().executeOnExecutor(Tools.threadpool, params);
	}
	
	public static void check_latest_apk(String current_version, check_latest_version_listener listener){
		CheckLatestVersionTaskParams params = new CheckLatestVersionTaskParams();
		params.type = CheckLatestVersionTaskParams.APK;
		params.current_version = current_version;
		params.listener = listener;
		new CheckLatestVersionTask().executeOnExecutor(Tools.threadpool, params);
	}
	
	/**
	 * Notified on the main thread when a login starts, on each status update from the task, and
	 * when the task ends with a failure; logout does not notify it.
	 */
	public static interface Login_Listener{
		public void on_login_status_changed();
	}
}
