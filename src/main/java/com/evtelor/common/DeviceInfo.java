/*
 * Gives each install one id for requests: the system's ANDROID_ID, or, when that is missing, a
 * random id saved in the "device_info" preferences. It is computed once per process in a shared
 * instance.
 */
package com.evtelor.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceInfo {
	private static DeviceInfo instance;
	private final String serialNo;

	private DeviceInfo(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			L.e("DeviceInfo", "no ANDROID_ID: " + e);
		}
		if (TextUtils.isEmpty(id)) {
			// Without a system id, a random one is made once and kept.
			SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
			id = sp.getString("serial_no", null);
			if (TextUtils.isEmpty(id)) {
				// Takes the 32 hex digits of a random UUID without its dashes and keeps the first
				// 16.
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				// commit writes synchronously, so the id is stored before the constructor returns
				// and later instances read the same one.
				sp.edit().putString("serial_no", id).commit();
			}
		}
		serialNo = id;
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, and the constructor runs only once, so the
			// preference lookup or id creation happens only on the first call.
			instance = new DeviceInfo(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The id sent as "imei" with every request; stable for this install.
	 */
	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * One line describing the device and its screen.
	 */
	public static String getDeviceInfo(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return "brand=" + Build.BRAND + ", model=" + Build.MODEL + ", product=" + Build.PRODUCT
				+ ", sdk=" + Build.VERSION.SDK_INT + ", release=" + Build.VERSION.RELEASE
				+ ", screen=" + dm.widthPixels + "x" + dm.heightPixels + ", density=" + dm.density
				+ ", dpi=" + dm.densityDpi + ", serial=" + getInstance(act).getSerialNo();
	}
}
