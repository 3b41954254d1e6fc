// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib). It holds no renderer: it shows
// the view that onCreateView() makes and runs "GL thread" work on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.sActivity = this;
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Creates the game view and puts it under whatever content is already shown. */
    public void onCreateCocos() {
        mGLSurfaceView = onCreateView();
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.addView(mGLSurfaceView, 0, new ViewGroup.LayoutParams(-1, -1));
    }

    public boolean isCocosCreated() {
        return mGLSurfaceView != null;
    }

    public void runOnUiThreadSafe(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }
}
