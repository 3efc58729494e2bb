/*
 * Hooks both helpers into a Cocos2dx activity's lifecycle. Pause and resume reach the helpers
 * after the activity's own handling, and destroy reaches them before it, while the activity is
 * still standing.
 */
package com.obralix.example;

import com.obralix.AdmobHelper;
import com.obralix.IapHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, as far as the example needs it: it forwards its lifecycle to the ads and
 * billing helpers, as the game does.
 */
public class GameActivity extends Cocos2dxActivity {
    @Override
    protected void onPause() {
        super.onPause();
        AdmobHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdmobHelper.resume();
        IapHelper.resume();
    }

    @Override
    protected void onDestroy() {
        AdmobHelper.destroy();
        IapHelper.destroy();
        super.onDestroy();
    }
}
