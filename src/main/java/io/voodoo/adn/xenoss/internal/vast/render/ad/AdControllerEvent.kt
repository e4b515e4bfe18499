/*
 * Events an AdController sends to its host, from impression to dismissal.
 */
package io.voodoo.adn.xenoss.internal.vast.render.ad

import io.voodoo.adn.xenoss.ClickAssetType

internal sealed class AdControllerEvent {
    object Impression : AdControllerEvent()
    data class ClickThrough(val assetType: ClickAssetType) : AdControllerEvent()
    object Skip : AdControllerEvent()
    object Complete : AdControllerEvent()
    object CompanionDisplayed : AdControllerEvent()
    object Error : AdControllerEvent()
    object Dismiss : AdControllerEvent()

    /**
     * The objects print their class name, e.g. Skip. ClickThrough still gets its generated
     * data-class toString, because this override is not final.
     */
    override fun toString(): String = this::class.simpleName ?: super.toString()
}
