/*
 * Tests the settings screen through SettingPages. The scenarios cover page stacking and back,
 * language choice across a restart, the About page, the Wi-Fi camera password and channel, the USB
 * frame rate and image format, the floating-window permission, and the privacy link. Camera
 * behaviour comes from SimulatedCamera, selected through the stub.camera system property. Static
 * device flags in Constant and FunctionSwitch are set per test and reset afterwards.
 */
package com.ixvovo.application.setting;

import static com.ixvovo.application.setting.SettingPages.back;
import static com.ixvovo.application.setting.SettingPages.clickRow;
import static com.ixvovo.application.setting.SettingPages.page;
import static com.ixvovo.application.setting.SettingPages.start;
import static com.ixvovo.application.setting.SettingPages.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.setting.maincv.WSLanguageCV;
import com.ixvovo.application.setting.maincv.WsAboutConnectionCv;
import com.ixvovo.application.setting.maincv.WsAboutCv;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADeviceWiFiInfo;
import com.jni.StorageCommandHandle;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.SimulatedCamera;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Strings are read through the app's language layer, so expected text follows the language the
	 * app applied, not just the resources.
	 */
	private static String text(int id) {
		return Strings.getString(id, RuntimeEnvironment.getApplication());
	}

	private static String shown(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The camera handle the settings pages use. Tests call it directly to read or set what the
	 * simulated camera holds.
	 */
	private static StorageCommandHandle camera() {
		return UStorageDeviceModule.getInstance().gStorageCommandHandle;
	}

	/** The Siji Wi-Fi camera online, with the flags the app sets for it. */
	private static void wifiCameraOnline() {
		// The property chooses the simulated camera before the device is initialised. The flags
		// below are set afterwards.
		System.setProperty("stub.camera", SimulatedCamera.SIJI);
		UtilTools.initI4seasonDevice(RuntimeEnvironment.getApplication());
		Constant.IS_WIFI_CAMERA = true;
		Constant.DEVICE_IS_ONLINE = true;
		Constant.IS_NOT_JL_WIFI = true;
	}

	@After
	public void restoreFlags() {
		System.clearProperty("stub.camera");
		Constant.DEVICE_IS_ONLINE = false;
		Constant.IS_USTORAGE_MODE = false;
		FunctionSwitch.SHOW_WINDOE_VIEW = false;
	}

	@Test
	public void pagesStackAndBackPopsThem() {
		SettingActivity a = start();
		assertEquals(text(R.string.Settings_Label), title(a));
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_About));
		assertEquals(text(R.string.Settings_Label_About), title(a));
		assertTrue(page(a) instanceof WsAboutCv);
		page(a).findViewById(R.id.app_about_connection_rl).performClick();
		// The new page is pushed through the main looper, so it is idled before the check.
		SettingPages.idle();
		assertTrue(page(a) instanceof WsAboutConnectionCv);

		// The top-bar left icon pops one page, just like back.
		a.findViewById(R.id.app_topbar_left_image).performClick();
		SettingPages.idle();
		assertTrue(page(a) instanceof WsAboutCv);
		back(a);
		assertEquals(text(R.string.Settings_Label), title(a));
		assertFalse(a.isFinishing());
		back(a);
		// Back on the root settings page finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenLanguageChangesTheStringsAndIsKeptAfterARestart() {
		SettingActivity a = start();
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_Language));
		// a choice row keeps its 52dp (mdpi: 52 px)
		assertEquals(52, ((ListView) page(a).findViewById(R.id.setting_listview)).getChildAt(0).getHeight());
		clickRow(a, R.id.setting_listview, "简体中文");
		back(a);
		assertEquals("设置", title(a));

		// a restart: the system language first, then the application applies the kept choice
		Strings.setLanguage(a, "english");
		((WDApplication) RuntimeEnvironment.getApplication()).onCreate();
		SettingActivity again = start();
		assertEquals("设置", title(again));
		clickRow(again, R.id.setting_listview, "语言");
		WSLanguageCV languages = (WSLanguageCV) page(again);
		// The language page marks the stored code as selected.
		assertEquals("schinese", languages.mSelectLanduageCode);
	}

	@Test
	public void aboutShowsVersionsContactsAndTheHiddenLogSwitch() throws Exception {
		SettingActivity a = start();
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_About));
		View about = page(a);
		String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals(version, shown(about, R.id.app_about_app_version));
		// no camera is connected
		assertEquals(text(R.string.Error_MSG_Device_Error_No_Version), shown(about, R.id.app_about_firmware_version));

		View logRow = about.findViewById(R.id.app_about_logcat);
		// Each pass checks before it taps, so the row stays hidden through nine taps and appears
		// only after the tenth.
		for (int i = 0; i < 10; i++) {
			assertEquals(View.GONE, logRow.getVisibility());
			about.findViewById(R.id.app_about_icon).performClick();
		}
		assertEquals(View.VISIBLE, logRow.getVisibility());
		about.findViewById(R.id.app_about_logcat_switch).performClick();
		// The switch sets this static log switch and stores LOGCAT_SWITCH. A second tap sets it
		// back to 0.
		assertEquals(0xFFFFFF, LogManagerWD.LOG_SWITCH);
		assertTrue(new SpUtils(a).getBoolean(Constant.LOGCAT_SWITCH, false));
		about.findViewById(R.id.app_about_logcat_switch).performClick();
		assertEquals(0, LogManagerWD.LOG_SWITCH);

		about.findViewById(R.id.app_about_connection_rl).performClick();
		SettingPages.idle();
		assertEquals(text(R.string.Settings_Label_About_QQ), title(a));
		assertEquals(FunctionSwitch.phone_about_Tel, shown(page(a), R.id.app_about_connection_tel_num));
		// the phone row opens the dialer, which needs no call permission that nothing asks for
		page(a).findViewById(R.id.app_about_connection_tel_rl).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI is the displayed number with its en dash removed.
		assertEquals("tel:" + FunctionSwitch.phone_about_Tel.replace("–", ""), dial.getDataString());

		// with the Wi-Fi camera connected, About shows its firmware version
		back(a);
		back(a);
		wifiCameraOnline();
		AOADeviceFirmInfo firm = new AOADeviceFirmInfo();
		// A return of 0 means the simulated camera delivered its firmware info, which the About
		// page should then show.
		assertEquals(0, camera().cameraWifiGetFirmInfo(firm));
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_About));
		assertEquals(firm.getFwVersion(), shown(page(a), R.id.app_about_firmware_version));
	}

	@Test
	public void wifiCameraPasswordIsCheckedAndSavedWithTheChannelAfterConfirmation() {
		wifiCameraOnline();
		AOADeviceWiFiInfo before = new AOADeviceWiFiInfo();
		// The camera's settings are saved first so they can be compared afterwards and restored at
		// the end.
		camera().cameraWifiGetWiFiInfo(before);
		SettingActivity a = start();
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_DeviceSetting));
		View wifi = page(a);
		assertEquals(before.getSSID(), shown(wifi, R.id.setting_app_ssid_value));
		View save = wifi.findViewById(R.id.app_setting_wifi_save);
		// Save stays disabled until something differs from what the camera holds.
		assertFalse(save.isEnabled());

		wifi.findViewById(R.id.app_setting_wifi_password_rl).performClick();
		SettingPages.idle();
		EditText input = (EditText) page(a).findViewById(R.id.setting_wifi_et);
		input.setText("short1");
		// Six characters are too few, so an error toast appears.
		assertEquals(text(R.string.Settings_Label_DeviceSetting_SSIDPWD_ErrorTip), ShadowToast.getTextOfLatestToast());
		input.setText("newpass99");
		back(a);
		// The accepted password shows on the Wi-Fi page after back.
		assertEquals("newpass99", shown(wifi, R.id.app_setting_wifi_password_value));

		wifi.findViewById(R.id.app_setting_wifi_channel_rl).performClick();
		SettingPages.idle();
		assertEquals(52, ((ListView) page(a).findViewById(R.id.setting_wifi_channel)).getChildAt(0).getHeight());
		clickRow(a, R.id.setting_wifi_channel, "9");
		back(a);
		assertEquals("9", shown(wifi, R.id.app_setting_wifi_channel_value));

		// The new password and channel both differ from the saved ones, which enables save.
		assertTrue(save.isEnabled());
		save.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_bottom_button_ok).performClick();
		SettingPages.idle();
		AOADeviceWiFiInfo after = new AOADeviceWiFiInfo();
		camera().cameraWifiGetWiFiInfo(after);
		assertEquals(before.getSSID(), after.getSSID());
		assertEquals("newpass99", after.getPASSWD());
		assertEquals(9, after.getChannel());
		assertEquals(text(R.string.Camera_Tip_Message_Save_Success), ShadowToast.getTextOfLatestToast());
		// After saving, the page's values match the camera again, so save is disabled.
		assertFalse(save.isEnabled());

		// the earlier password and channel again: a change from the saved ones, to be saved
		wifi.findViewById(R.id.app_setting_wifi_password_rl).performClick();
		SettingPages.idle();
		((EditText) page(a).findViewById(R.id.setting_wifi_et)).setText(before.getPASSWD());
		back(a);
		wifi.findViewById(R.id.app_setting_wifi_channel_rl).performClick();
		SettingPages.idle();
		clickRow(a, R.id.setting_wifi_channel, "" + before.getChannel());
		back(a);
		// Save is enabled because the earlier values now differ from the newly saved ones.
		assertTrue(save.isEnabled());
		// The camera's original settings are written back so later tests find the simulated camera
		// unchanged.
		camera().cameraWifiSetWiFiInfo(before);
	}

	@Test
	public void usbFrameRateAndImageFormatAreWrittenToTheCamera() throws Exception {
		System.setProperty("stub.camera", SimulatedCamera.AOA);
		Constant.IS_USTORAGE_MODE = true;
		// The current interval is saved so the finally block can restore it whatever happens.
		int interval = SimulatedCamera.frameInterval();
		try {
			SettingActivity a = start();
			clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_FrameRate));
			ListView rates = (ListView) page(a).findViewById(R.id.setting_listview);
			// The list is filled from a worker thread, so the test waits until the adapter exists.
			SettingPages.await(() -> rates.getAdapter() != null);
			assertEquals(SimulatedCamera.INTERVALS.length, rates.getCount());
			int slowest = SimulatedCamera.INTERVALS[SimulatedCamera.INTERVALS.length - 1];
			// Toasts are reset so that shownToastCount>0 below waits for this save's toast, not an
			// older one.
			ShadowToast.reset();
			// Labels are 10000000 divided by the interval. For example, an interval of 1000000
			// would show "10 f/s".
			clickRow(a, R.id.setting_listview, 10000000 / slowest + " f/s");
			SettingPages.await(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(text(R.string.Camera_Tip_Message_Save_Success), ShadowToast.getTextOfLatestToast());
			assertEquals(slowest, SimulatedCamera.frameInterval());

			back(a);
			clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_Image_Format));
			ListView formats = (ListView) page(a).findViewById(R.id.setting_listview);
			SettingPages.await(() -> formats.getAdapter() != null);
			ShadowToast.reset();
			clickRow(a, R.id.setting_listview, "MJPEG");
			SettingPages.await(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(text(R.string.Camera_Tip_Message_Save_Success), ShadowToast.getTextOfLatestToast());
			// a format switch goes back to that format's default rate
			assertEquals(SimulatedCamera.INTERVALS[0], SimulatedCamera.frameInterval());
		} finally {
			SimulatedCamera.setFrameInterval(interval);
		}
	}

	@Test
	public void floatingWindowSwitchAsksForTheOverlayPermissionAndRollsBackWhenRefused() {
		Constant.IS_USTORAGE_MODE = true;
		SettingActivity a = start();
		// the row itself does nothing: only its switch changes the setting
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_Window_View));
		// The title is unchanged, so tapping the row pushed no page.
		assertEquals(text(R.string.Settings_Label), title(a));

		ListView list = (ListView) page(a).findViewById(R.id.setting_listview);
		Switch onOff = null;
		// Views built from the adapter are scanned until the first visible switch; rows whose
		// switch is hidden are skipped.
		for (int i = 0; onOff == null || onOff.getVisibility() != View.VISIBLE; i++) {
			onOff = (Switch) list.getAdapter().getView(i, null, list).findViewById(R.id.ws_list_item_onoffiv);
		}
		onOff.performClick();
		assertTrue(FunctionSwitch.SHOW_WINDOE_VIEW);
		assertTrue(new SpUtils(a).getBoolean(Constant.WINDOW_VIEW_SWITCH, false));
		// Turning the switch on asks for the overlay permission through an activity started for a
		// result.
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());

		// A cancelled result rolls back both the static flag and the stored value, and shows an
		// error toast.
		shadowOf(a).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(FunctionSwitch.SHOW_WINDOE_VIEW);
		assertFalse(new SpUtils(a).getBoolean(Constant.WINDOW_VIEW_SWITCH, true));
		assertEquals(text(R.string.Settings_Label_Window_View_ERROR), ShadowToast.getTextOfLatestToast());

		// a slide of the shown switch's thumb, with no tap, turns the setting on as well
		SettingPages.idle();
		Switch shown = null;
		// Rows laid out in the list are used here because a slide needs a switch that is attached
		// and measured, unlike the adapter-built views above.
		for (int i = 0; shown == null || shown.getVisibility() != View.VISIBLE; i++) {
			shown = (Switch) list.getChildAt(i).findViewById(R.id.ws_list_item_onoffiv);
		}
		slideOn(shown);
		assertTrue(shown.isChecked());
		assertTrue(FunctionSwitch.SHOW_WINDOE_VIEW);
		assertTrue(new SpUtils(a).getBoolean(Constant.WINDOW_VIEW_SWITCH, false));
	}

	/** A finger that takes the thumb at the left and slides it to the right end. */
	private static void slideOn(View onOff) {
		// Touches are placed as fractions of the width. With a 100 px switch, down is at 25, the
		// four moves go to 45, 65, 85 and 105 at 50 ms steps, and up is at 105 at 250 ms.
		float y = onOff.getHeight() / 2f;
		float x = onOff.getWidth() / 4f;
		long t = SystemClock.uptimeMillis();
		onOff.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			onOff.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + i * onOff.getWidth() / 5f, y, 0));
		}
		onOff.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + onOff.getWidth() * 4 / 5f, y, 0));
		SettingPages.idle();
	}

	@Test
	public void privacyPolicyOpensInTheBrowser() {
		SettingActivity a = start();
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_PrivacyPolicy));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The browser intent's data is the content URL from FunctionSwitch.
		assertEquals(FunctionSwitch.contentURL, open.getDataString());
	}
}
