// Stand-in for the JediData analytics SDK (the maker's own SDK, not served): keeps what it is given
// and logs it with tag "JediData".
package com.almevia.jedidata;

import android.content.Context;
import android.util.Log;

public class JediData
{
	private static String sAppId;
	private static String sChannel;
	private static String sPushId;

	public static void init(Context context, String appId, String channel, boolean debug)
	{
		sAppId = appId;
		sChannel = channel;
		Log.i("JediData", "init " + sAppId + " " + sChannel + " debug=" + debug);
	}

	public static void setPushId(String pushId)
	{
		sPushId = pushId;
		Log.i("JediData", "push id " + sPushId);
	}
}
