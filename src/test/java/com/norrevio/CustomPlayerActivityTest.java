/*
 * Checks the message CustomPlayerActivity passes to Unity after a permission answer, read as the
 * last line logged under the UnityPlayer tag. A grant gives Granted. A denial gives Denied while
 * the rationale flag is set and DeniedNeverAsk once it is cleared. An empty answer and an answer
 * of two grants both give Denied, and each message echoes its request code.
 */
package com.norrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomPlayerActivityTest {
	private static final String CAMERA = Manifest.permission.CAMERA;
	/**
	 * A field initializer, so each test method works on a freshly set-up activity.
	 */
	private final CustomPlayerActivity activity = Robolectric.buildActivity(CustomPlayerActivity.class).setup().get();

	private void assertUnityHears(String result, int requestCode, String[] permissions, int... grantResults) {
		activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<ShadowLog.LogItem> heard = ShadowLog.getLogsForTag("UnityPlayer");
		assertEquals("PlatformHelper.OnPermissionResult {\"result\":\"" + result + "\",\"requestCode\":" + requestCode + "}",
				heard.get(heard.size() - 1).msg);
	}

	@Test
	public void grantedAnswerReachesUnity() {
		assertUnityHears("Granted", 7, new String[] { CAMERA }, PackageManager.PERMISSION_GRANTED);
	}

	@Test
	public void deniedAnswersFollowTheDevice() {
		String[] camera = { CAMERA };
		// The rationale flag on the package manager shadow is what separates Denied from
		// DeniedNeverAsk in the two denials below.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		assertUnityHears("Denied", 1, camera, PackageManager.PERMISSION_DENIED);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
		assertUnityHears("DeniedNeverAsk", 2, camera, PackageManager.PERMISSION_DENIED);
		assertUnityHears("Denied", 3, new String[0]);
		assertUnityHears("Denied", 4, new String[] { CAMERA, Manifest.permission.RECORD_AUDIO },
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
	}
}
