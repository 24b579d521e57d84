/*
 * Getui calls onReceiveClientId when the client id is known; the tests then see it logged as
 * JediData's push id.
 */
package com.getui.push;

import android.content.Context;

import com.almevia.MyPlatform;
import com.igexin.sdk.GTIntentService;

/** Receives the push SDK's events; the client id becomes the device's push id. */
public class CustomIntentService extends GTIntentService
{
	@Override
	public void onReceiveClientId(Context context, String clientid)
	{
		MyPlatform.setDeviceID(clientid);
	}
}
