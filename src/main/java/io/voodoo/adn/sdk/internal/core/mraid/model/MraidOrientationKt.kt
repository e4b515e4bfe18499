/*
 * Converts an MRAID orientation to an Activity screen-orientation constant. None maps to null
 * because it names no fixed orientation.
 */
@file:JvmName("MraidOrientationKt")

package io.voodoo.adn.sdk.internal.core.mraid.model

import android.content.pm.ActivityInfo

internal fun MraidOrientation.toActivityOrientation(): Int? =
    when (this) {
        MraidOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        MraidOrientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        MraidOrientation.None -> null
    }
