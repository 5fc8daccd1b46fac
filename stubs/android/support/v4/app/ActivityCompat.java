// Stand-in for the Android support library's ActivityCompat (not served here): the callback
// interface, and the rationale question handed on to the platform Activity's own method.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public interface OnRequestPermissionsResultCallback {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * Unlike the support library, which returns false below API 23, this calls the Activity method
	 * at any API level.
	 */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
