/*
 * Defines a fullscreen ad that is loaded, by default with no timeout, and then shown with
 * format-specific options of type R. It reports lifecycle events through its listener and is torn
 * down through Destroyable.
 */
package io.voodoo.adn.xenoss

import io.voodoo.adn.sdk.internal.core.Destroyable
import kotlin.time.Duration

internal interface FullscreenAd<T : FullscreenAd.Listener, R : Any> : Destroyable {
    var listener: T?

    interface Listener {
        fun onLoad()
        fun onLoadTimeout()
        fun onLoadError(error: String? = null)
        fun onShow()
        fun onShowError()
        fun onComplete()
        fun onClick(clickAssetType: ClickAssetType)
        fun onHide()
        fun onImpression()
    }

    fun load(timeout: Duration = Duration.INFINITE)
    fun show(options: R)
}
