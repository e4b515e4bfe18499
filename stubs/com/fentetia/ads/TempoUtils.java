// Stand-in for the ad vendor's TempoUtils (outside code): Warn logs the message as a warning.
package com.fentetia.ads;

import android.util.Log;

public final class TempoUtils {
    private TempoUtils() {
    }

    public static void Warn(String message) {
        Log.w("TempoUtils", message);
    }
}
