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

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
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
import com.jni.logmanage.LogManagerWD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static String text(int id) {
		return Strings.getString(id, RuntimeEnvironment.getApplication());
	}

	@After
	public void restoreFlags() {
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
		SettingPages.idle();
		assertTrue(page(a) instanceof WsAboutConnectionCv);

		a.findViewById(R.id.app_topbar_left_image).performClick();
		SettingPages.idle();
		assertTrue(page(a) instanceof WsAboutCv);
		back(a);
		assertEquals(text(R.string.Settings_Label), title(a));
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenLanguageChangesTheStringsAndIsKeptAfterARestart() {
		SettingActivity a = start();
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_Language));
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
		assertEquals("schinese", languages.mSelectLanduageCode);
	}

	@Test
	public void aboutShowsVersionsContactsAndTheHiddenLogSwitch() throws Exception {
		SettingActivity a = start();
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_About));
		View about = page(a);
		String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals(version, ((TextView) about.findViewById(R.id.app_about_app_version)).getText().toString());
		// no camera is connected
		assertEquals(text(R.string.Error_MSG_Device_Error_No_Version),
				((TextView) about.findViewById(R.id.app_about_firmware_version)).getText().toString());

		View logRow = about.findViewById(R.id.app_about_logcat);
		for (int i = 0; i < 10; i++) {
			assertEquals(View.GONE, logRow.getVisibility());
			about.findViewById(R.id.app_about_icon).performClick();
		}
		assertEquals(View.VISIBLE, logRow.getVisibility());
		about.findViewById(R.id.app_about_logcat_switch).performClick();
		assertEquals(0xFFFFFF, LogManagerWD.LOG_SWITCH);
		assertTrue(new SpUtils(a).getBoolean(Constant.LOGCAT_SWITCH, false));
		about.findViewById(R.id.app_about_logcat_switch).performClick();
		assertEquals(0, LogManagerWD.LOG_SWITCH);

		about.findViewById(R.id.app_about_connection_rl).performClick();
		SettingPages.idle();
		assertEquals(text(R.string.Settings_Label_About_QQ), title(a));
		assertEquals(FunctionSwitch.phone_about_Tel,
				((TextView) page(a).findViewById(R.id.app_about_connection_tel_num)).getText().toString());
	}

	@Test
	public void floatingWindowSwitchAsksForTheOverlayPermissionAndRollsBackWhenRefused() {
		Constant.IS_USTORAGE_MODE = true;
		SettingActivity a = start();
		// the row itself does nothing: only its switch changes the setting
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_Window_View));
		assertEquals(text(R.string.Settings_Label), title(a));

		ListView list = (ListView) page(a).findViewById(R.id.setting_listview);
		Switch onOff = null;
		for (int i = 0; onOff == null || onOff.getVisibility() != View.VISIBLE; i++) {
			onOff = (Switch) list.getAdapter().getView(i, null, list).findViewById(R.id.ws_list_item_onoffiv);
		}
		onOff.performClick();
		assertTrue(FunctionSwitch.SHOW_WINDOE_VIEW);
		assertTrue(new SpUtils(a).getBoolean(Constant.WINDOW_VIEW_SWITCH, false));
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());

		shadowOf(a).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(FunctionSwitch.SHOW_WINDOE_VIEW);
		assertFalse(new SpUtils(a).getBoolean(Constant.WINDOW_VIEW_SWITCH, true));
		assertEquals(text(R.string.Settings_Label_Window_View_ERROR), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyPolicyOpensInTheBrowser() {
		SettingActivity a = start();
		clickRow(a, R.id.setting_listview, text(R.string.Settings_Label_PrivacyPolicy));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(FunctionSwitch.contentURL, open.getDataString());
	}
}
