package com.zalmevia.ampslib;

public class DMOConstants {
	/**
	 * The same tag marks DMOAssetDownloader's failed-download logs.
	 */
	public static final String TAG = "DMOAssetManager";

	// Verbose logging of the asset manager; set from the caller (AMPSBridge.InitAMPS).
	public static boolean DEBUG_LOGGING = false;
}
