// Stand-in for the Getui push SDK's GTIntentService (a push service, not served): the service that
// receives the push events.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GTIntentService extends Service
{
	public abstract void onReceiveClientId(Context context, String clientid);

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
