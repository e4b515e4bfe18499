/*
 * Context helpers for density conversion and for opening a URI. tryStartCustomTabs tries a Custom
 * Tab first and, on failure, falls back to tryOpenBrowser, which sends an ACTION_VIEW intent; both
 * report success as a Boolean.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.browser.customtabs.CustomTabsIntent

internal fun Context.density(): Float {
    // Falls back to a density of 1.0 when the display metrics are null, so px and dp then come out
    // equal.
    return resources.displayMetrics?.density ?: 1.0f
}

internal fun pxToDp(px: Int, density: Float): Int {
    // Divides and truncates; for example, 100 px at density 2.75 gives 36.36, which is returned as
    // 36.
    return (px / density).toInt()
}

internal fun Context.pxToDp(px: Int): Int {
    return pxToDp(px, density())
}

internal fun Context.tryStartCustomTabs(uri: Uri): Boolean {
    return try {
        val customTabs = CustomTabsIntent.Builder()
            .setUrlBarHidingEnabled(true)
            .build()
        // Launch the Custom Tabs URL
        customTabs.launchUrl(this, uri)
        true
    } catch (e: Exception) {
        return tryOpenBrowser(uri)
    }
}

internal fun Context.tryOpenBrowser(uri: Uri): Boolean {
    return try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
        true
    } catch (e: Exception) {
        Log.i("adn", "tryStartCustomTabs exception: $e")
        false
    }
}
