/*
 * A started service only: onBind returns null, so clients cannot bind to it.
 */
package com.getui.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service that MyPlatform.Init hands to PushManager.initialize. */
public class CustomPushService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
