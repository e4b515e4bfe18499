// Stand-in for Unity's UnityPlayerActivity (the game engine, a host program that is not rebuilt):
// it shows a plain player view, mUnityPlayer, that the launcher posts to.
package com.talmenix.RollyLegs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    protected FrameLayout mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's own activity puts the engine's player view here; this stub's view is an empty
        // coloured FrameLayout that renders nothing.
        mUnityPlayer = new FrameLayout(this);
        mUnityPlayer.setBackgroundColor(Color.rgb(20, 40, 90));
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
