// Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt): UnitySendMessage shows what
// it receives in the log (tag "UnityPlayer") instead of handing it to a game object's script.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("UnityPlayer", object + "." + method + " " + message);
	}
}
