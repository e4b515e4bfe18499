/*
 * Callbacks a linear ad renderer uses to report user actions and playback changes. The tap
 * coordinate for a click-through defaults to null, and a null progress value is allowed.
 */
package io.voodoo.adn.sdk.internal.core.vast.render.linear

import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.vast.render.model.PlaybackProgress

interface LinearInteractor {
    fun onClickThrough(clickCoordinate: ClickCoordinate? = null)

    fun onDisplayed()

    fun onError(error: String?)

    fun onPrivacyClick()

    fun onIsPlaying(isPlaying: Boolean)

    fun onIconDisplayed()

    fun onIconClick()

    fun onProgress(progress: PlaybackProgress?)

    fun onSkip()

    fun onMuteChange(mute: Boolean)
}
