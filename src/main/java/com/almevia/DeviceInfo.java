/*
 * Sends device details once to a stats endpoint as a URL-encoded JSON form field. The activity's
 * private preferences record success, so later calls return at once.
 */
package com.almevia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DeviceInfo {

	private static final String KEY_LOG_DEVICE = "logDevice";
	private static final String URL_LOG_DEVICE_INFO = "http://stats.example/p16s/p16s_main/logInfo.php";

	public static String sGpuModel;

	public static void logDeviceInfo(final Activity activity, final String params) {

		final SharedPreferences info = activity.getPreferences(Activity.MODE_PRIVATE);
		// The flag is set only after an HTTP 200, so a failed send is retried on the next call.
		boolean logged = info.getBoolean(KEY_LOG_DEVICE, false);

		if (logged) {
			return;
		}

		new Thread() {

			public void run() {
				try {
					StringBuilder buf = new StringBuilder();

					// The body is a single form field, json=<encoded JSON>, sent as UTF-8.
					buf.append("json=")
					 .append(URLEncoder.encode(getPhoneInfoString(activity, params), "UTF-8"));

					// 发送
					URL url = new URL(URL_LOG_DEVICE_INFO);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST"); // 设置请求方式
					conn.setDoOutput(true); // 使用 URL 连接进行输出
					OutputStream out = conn.getOutputStream();

					out.write(buf.toString().getBytes("UTF-8"));
					out.close();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						SharedPreferences.Editor editor = info.edit();
						editor.putBoolean(KEY_LOG_DEVICE, true);
						editor.commit();
					}
					conn.disconnect();

				} catch (Exception e) {
					// Any failure ends the thread silently and leaves the flag unset.
					return;
				}
			}
		}.start();
	}

	public static String getPhoneInfoString(Activity activity, String params) {
		try {
			// params must be a JSON object string. Existing "type" or "device_id" keys are
			// overwritten, and on a parse error the stack trace text is returned and sent in place
			// of JSON.
			JSONObject obj = new JSONObject(params);
			obj.put("type", "logDeviceInfo");
			obj.put("device_id", AppUtils.getDeviceUUID(activity));
			return obj.toString();
		} catch (Exception e) {
			return Log.getStackTraceString(e);
		}
	}
}
