/*
 * Callbacks a renderer uses to report privacy taps and dismissal.
 */
package io.voodoo.adn.sdk.internal.core.staticad.render.standlone

interface StaticFullscreenAdInteractor {

    fun onPrivacyClick()

    fun onDismiss()
}
