/*
 * Sends a Wi-Fi SSID and passphrase to a listening device by packing each byte into the
 * destination address of a one-byte multicast packet, then waits on a joined multicast group for a
 * reply that carries an ID. start checks the inputs, opens and configures the socket, and runs
 * WiFiMatchingTask on a thread pool. The task repeats one full send and then a brief receive until
 * a reply matches or the task is cancelled, and then it closes the socket. The static m_started
 * flag lets only one session run at a time, and stop or onPostExecute clears it.
 */
package com.obnolor.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

@SuppressLint("NewApi")
public class WiFiMatching
{
	/**
	 * Set by start only after the task is launched, so a second start call returns false while a
	 * session is running.
	 */
	private static boolean m_started = false;
	private static String LISTEN_GROUP = "225.86.175.201";
    private static int LISTEN_PORT = 23856;

	private static class WiFiMatchingTaskParams
	{
		String ssid;
		String psk;
		MulticastSocket socket;
		wifi_matching_listener listener;

		WiFiMatchingTaskParams()
		{
			socket = null;
			ssid = "";
			psk = "";
			listener = null;
		}
	}

	private static class WiFiMatchingTaskResult
	{
		/**
		 * Filled by listen_echo from the bytes that follow the four-byte header of a matching
		 * reply.
		 */
		String camera_id;
		wifi_matching_listener listener;

		WiFiMatchingTaskResult()
		{
			listener = null;
			camera_id = "";
		}
	}
	
	public static interface wifi_matching_listener
	{
		void on_wifi_matching_succeed(final String camera_id);
	};

	/**
	 * Kept so that stop can cancel the running session.
	 */
	private static WiFiMatchingTask m_task = null;
	private static class WiFiMatchingTask extends AsyncTask<WiFiMatchingTaskParams, Void, WiFiMatchingTaskResult>
	{
		private static byte START = (byte)0xCD;
			
		private static int TARGET_PORT = 0x7192;
		private static byte MAGIC1 = (byte)0x90;
		private static byte MAGIC2 = (byte)0x8C;
		private static byte MAGIC3 = (byte)0x05;
		private static byte MAGIC4 = (byte)0xA5;
		
		// Encodes two data bytes into a multicast address 226.x.data1.data2
		private InetAddress make_mutlicast_ip(byte data1, byte data2)
		{
			byte[] bytes = new byte[4];
			bytes[0] = (byte) 0xE2;
			bytes[2] = data1;
			bytes[3] = data2;
			// Byte arithmetic wraps modulo 256; for example, data1 0x10 and data2 0x20 give
			// 0x55+0x10+0x20 = 0x85.
			bytes[1] = (byte) (0x55 + data1 + data2);
			InetAddress inet = null;
			try
			{
				inet = InetAddress.getByAddress(bytes);
			}
			catch (Exception e)
			{
			}
			return inet;
		}

		private void send_wifi_setting(WiFiMatchingTaskParams params)
		{
			byte[] ssid = params.ssid.getBytes();
			byte[] psk = params.psk.getBytes();
			int start = 0;
			int ssid_len = ssid.length;
			int psk_len = psk.length;
			byte[] data = new byte[1];
			data[0] = 0;
			
			try
			{				
				// Announces the payload length: one length byte plus the SSID, then one length
				// byte plus the passphrase; SSID "ab" with passphrase "cd" gives 6.
				InetAddress inet = make_mutlicast_ip(START, (byte) (1 + ssid_len + 1 + psk_len));
				DatagramPacket packet = new DatagramPacket(data, data.length, inet, 8080);
				params.socket.send(packet);
				// Later packets carry a sequence number in the last octet. With "ab"/"cd", the
				// SSID length is 0, the passphrase length is 1, the SSID bytes are 2 and 3, the
				// passphrase bytes are 4 and 5, and the checksum is 6.
				start = 1;
				inet = make_mutlicast_ip((byte) ssid_len, (byte) 0);
				packet = new DatagramPacket(data, data.length, inet, TARGET_PORT);
				params.socket.send(packet);
				
				// The checksum is a wrapping signed byte sum of both lengths and every data byte;
				// only its low 7 bits are sent.
				byte check = (byte) ssid_len;
				
				inet = make_mutlicast_ip((byte) psk_len, (byte) start);
				packet = new DatagramPacket(data, data.length, inet, TARGET_PORT);
				params.socket.send(packet);
				start++;
				check += psk_len;
				
				for (int i = 0; i < ssid_len; i++)
				{
					check += ssid[i];
					inet = make_mutlicast_ip(ssid[i], (byte) start);
					packet = new DatagramPacket(data, data.length, inet, TARGET_PORT);
					params.socket.send(packet);
					start++;
				}
				for (int i = 0; i < psk_len; i++)
				{
					check += psk[i];
					inet = make_mutlicast_ip(psk[i], (byte) start);
					packet = new DatagramPacket(data, data.length, inet, TARGET_PORT);
					params.socket.send(packet);
					start++;
				}
				inet = make_mutlicast_ip((byte) (check & 127), (byte) start);
				packet = new DatagramPacket(data, data.length, inet, TARGET_PORT);
				params.socket.send(packet);
				start++;
			}
			catch (Exception ex)
			{
			}
		}
		
