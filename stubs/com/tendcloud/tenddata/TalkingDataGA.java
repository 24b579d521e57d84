// Stand-in for the TalkingData game analytics SDK (an analytics service, not served): keeps what it is
// given and logs it with tag "TalkingData".
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA
{
	private static String sAppId;
	private static String sChannel;

	public static void init(Context context, String appId, String channel)
	{
		sAppId = appId;
		sChannel = channel;
		Log.i("TalkingData", "init " + sAppId + " " + sChannel);
	}

	public static void onResume(Context context)
	{
		Log.i("TalkingData", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context)
	{
		Log.i("TalkingData", "onPause " + context.getClass().getSimpleName());
	}
}
