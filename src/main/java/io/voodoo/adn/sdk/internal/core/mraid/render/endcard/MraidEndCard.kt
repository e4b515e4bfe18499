/*
 * Contract for an end card rendered from MRAID markup, which reports clicks, closing and load
 * errors through nullable callbacks and is released through destroy.
 */
package io.voodoo.adn.sdk.internal.core.mraid.render.endcard

import android.view.View
import io.voodoo.adn.sdk.internal.core.Destroyable

internal interface MraidEndCard : Destroyable {

    var clickListener: (() -> Unit)?
    var closeListener: (() -> Unit)?
    var errorListener: ((String) -> Unit)?

    fun adView(): View
    fun setTag(value: String)

    suspend fun loadAsync(content: String)
    fun show()
}
