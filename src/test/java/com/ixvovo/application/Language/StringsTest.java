/*
 * Checks that Strings.setLanguage changes the text read through both the application and an
 * activity that already exists, whichever of the two contexts is passed to the switch.
 */
package com.ixvovo.application.Language;

import android.app.Activity;
import android.content.Context;

import com.icartool.otgcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {

	@Test
	public void languageSwitchReachesAppAndOpenScreens() {
		Context app = RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Before any switch, the English app name is expected.
		assertEquals("OTGCamera", Strings.getString(R.string.app_name, screen));

		Strings.setLanguage(app, "schinese");
		assertEquals("OTG相机", Strings.getString(R.string.app_name, app));
		assertEquals("OTG相机", Strings.getString(R.string.app_name, screen));
		assertEquals("OTG相机", app.getString(R.string.app_name));

		// Switching back through the activity must also update the application, as the assertions
		// on app show.
		Strings.setLanguage(screen, "english");
		assertEquals("english", Strings.getLanguage());
		assertEquals("OTGCamera", Strings.getString(R.string.app_name, app));
		assertEquals("OTGCamera", Strings.getString(R.string.app_name, screen));
	}
}
