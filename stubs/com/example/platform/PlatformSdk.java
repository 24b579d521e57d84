// Stand-in for the publishing platform's sign-in, payment and exit SDK (a sign-in and billing service,
// not rebuilt). Sign-in gives this process's account id, made at random, with a new session token each
// time; a switch makes a new account id; pay answers unpaid unless a test calls setPaid; exit confirms.
package com.example.platform;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class PlatformSdk
{
	public interface Listener
	{
		void onResult(boolean ok, String value, String extra);
	}

	private static String sAccountId;
	private static boolean sPaid;

	public static void login(Activity activity, Listener listener)
	{
		if (sAccountId == null)
		{
			sAccountId = UUID.randomUUID().toString();
		}
		listener.onResult(true, sAccountId, UUID.randomUUID().toString());
	}

	public static void switchAccount(Activity activity, Listener listener)
	{
		sAccountId = null;
		login(activity, listener);
	}

	public static void pay(Activity activity, String order, Listener listener)
	{
		Log.i("PlatformSdk", "pay " + order);
		listener.onResult(sPaid, sPaid ? order : "unpaid", null);
	}

	/** For tests only: the payments that follow succeed. */
	public static void setPaid(boolean paid)
	{
		sPaid = paid;
	}

	public static void exit(Activity activity, Listener listener)
	{
		listener.onResult(true, null, null);
	}

	public static void submitRole(Activity activity, String event, String role)
	{
		Log.i("PlatformSdk", event + " role " + role);
	}
}
