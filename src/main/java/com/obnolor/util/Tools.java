package com.obnolor.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Tools {
	/**
	 * Runs every background task of the library. It must grow as needed: the login task runs as
	 * long as the user is logged in.
	 */
	public static Executor threadpool = Executors.newCachedThreadPool();

	private static final byte[] KEY = "obnolor".getBytes(StandardCharsets.US_ASCII);

	private static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++)
			data[i] ^= KEY[i % KEY.length];
		return data;
	}

	/**
	 * Masks a stored secret with a fixed key; the result is Base64, safe in XML attributes.
	 */
	public static String encrypt(String plain) {
		if (plain == null || plain.equals(""))
			return "";
		return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	/**
	 * Inverse of encrypt; "" and null (a value never set) give "".
	 */
	public static String decrypt(String masked) {
		if (masked == null || masked.equals(""))
			return "";
		try {
			return new String(xor(Base64.decode(masked, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * Parses a "yyyyMMddHHmmss" stamp; null if it is not one.
	 */
	public static Date StrToDate(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setLenient(false);
		try {
			return format.parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static void add_media(Context context, String path) {
		if (context != null)
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * "" for a Chinese system, else the language the web pages are asked in.
	 */
	public static String check_language() {
		return Locale.getDefault().getLanguage().equals("zh") ? "" : "en";
	}
}
