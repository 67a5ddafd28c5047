/*
 * Checks that preference values written through one SpUtils built on the application context can
 * be read by a second SpUtils built on an activity context, and that a removal through either
 * instance shows in the other.
 */
package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

	@Test
	public void valuesWrittenByOneInstanceAreReadByAnother() {
		SpUtils writer = new SpUtils(RuntimeEnvironment.getApplication());
		writer.putBoolean("isFirst", false);
		writer.putInt(Constant.ADVERT_UPLOAD_FAIL, 3);
		writer.putLong(Constant.LICENSE_UPLOAD_TIME, 1234567890123L);
		writer.putString("lic", "abc");
		writer.putString("sn", "s1");

		// Built from an activity rather than the application, so a pass shows the stored values do
		// not depend on which context made the instance.
		SpUtils reader = new SpUtils(Robolectric.buildActivity(Activity.class).get());
		assertFalse(reader.getBoolean("isFirst", true));
		assertEquals(3, reader.getInt(Constant.ADVERT_UPLOAD_FAIL, 0));
		assertEquals(1234567890123L, reader.getLong(Constant.LICENSE_UPLOAD_TIME, 0));
		assertEquals("abc", reader.getString("lic", ""));

		// A removal through the reader must be seen by the writer, and must leave the other string
		// key in place.
		reader.remove("lic");
		assertEquals("", writer.getString("lic", ""));
		assertEquals("s1", writer.getString("sn", ""));
	}
}
