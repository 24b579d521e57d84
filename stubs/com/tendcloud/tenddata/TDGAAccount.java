// Stand-in for the TalkingData game analytics account (an analytics service, not served): keeps what it
// is given and logs it with tag "TalkingData".
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount
{
	private final String mAccountId;
	private String mGameServer;
	private int mLevel;

	private TDGAAccount(String accountId)
	{
		mAccountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId)
	{
		Log.i("TalkingData", "account " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setGameServer(String gameServer)
	{
		mGameServer = gameServer;
		Log.i("TalkingData", mAccountId + " server " + mGameServer);
	}

	public void setLevel(int level)
	{
		mLevel = level;
		Log.i("TalkingData", mAccountId + " level " + mLevel);
	}
}
