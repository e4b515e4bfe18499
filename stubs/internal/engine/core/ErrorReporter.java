// Stand-in for the vendor SDK's error reporter (outside code): logs the reported error.
package internal.engine.core;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.e("ErrorReporter", String.valueOf(error.getMessage()), error);
    }
}
