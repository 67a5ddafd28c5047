/*
 * Checks that starting the application creates the log and camera-data folders under /OTGCamera,
 * and that calling onCreate again applies the language saved in LanguageInfo.
 */
package com.ixvovo.application;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.LanguageInfo;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WDApplicationTest {

	@Test
	public void startMakesFoldersAndAppliesSavedLanguage() {
		WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
		assertEquals("/OTGCamera", AppPathInfo.app_package_name);
		assertTrue(new File(AppPathInfo.getLogPath()).isDirectory());
		assertTrue(new File(AppPathInfo.getSaveCameraDataPath()).isDirectory());
		assertEquals("english", Strings.getLanguage());

		LanguageInfo.getInstance().setLanguage("schinese");
		// Robolectric already ran onCreate once with english; this second call must pick up the
		// saved schinese.
		app.onCreate();
		assertEquals("schinese", Strings.getLanguage());
		assertEquals("OTG相机", Strings.getString(R.string.app_name));
	}
}
