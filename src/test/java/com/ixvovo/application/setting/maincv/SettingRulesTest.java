/*
 * Tests two Wi-Fi setting pages built directly, with no activity: the password editor's input
 * rules and the channel list's range and selection mark.
 */
package com.ixvovo.application.setting.maincv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void wifiPasswordMustBe8To32LettersOrDigits() {
		WsWiFiSsidPasswordCv page = new WsWiFiSsidPasswordCv(context, "oldpass1", WsWiFiSsidPasswordCv.TYPE_PASSWORD);
		EditText input = (EditText) page.findViewById(R.id.setting_wifi_et);
		String refused = Strings.getString(R.string.Settings_Label_DeviceSetting_SSIDPWD_ErrorTip, context);
		// The inputs are 7 characters, one with a space, one with a hyphen, and one of 33
		// characters.
		for (String bad : new String[] {"abc1234", "abc 1234", "abc-12345", "a23456789012345678901234567890123"}) {
			ShadowToast.reset();
			input.setText(bad);
			// The bad input is the failure message, so a failing case names itself. A refused
			// value leaves the old password in place.
			assertEquals(bad, refused, ShadowToast.getTextOfLatestToast());
			assertEquals("oldpass1", page.getmPassword());
		}
		ShadowToast.reset();
		input.setText("abcd1234");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("abcd1234", page.getmPassword());
		// An empty field clears the password.
		input.setText("");
		assertEquals("", page.getmPassword());
	}

	@Test
	public void channelListOffers0To11AndMarksThePick() {
		// The page starts with channel 3 marked.
		WsWiFiChannelCv page = new WsWiFiChannelCv(context, 3);
		ListView list = (ListView) page.findViewById(R.id.setting_wifi_channel);
		assertEquals(12, list.getCount());
		for (int i = 0; i < 12; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("" + i, ((TextView) row.findViewById(R.id.ws_listchoose_item_titletv)).getText().toString());
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ws_listchoose_item_selectiv).getVisibility());
		}
		// A click at position 11 with a null view is enough to move the mark from 3 to 11.
		list.performItemClick(null, 11, 11);
		assertEquals(11, page.getmCurrentChannel());
		assertEquals(View.VISIBLE, list.getAdapter().getView(11, null, list).findViewById(R.id.ws_listchoose_item_selectiv).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.ws_listchoose_item_selectiv).getVisibility());
	}
}
