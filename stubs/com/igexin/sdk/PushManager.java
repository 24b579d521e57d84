// Stand-in for the Getui push SDK's PushManager (a push service, not served): starts the push service
// and hands this process's client id, made once at random, to the registered intent service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager
{
	private static final PushManager sInstance = new PushManager();
	private static final String sClientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance()
	{
		return sInstance;
	}

	public void initialize(Context context, Class<?> serviceClass)
	{
		context.startService(new Intent(context, serviceClass));
	}

	public void registerPushIntentService(final Context context, final Class<? extends GTIntentService> serviceClass)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The real SDK gets the client id from its servers; this stub posts a random
					// one.
					serviceClass.newInstance().onReceiveClientId(context, sClientId);
				} catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}
}
