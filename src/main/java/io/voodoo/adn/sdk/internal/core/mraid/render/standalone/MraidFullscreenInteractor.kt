/*
 * Callbacks through which a fullscreen renderer reports dismiss and privacy taps.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.standalone

internal interface MraidFullscreenInteractor {

    fun onDismiss()

    fun onPrivacyClick()
}
