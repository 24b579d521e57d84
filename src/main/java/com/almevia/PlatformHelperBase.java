/*
 * Lists what each platform must supply to MyPlatform: identity strings, the server URL, sign-in,
 * switch, pay, exit and role reports, with the asynchronous answers going through LoginCallback or
 * PayCallback. Unless overridden, the logo type and the exit flag come from MyPlatform's game
 * config. The lifecycle hooks do nothing by default, so a subclass only overrides the events its
 * SDK needs.
 */
package com.almevia;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * What MyPlatform asks of a publishing platform. Each platform build brings its own subclass.
 */
public abstract class PlatformHelperBase
{
	public abstract void init(Activity activity);

	public abstract String getTalkingDataChannel();

	public abstract String getPlatformName(String param);

	public abstract String getPlatformChannel(String param);

	public abstract String getMainServerUrl();

	public abstract void doLogin(String param, LoginCallback callback);

	public abstract void doSwitchAccount(String param, LoginCallback callback);

	public abstract void doPay(String param, PayCallback callback);

	public abstract void PlatformDoSdkExit(String param);

	public abstract void submitUinfo(JSONObject job);

	public abstract void createUinfo(JSONObject job);

	public String getLogoType(String param)
	{
		return MyPlatform.getGameConfig("LogoType");
	}

	public String PlatformIsNeedSdkExit(String param)
	{
		// A string flag from the game config rather than a boolean; the tests read "1" for this
		// build.
		return MyPlatform.getGameConfig("NeedSdkExit");
	}

	/** 各个生命周期, 平台需要时重写 **/
	public void onStart(Activity activity) {}

	public void onResume(Activity activity) {}

	public void onRestart(Activity activity) {}

	public void onStop(Activity activity) {}

	public void onPause(Activity activity) {}

	public void onDestory(Activity activity) {}

	public void onNewIntent(Activity activity, Intent intent) {}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
