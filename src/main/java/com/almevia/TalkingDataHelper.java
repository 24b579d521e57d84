/*
 * A static wrapper over TalkingData game analytics: init with the channel, set an account, then
 * attach a server and a level to that account, and pass resume and pause on.
 */
package com.almevia;

import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

public class TalkingDataHelper {

	private static String AppId = "YOUR_TALKINGDATA_APP_ID";
	/**
	 * Holds the account from the last setAccount call; setGameServer and setLevel act on it, so
	 * setAccount must come first.
	 */
	private static TDGAAccount _account;

	public static void init(Activity activity, String channel) {
		TalkingDataGA.init(activity, AppId, channel);
	}

	public static void setAccount(String account) {
		_account = TDGAAccount.setAccount(account);
	}

	public static void setGameServer(String server) {
		_account.setGameServer(server);
	}

	public static void setLevel(int level) {
		_account.setLevel(level);
	}

	public static void onResume(Activity activity) {
		TalkingDataGA.onResume(activity);
	}

	public static void onPause(Activity activity) {
		TalkingDataGA.onPause(activity);
	}
}
