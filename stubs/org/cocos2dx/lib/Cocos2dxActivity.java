/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), with only the members that this
 * project calls. It lays out the GL view in a FrameLayout, as the engine does, and has no renderer:
 * a Handler on the main looper stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(new Cocos2dxGLSurfaceView(this));
        setContentView(frameLayout);
    }

    public static Context getContext() {
        return sContext;
    }

    /** Runs the runnable after the current call returns, as the GL thread would. */
    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }
}
