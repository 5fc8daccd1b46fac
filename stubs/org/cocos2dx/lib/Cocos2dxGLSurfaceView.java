// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (cocos2d-x's Java part is not served here): the
// engine's GL view. No GL thread is started: the renderer is only kept, queued events run at
// once on the caller's thread, and onResume/onPause just log (tag "Cocos2dxGLSurfaceView").
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";
    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        Log.i(TAG, "setCocos2dxRenderer " + renderer);
        this.renderer = renderer;
    }

    public void setTextField(Cocos2dxEditText textField) {
        Log.i(TAG, "setTextField " + textField.getClass().getName());
    }

    /**
     * Runs the event at once, where GLSurfaceView would queue it for its GL thread.
     */
    @Override
    public void queueEvent(Runnable event) {
        event.run();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
    }
}
