/*
 * Sets up CrashReport crash reporting and attaches version and channel labels to its reports. init
 * must run first, because the setters use the context it stores.
 */
package com.almevia;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHelper {

	private static Context _context;
	private static String AppId = "YOUR_BUGLY_APP_ID";
	private static boolean Debug = false;

	public static void init(Context context) {
		_context = context;

		CrashReport.initCrashReport(_context, AppId, Debug);
	}
	
	
	public static void setAppVersion(String version) {
		CrashReport.setAppVersion(_context, version);
		
	}
	
	
	public static void setAppChannel(String channel) {
		CrashReport.setAppChannel(_context, channel);
		
	}
	
}
