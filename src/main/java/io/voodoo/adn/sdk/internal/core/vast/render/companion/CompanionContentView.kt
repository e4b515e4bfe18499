/*
 * Wraps the two kinds of companion content, a remote image or web markup shown in an MRAID end
 * card, behind one load, show and destroy contract. Each variant forwards these calls to the
 * object it holds, and view is the Android view to attach.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.companion

import android.view.View
import io.voodoo.adn.sdk.internal.core.mraid.render.endcard.MraidEndCard
import io.voodoo.adn.sdk.internal.core.Destroyable
import io.voodoo.adn.xenoss.internal.ui.AdImageView

internal sealed class CompanionContentView(
        val view: View
) : Destroyable {

    abstract suspend fun load()
    abstract fun show()

    data class Image(val adImage: AdImageView, val url: String) : CompanionContentView(adImage) {

        override fun destroy() = adImage.destroy()
        override suspend fun load() = adImage.loadAsync(url)
        override fun show() = adImage.show()
    }

    /**
     * The view is read from the end card's ad view at construction, so the end card must already
     * exist when this is built.
     */
    data class Web(val mraidEndCard: MraidEndCard, val content: String) : CompanionContentView(mraidEndCard.adView()) {

        override fun destroy() = mraidEndCard.destroy()
        override suspend fun load() = mraidEndCard.loadAsync(content)
        override fun show() = mraidEndCard.show()
    }
}
