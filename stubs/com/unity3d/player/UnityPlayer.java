// Stand-in for the Unity engine (the host program, not rebuilt): a message to a game object is logged
// with tag "Unity" as "object.method: message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String obj, String method, String msg)
	{
		// Only logs; real Unity delivers the message to the game object.
		Log.i("Unity", obj + "." + method + ": " + msg);
	}
}
