/*
 * Stand-in for the Cocos2d-x engine's activity (not rebuilt here): no renderer, no GL thread.
 * A plain View stands for the GL surface, and work for the GL thread runs on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext = null;
    private View mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mGLSurfaceView = new View(this);
        setContentView(mGLSurfaceView);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public View getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /**
     * Sets the flag directly on the calling thread, whereas Cocos2d-x's activity posts it to the
     * UI thread first.
     */
    public void setKeepScreenOn(boolean value) {
        mGLSurfaceView.setKeepScreenOn(value);
    }
}
