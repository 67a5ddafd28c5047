/*
 * Runs the library's account flow end to end as an app would, printing each result instead of
 * asserting it. The order of steps matters. The activity manager gets a foreground task before
 * Storage and IPCamMgr start. The user must be logged in before the account's cameras are merged
 * into Storage. The binding's object id must arrive before the camera is stored and handed to
 * IPCamMgr. The finally block logs out, stops the manager, powers off the camera and stops the web
 * service, whether or not a step failed.
 */
package com.obnolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.obnolor.ipcam.IPCam;
import com.obnolor.ipcammgr.IPCamMgr;
import com.obnolor.rcipcam.SimulatedCamera;
import com.obnolor.storage.CAMERA_INFO;
import com.obnolor.storage.Storage;
import com.obnolor.webservice.WebService;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.webservice.VendorWebService;

/**
 * The library as an app uses it: sign in, find a camera on the LAN, bind it to the account, keep it
 * in Storage and keep it connected with IPCamMgr. The web service and the camera are the stand-ins
 * in stubs/. Run: mvn -q test -Dtest=ObnolorExample
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ObnolorExample {
	/**
	 * Polls a condition for up to 20 seconds, draining the main looper every 5 ms so callbacks
	 * posted to it can run. On timeout it returns quietly, and the printed output then shows how
	 * far the flow got.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void run() throws Exception {
		VendorWebService.start();
		VendorWebService.add_user("demo", "demo-pw", "Demo", true);
		SimulatedCamera porch = new SimulatedCamera("RCAM-300001-ABCDE", "192.168.1.30", "admin", "cam-pw");
		porch.power_on();
		Context context = RuntimeEnvironment.getApplication();
		// Gives the shadow activity manager one task whose base activity is in this app's package,
		// so a foreground check finds the app in front.
		ActivityManager.RunningTaskInfo in_front = new ActivityManager.RunningTaskInfo();
		in_front.baseActivity = new ComponentName(context, "CameraListActivity");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(in_front));
		Storage.init(context);
		IPCamMgr.init(context);
		try {
			WebService.login_with_account("demo", "demo-pw", "", true);
			// Login completes asynchronously; the wait ends once the status has left LOGGING_IN,
			// whether it succeeded or not.
			until(() -> WebService.login_status != WebService.LOGIN_STATUS.LOGGING_IN);
			System.out.println("login: " + WebService.login_status + " as " + WebService.user_alias);
			Storage.update_user(WebService.user_id, "demo", "demo-pw", Storage.ACCOUNT_USER, WebService.user_alias);
			Storage.set_current_user(WebService.user_id);
			Storage.merge_cameras(WebService.cameras);

			System.out.println("on the LAN: " + IPCamMgr.get_discovered_cameras_list().keySet());
			// A one-element array lets the callback lambda hand back the object id, since a lambda
			// cannot assign a local variable.
			String[] obj_id = new String[1];
			WebService.add_camera("Porch", porch.id, false, 0, (error, id) -> obj_id[0] = id);
			until(() -> obj_id[0] != null);
			System.out.println("bound " + porch.id + " as object " + obj_id[0]);

			CAMERA_INFO info = new CAMERA_INFO();
			info.setId(porch.id);
			info.setAlias("Porch");
			info.setObj_id(obj_id[0]);
			info.setUser("admin");
			info.setPwd("cam-pw");
			Storage.add_camera(info);
			Storage.save_cameras();
			// Credentials and https are read back from the stored CAMERA_INFO, so the manager
			// connects with exactly what was saved.
			IPCam ipcam = IPCamMgr.add_camera(info.getAlias(), info.getId(), info.getUser(), info.getPwd(), info.getHttps());
			System.out.println("connected: " + ipcam.is_connected() + "; stored cameras: " + Storage.get_cameras().size());
		} finally {
			WebService.logout();
			IPCamMgr.deinit();
			porch.power_off();
			VendorWebService.stop();
		}
	}
}
