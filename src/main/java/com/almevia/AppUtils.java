/*
 * Static helpers that read package, device, locale, clipboard and resource data for an Activity or
 * Context. The package queries return an empty string when the package lookup fails. getDeviceUUID
 * and DeviceInfo share the same device identifier.
 */
package com.almevia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class AppUtils {

	public static String getAppVersionName(Activity activity) {
		String versionName = "";
		try {

			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Empty when the package lookup throws.
		return versionName;
	}

	public static String getAppVersionCode(Activity activity) {
		String versionCode = "";
		try {

			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			versionCode = String.valueOf(pi.versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}


	/**
	 * Always returns "" at once; the clipboard text reaches the callback later on the UI thread.
	 * The callback is skipped when there is no clip or no first item, and a non-text item gives
	 * "".
	 */
	public static String getClipText(final Activity activity, final MyCallback callback) {

		activity.runOnUiThread(new Runnable() {

			public void run() {
				ClipboardManager clipboard = (ClipboardManager)
				activity.getSystemService(activity.CLIPBOARD_SERVICE);
				ClipData clip = clipboard.getPrimaryClip();
				if (clip != null) {
					Item item = clip.getItemAt(0);
					if (item != null) {
						String text = "";
						if (item.getText() != null) {
							text = item.getText().toString();
						}
						callback.onCallback(text);
					}
				}
			}
		});

		return "";
	}

	public static String getDeviceModel(Activity activity) {
		// Joins model and release with a "v", for example model "Pixel" and release "9" give
		// "Pixelv9".
		return Build.MODEL+"v"+android.os.Build.VERSION.RELEASE;
	}

	public static String getDeviceUUID(Activity activity) {
		final TelephonyManager tm = (TelephonyManager)
		 activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The concatenation turns a null device ID into the text "null", so hashing below never
		// meets null.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "1234567890";
		final String androidId = "" + Settings.Secure.getString(activity.getContentResolver(),
		 Settings.Secure.ANDROID_ID);
		// The Android ID hash becomes the high 64 bits. The low 64 bits take the device ID hash
		// shifted into the upper 32 bits, ORed with the hash of the fixed serial. The same inputs
		// therefore always give the same UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public static String getDeviceIMEI(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager)
		 activity.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	public static String getLanguage() {
		// Joins language and country, for example "zh_CN"; the result ends in "_" when no country
		// is set.
		return Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
	}

	public static String getMetaData(Activity activity, String key) {
		String value = "";
		try {
			ApplicationInfo appInfo = activity
			   .getPackageManager()
			   .getApplicationInfo(
				activity.getPackageName(),
				PackageManager.GET_META_DATA
			  );
			// Reads the <meta-data> value with this key from the application entry in the
			// manifest; a missing key gives null.
			value = appInfo.metaData.getString(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;

	}


	public static int getLayoutId(Context activity, String name) {
		return getResourcesIdentifier(activity, name, "layout");
	}

	private static int getResourcesIdentifier(Context activity, String name,
	 String defType) {
		Resources res = activity.getResources();
		// The name is looked up in the app's own package; an unknown name gives 0.
		return res.getIdentifier(name, defType, activity.getPackageName());
	}




}
