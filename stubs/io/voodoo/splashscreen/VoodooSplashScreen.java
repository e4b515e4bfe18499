// Stand-in for the publisher's splash screen library (an outside program): it puts one plain,
// visible view over the given player view, showing the version it is given.
package io.voodoo.splashscreen;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class VoodooSplashScreen {
    private VoodooSplashScreen() {
    }

    public static void show(View view, String logo, String version) {
        TextView splash = new TextView(view.getContext());
        splash.setBackgroundColor(Color.rgb(250, 200, 40));
        splash.setTextColor(Color.BLACK);
        splash.setGravity(Gravity.CENTER);
        splash.setText(logo == null ? "Splash " + version : logo + " " + version);
        ((ViewGroup) view).addView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
