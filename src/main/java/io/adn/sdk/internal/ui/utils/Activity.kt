/*
 * Extension helpers that prepare an Activity window for full-screen ad display: they find the
 * content root, hide the system bars, keep the screen on, set the orientation and swallow back
 * presses. Several wrap their work in runCatching, so exceptions in those are dropped rather than
 * thrown to the caller.
 */
package io.adn.sdk.internal.ui.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Returns null when the receiver is not an Activity, because runCatching catches the failed cast.
 */
internal fun Context.rootContainer(): ViewGroup? {
    return runCatching { (this as Activity).findViewById<ViewGroup>(android.R.id.content) }.getOrNull()
}

internal fun Activity.hideSystemUI() {
    val window = window
    val decorView = window.decorView
    // API 30 and above use the insets controller, where the hidden bars reappear briefly on swipe.
    // Older versions use the systemUiVisibility immersive-sticky flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Lets content draw behind the system bars so that hiding them leaves no empty insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    } else {
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
    }
}

internal fun Activity.setKeepScreenOn(enabled: Boolean) {
    runCatching {
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/**
 * Expects an ActivityInfo screen-orientation constant. Any exception from the request is ignored.
 */
internal fun Activity.setOrientation(orientation: Int) {
    runCatching { requestedOrientation = orientation }
}

/**
 * The callback is enabled from creation and tied to this activity's lifecycle. Its empty handler
 * consumes back presses instead of letting the default back handling run.
 */
internal fun AppCompatActivity.disableBackPressed() {
    onBackPressedDispatcher.addCallback(
        this,
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        }
    )
}
