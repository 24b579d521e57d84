/*
 * Connects MyPlatform to the PlatformSdk publishing SDK. init stores the activity, and every later
 * call goes through it, both metadata lookups and SDK calls, so init must come first. Sign-in,
 * switch and pay turn the SDK's single (ok, value, extra) result into LoginCallback or PayCallback
 * calls. Exit finishes the activity once the SDK confirms, and role reports pass the role JSON on
 * as text.
 */
package com.almevia;

import android.app.Activity;

import com.example.platform.PlatformSdk;

import org.json.JSONObject;

public class PlatformHelper extends PlatformHelperBase
{
	private static final String MAIN_SERVER_URL = "http://server.example/p16s/p16s_main/";

	/**
	 * Set by init and never cleared; every getter and SDK call below reads it.
	 */
	private Activity mActivity;

	@Override
	public void init(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public String getTalkingDataChannel()
	{
		// TalkingData reports under the same PLATFORM_CHANNEL value that getPlatformChannel reads.
		return getPlatformChannel(null);
	}

	@Override
	public String getPlatformName(String param)
	{
		return AppUtils.getMetaData(mActivity, "PLATFORM_NAME");
	}

	@Override
	public String getPlatformChannel(String param)
	{
		return AppUtils.getMetaData(mActivity, "PLATFORM_CHANNEL");
	}

	@Override
	public String getMainServerUrl()
	{
		return MAIN_SERVER_URL;
	}

	@Override
	public void doLogin(String param, LoginCallback callback)
	{
		PlatformSdk.login(mActivity, loginListener(callback));
	}

	@Override
	public void doSwitchAccount(String param, LoginCallback callback)
	{
		PlatformSdk.switchAccount(mActivity, loginListener(callback));
	}

	/**
	 * Shared by sign-in and switch so both report alike: on success the SDK's second value is the
	 * account id and the third the session token, sent with this platform's name as the login
	 * type; on failure the second value is the message.
	 */
	private PlatformSdk.Listener loginListener(final LoginCallback callback)
	{
		return new PlatformSdk.Listener()
		{
			@Override
			public void onResult(boolean ok, String accountIdOrMsg, String token)
			{
				if (ok)
				{
					callback.loginSuccess(accountIdOrMsg, token, getPlatformName(null));
				}
				else
				{
					callback.loginFail(accountIdOrMsg);
				}
			}
		};
	}

	@Override
	public void doPay(String param, final PayCallback callback)
	{
		PlatformSdk.pay(mActivity, param, new PlatformSdk.Listener()
		{
			@Override
			public void onResult(boolean ok, String msg, String extra)
			{
				if (ok)
				{
					// Success always reports the fixed text "success", whatever the SDK passed in
					// msg.
					callback.payFinish(1, "success");
				}
				else
				{
					callback.payFinish(0, msg);
				}
			}
		});
	}

	@Override
	public void PlatformDoSdkExit(String param)
	{
		PlatformSdk.exit(mActivity, new PlatformSdk.Listener()
		{
			@Override
			public void onResult(boolean ok, String msg, String extra)
			{
				// Only a confirmed exit finishes the activity; a refused one leaves the game
				// running.
				if (ok)
				{
					mActivity.finish();
				}
			}
		});
	}

	@Override
	public void submitUinfo(JSONObject job)
	{
		// Both role events send the same JSON text and differ only in the event name, "submit" or
		// "create".
		PlatformSdk.submitRole(mActivity, "submit", job.toString());
	}

	@Override
	public void createUinfo(JSONObject job)
	{
		PlatformSdk.submitRole(mActivity, "create", job.toString());
	}
}
