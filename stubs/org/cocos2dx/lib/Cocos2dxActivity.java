// Stand-in for cocos2d-x's Cocos2dxActivity (cocos2d-x's Java part is not served here): the
// members the game screen calls; each logs what it receives (tag "Cocos2dxActivity").
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    // the engine's handler; only com/nortanix/Billing/GooglePlayIAB.java (outside the build) reads it
    public static Handler handler;

    protected void setPackageName(String packageName) {
        Log.i(TAG, "setPackageName " + packageName);
    }

    public static void pauseBackgroundMusic() {
        Log.i(TAG, "pauseBackgroundMusic");
    }

    public static void resumeBackgroundMusic() {
        Log.i(TAG, "resumeBackgroundMusic");
    }

    public static void pauseAllEffects() {
        Log.i(TAG, "pauseAllEffects");
    }

    public static void resumeAllEffects() {
        Log.i(TAG, "resumeAllEffects");
    }
}
