/*
 * Receives the answer to an Android runtime permission request and passes it on through
 * PlatformHelperBridge as "Granted", "Denied" or "DeniedNeverAsk", together with the request code.
 */
package com.norrevio;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.norrevio.platformhelper.PlatformHelperBridge;
import com.unity3d.player.UnityPlayerActivity;

public class CustomPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {       
        String permissionResult = "Denied";
        // Only a request for exactly one permission is classified. Any other length keeps the
        // "Denied" default, including the empty array Android gives when a request is interrupted.
        if (grantResults.length == 1) {           
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionResult = "Granted";
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                permissionResult = "Denied";
            } else {
                // Denied with NeverAsk set. 
                permissionResult = "DeniedNeverAsk";
            }
            Log.d("Unity", "-------Permission for " + permissions[0] + " is: " + permissionResult);
        } else {
            Log.d("Unity", "-------Permission Request Failure. Assume Denied.");
        }

        PlatformHelperBridge.SendPermissionResult(permissionResult, requestCode);
    }

}
