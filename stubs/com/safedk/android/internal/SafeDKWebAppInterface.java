// Stand-in for SafeDK's WebView interface (outside code): logs what an SDK loads into a WebView.
package com.safedk.android.internal;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public final class SafeDKWebAppInterface {
    private SafeDKWebAppInterface() {
    }

    public static void a(String pkg, WebView view, String content) {
        Logger.d("SafeDKWebAppInterface", pkg + " loads " + content + " into " + view);
    }
}