		private boolean listen_echo(WiFiMatchingTaskParams params, WiFiMatchingTaskResult result)
		{
			boolean is_found_echo = false;
			
			// A reply longer than 128 bytes is truncated to this buffer.
			byte[] pkt = new byte[128];
			
			DatagramPacket packet = new DatagramPacket(pkt, pkt.length);
			try
			{
				// With the 1 ms timeout set in start, an idle socket throws and the catch returns
				// false; packets without the four-byte header are skipped and reading continues.
				while (true)
				{
					params.socket.receive(packet);
					if (packet.getLength() > 0)
					{
						if(packet.getLength() > 4 && pkt[0] == MAGIC1 && pkt[1] == MAGIC2 && pkt[2] == MAGIC3 && pkt[3] == MAGIC4) {
							result.camera_id = new String(pkt, 4, packet.getLength() - 4);
							is_found_echo = true;
							break;
						}
					}
					else
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		
			return is_found_echo;
		}
		
		@Override
		protected WiFiMatchingTaskResult doInBackground(WiFiMatchingTaskParams... params)
		{
			WiFiMatchingTaskResult result = new WiFiMatchingTaskResult();
			
			result.listener = params[0].listener;
			while (isCancelled() == false)
			{
				send_wifi_setting(params[0]);
				// Pauses briefly between the burst and the receive.
				SystemClock.sleep(1);
				if(listen_echo(params[0], result))
				{
					break;
				}
			}
			// Closed here whether the loop ended on a match or on cancellation.
			params[0].socket.close();
			return result;
		}
		
		@Override
		protected void onPostExecute(WiFiMatchingTaskResult result)
		{
			super.onPostExecute(result);
			m_started = false;
			// A cancelled task never calls the listener.
			if(isCancelled() == false)
			{
				result.listener.on_wifi_matching_succeed(result.camera_id);
			}
		}
	}

	public static boolean start(String ssid, String psk, wifi_matching_listener listener)
	{	
		// The SSID and passphrase are capped at 32 and 64 bytes, so each length fits in a single
		// address octet.
		if (m_started || ssid.getBytes().length > 32 || psk.getBytes().length > 64 || listener == null)
		{
			return false;
		}

		WiFiMatchingTaskParams params = new WiFiMatchingTaskParams();

		params.ssid = ssid;
	 	params.psk = psk;
	 	params.listener = listener;
	 	
	 	MulticastSocket socket = null;
		try
		{
			socket = new MulticastSocket(LISTEN_PORT);
			socket.setReuseAddress(true);
			InetAddress inet = InetAddress.getByName(LISTEN_GROUP);
			socket.joinGroup(inet);
			// Limits how many router hops the packets may cross.
			socket.setTimeToLive(4);
			// The short timeout keeps each receive round brief, so the settings are resent often.
			socket.setSoTimeout(1);
		}
		catch (Exception e)
		{
			if (socket != null)
				socket.close();
			return false;
		}
		
		params.socket = socket;
	 	m_task = new WiFiMatchingTask();
	 	m_task.executeOnExecutor(Tools.threadpool, params);
	 	m_started = true;
		return true;
	}

	public static void stop()
	{
		if (m_started)
		{
			// The loop in doInBackground checks isCancelled only between rounds, so a round that
			// has started finishes first.
			m_task.cancel(true);
			m_started = false;
		}
	}
}
