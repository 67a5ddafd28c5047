/*
 * Checks how WiFiMatching encodes an SSID and password as a series of multicast group addresses.
 * It calls the private send method with a Recorder socket, then decodes the recorded packets.
 * Private nested classes and fields are reached by reflection, and the parameters are filled in
 * before the send. A second test checks the inputs start refuses.
 */
package com.obnolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WiFiMatchingTest {
	/** Keeps what would go out instead of sending it (it is never bound). */
	static class Recorder extends MulticastSocket {
		final List<DatagramPacket> sent = new ArrayList<DatagramPacket>();

		Recorder() throws Exception {
			// A null address leaves the socket unbound; send is overridden, so packets are only
			// recorded.
			super((SocketAddress) null);
		}

		@Override
		public void send(DatagramPacket p) {
			sent.add(p);
		}
	}

	private static Object make(String name) throws Exception {
		// The binary name with $ loads a nested class, and setAccessible opens its private
		// no-argument constructor.
		Constructor<?> c = Class.forName("com.obnolor.util.WiFiMatching$" + name).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	private static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	@Test
	public void codes_ssid_and_password_into_multicast_groups() throws Exception {
		Object task = make("WiFiMatchingTask"), params = make("WiFiMatchingTaskParams");
		Recorder socket = new Recorder();
		set(params, "ssid", "Home-5G");
		set(params, "psk", "p@ss w0rd");
		set(params, "socket", socket);
		Method send = task.getClass().getDeclaredMethod("send_wifi_setting", params.getClass());
		send.setAccessible(true);
		send.invoke(task, params);

		// read back the way the camera does: 226.(0x55+a+b).a.b, b the sequence number
		List<int[]> groups = new ArrayList<int[]>();
		for (DatagramPacket p : socket.sent) {
			byte[] ip = p.getAddress().getAddress();
			assertEquals((byte) 0xE2, ip[0]);
			assertEquals((byte) (0x55 + ip[2] + ip[3]), ip[1]);
			// The first packet goes to port 8080 and every later one to 0x7192.
			assertEquals(groups.isEmpty() ? 8080 : 0x7192, p.getPort());
			groups.add(new int[] { ip[2] & 0xFF, ip[3] & 0xFF });
		}
		assertEquals(0xCD, groups.get(0)[0]);
		// Expects 1 + 7 + 1 + 9 = 18, where 7 and 9 are the byte lengths of the SSID and the
		// password.
		assertEquals(1 + 7 + 1 + 9, groups.get(0)[1]);
		int ssid_len = groups.get(1)[0], psk_len = groups.get(2)[0], sum = ssid_len + psk_len;
		byte[] data = new byte[ssid_len + psk_len];
		for (int i = 0; i < data.length; i++) {
			// Data groups carry one byte each, with sequence numbers counting up from 2 after the
			// two length groups.
			assertEquals(i + 2, groups.get(3 + i)[1]);
			data[i] = (byte) groups.get(3 + i)[0];
			sum += groups.get(3 + i)[0];
		}
		assertEquals("Home-5G", new String(data, 0, ssid_len, "UTF-8"));
		assertEquals("p@ss w0rd", new String(data, ssid_len, psk_len, "UTF-8"));
		int[] check = groups.get(groups.size() - 1);
		// The last group holds the low 7 bits of the lengths plus every data byte. Here there are
		// 3 + 16 + 1 = 20 groups in all.
		assertEquals(sum & 127, check[0]);
		assertEquals(3 + data.length + 1, groups.size());
	}

	@Test
	public void start_refuses_what_cannot_be_sent() {
		WiFiMatching.wifi_matching_listener listener = id -> { };
		// A 33-character SSID, a 65-character password and a null listener are each refused.
		assertFalse(WiFiMatching.start("123456789012345678901234567890123", "psk", listener));
		assertFalse(WiFiMatching.start("Home", "x".repeat(65), listener));
		assertFalse(WiFiMatching.start("Home", "psk", null));
	}
}
