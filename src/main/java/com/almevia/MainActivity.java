/*
 * Hosts the game and ties it to the platform layer. On creation it starts crash reporting with the
 * app version, initialises MyPlatform with this activity, and only after that tags crash reports
 * with the channel MyPlatform reports. Every lifecycle callback, new intent and activity result is
 * handed to MyPlatform after the superclass has handled it, so platform code always sees an
 * activity that Android has already set up.
 */
package com.almevia;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The host activity is set up first, so no platform code runs against a half-built
		// activity.
		super.onCreate(savedInstanceState);

		BuglyHelper.init(this);
		BuglyHelper.setAppVersion(AppUtils.getAppVersionName(this));
		MyPlatform.Init(this);
		BuglyHelper.setAppChannel(MyPlatform.PlatformGetChannel(null));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		MyPlatform.onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MyPlatform.onResume(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		MyPlatform.onRestart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MyPlatform.onStop(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyPlatform.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyPlatform.onDestory(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		MyPlatform.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MyPlatform.onActivityResult(this, requestCode, resultCode, data);
	}
}
