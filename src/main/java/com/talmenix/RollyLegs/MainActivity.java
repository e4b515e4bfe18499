/*
 * Game launch activity that unpacks the bundled archive before the superclass is created, then
 * schedules the splash screen to appear 300 ms later unless DISABLE_SPLASH_SCREEN is set.
 */
package com.talmenix.RollyLegs;

import Com.LorviVex.recourses.LocalArchiveData;

import android.os.Bundle;

import io.voodoo.splashscreen.VoodooSplashScreen;

public class MainActivity extends UnityPlayerActivity
{
    private static final long START_SPLASH_SCREEN_DELAY_MILLIS = 300L;

    private static final boolean DISABLE_SPLASH_SCREEN = false;

    private static final boolean HAS_STUDIO_LOGO = false;
    private static final String STUDIO_LOGO = "studio.png";

    private static final String VOODOO_SAUCE_VERSION = "4.3.2";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate, so the whole unpacking, both passes, finishes on the main
        // thread before the superclass onCreate runs.
        LocalArchiveData.LocalArchiveData(this);
        super.onCreate(savedInstanceState);

        if (!DISABLE_SPLASH_SCREEN) {
            this.showSplashScreen();
        }
    }

    private void showSplashScreen() {
        // Uses mUnityPlayer after super.onCreate and posts the show call to run after
        // START_SPLASH_SCREEN_DELAY_MILLIS, 300 ms.
        this.mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With HAS_STUDIO_LOGO false, null is passed in place of studio.png.
                VoodooSplashScreen.show(MainActivity.this.mUnityPlayer, (HAS_STUDIO_LOGO) ? STUDIO_LOGO : null,
                        VOODOO_SAUCE_VERSION);
            }
        }, START_SPLASH_SCREEN_DELAY_MILLIS);
    }
}
