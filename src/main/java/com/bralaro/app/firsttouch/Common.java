/*
 * Collects static helpers for connectivity checks, email validation, the device id, request tokens
 * and server-time arithmetic. Server time is handled in two steps: getDeltaHour turns a server
 * timestamp into an hour offset from the device clock, and getDetaDate adds that offset back to
 * give a server-aligned timestamp string. GetUUID holds the only mutable static state and is
 * synchronized so one random id is shared across the process.
 */
package com.bralaro.app.firsttouch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

/**
 * Shared constants and helpers. Dates exchanged with the server use DATE_PATTERN in the device's
 * time zone.
 */
public class Common
{
	public static final int drillType_Assesment = 1;
	public static final int drillType_Training = 2;
	public static final int drillType_Excel = 3;

	public static final String SKU_PREMIUM_BRALARO = "com.bralaro.premium.monthly";
	public static final String SKU_PREMIUM_BRALARO_ANUAL = "com.bralaro.premium.yearly";

	// The store key is not part of the project.
	public static final String base64EncodedPublicKey = "";

	// Seconds the first-sync modal waits; below 3600 (only minutes and seconds are counted).
	public static final int timeOutSeg_ = 120;

	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	private static String deviceUUID;

	public static boolean haveInternet(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network, so the null check gives
		// false instead of throwing.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAirplaneModeOn(Context context)
	{
		return AssesmentFragment.isAirplaneModeOn(context);
	}

	public static boolean wifiConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean IsEmail(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The stored uuid when there is one; before sign-up, one random id kept for the whole process.
	 */
	public static synchronized String GetUUID(String stored)
	{
		// A null or zero-length stored id counts as absent and falls through to the generated one.
		if (stored != null && stored.length() > 0)
			return stored;
		// Created lazily and only once; the id lives only as long as the process does.
		if (deviceUUID == null)
			deviceUUID = UUID.randomUUID().toString();
		return deviceUUID;
	}

	/**
	 * Device time shifted by the server delta (hours).
	 */
	public static String getDetaDate(float delta)
	{
		// The delta in hours becomes milliseconds: 1.5 gives 1.5 * 3600000 = 5400000 ms added to
		// now before formatting.
		return new SimpleDateFormat(DATE_PATTERN).format(new Date(System.currentTimeMillis() + (long) (delta * 3600000f)));
	}

	public static String getDateDevice()
	{
		return new SimpleDateFormat(DATE_PATTERN).format(new Date());
	}

	/**
	 * Token sent with each request: Base64 of uuid + "|" + date.
	 */
	public static String CreateToken(String uuid, String date)
	{
		try {
			// NO_WRAP keeps the output on one line; for example, uuid "a" and date "d" encode the
			// bytes of "a|d".
			return Base64.encodeToString((uuid + "|" + date).getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hours from device time to the server time given in DATE_PATTERN; 0 when it cannot be parsed.
	 */
	public static float getDeltaHour(String serverDateTime)
	{
		try {
			Date server = new SimpleDateFormat(DATE_PATTERN).parse(serverDateTime);
			// Positive when the server is ahead: a server time two hours past device time gives
			// 7200000 / 3600000 = 2.0.
			return (server.getTime() - System.currentTimeMillis()) / 3600000f;
		} catch (Exception e) {
			e.printStackTrace();
			// A null or malformed timestamp gives a zero delta, so later getDetaDate results equal
			// device time.
			return 0f;
		}
	}

	public static String convertStreamToString(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1)
			out.write(buffer, 0, n);
		is.close();
		return out.toString("UTF-8");
	}

	/**
	 * Whole days from earlier to later.
	 */
	public static int diferenciaEnDias2(Date later, Date earlier)
	{
		// Integer division truncates toward zero: 36 hours gives 1, and a later date that is
		// before the earlier one gives a negative count.
		return (int) ((later.getTime() - earlier.getTime()) / 86400000L);
	}

	public static String getLeftCero(int value)
	{
		// Pads values below ten with a leading zero: 7 gives "07", while 12 gives "12".
		return value < 10 ? "0" + value : "" + value;
	}

	public static void complain(String message, Activity activity)
	{
		Log.e("Common", "Error: " + message);
		alert("Error: " + message, activity);
	}

	public static void alert(String message, Activity activity)
	{
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton("OK", null).create().show();
	}
}
