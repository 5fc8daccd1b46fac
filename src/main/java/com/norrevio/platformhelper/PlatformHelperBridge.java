package com.norrevio.platformhelper;

import com.unity3d.player.UnityPlayer;

/**
 * Hands platform answers back to Unity's PlatformHelper game object.
 */
public class PlatformHelperBridge {

	private static final String UNITY_OBJECT = "PlatformHelper";
	private static final String UNITY_PERMISSION_METHOD = "OnPermissionResult";

	// The message is JSON, e.g. {"result":"Granted","requestCode":7}.
	public static void SendPermissionResult(String result, int requestCode) {
		// result goes in unescaped, so it must hold no quote or backslash for the message to stay
		// JSON.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_PERMISSION_METHOD, "{\"result\":\"" + result + "\",\"requestCode\":" + requestCode + "}");
	}
}
