/*
 * Holds the immutable UI state of a fullscreen ad scene as one of three creative variants. All
 * variants share loading, controls, close-button and promoted-app fields. Each variant is a data
 * class, so a change is made by building a new value with copy().
 */
package io.adn.sdk.internal.ui.fullscreen.model

import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.FullScreenAdHtmlCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullScreenAdVideoCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreativeConfig
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.ui.common.mraid.MraidController

/**
 * Sealed, so a `when` over Video, Image and Html must be exhaustive. Video and Html narrow `config`
 * to their creative config.
 */
internal sealed interface FullscreenAdSceneUiState {
    val uuid: String
    /**
     * Defaults to false in every variant, so a state starts out not loading unless the caller says
     * otherwise.
     */
    val isLoading: Boolean
    /**
     * Defaults to true in every variant, so controls start out shown.
     */
    val areControlsVisible: Boolean
    /**
     * Has no default in any variant, so callers must pass null explicitly when there is no
     * promoted app.
     */
    val promotedApp: PromotedAppUiState?
    val effectiveCloseConfig: AdCloseConfig
    val effectiveCloseIcon: Int
    val closeButtonText: String
    val config: FullscreenAdCreativeConfig

    /**
     * filePath and videoUrl are both optional and nothing checks that at least one is set.
     * playbackPosition starts at 0L and playbackProgress at null.
     */
    data class Video(
        override val uuid: String,
        override val promotedApp: PromotedAppUiState?,
        override val effectiveCloseConfig: AdCloseConfig,
        override val effectiveCloseIcon: Int,
        override val closeButtonText: String,
        override val isLoading: Boolean = false,
        override val areControlsVisible: Boolean = true,
        val isRedirectionEnabled: Boolean,
        val filePath: String? = null,
        val videoUrl: String? = null,
        val isMuted: Boolean,
        val playbackPosition: Long = 0L,
        val playbackProgress: PlaybackProgress? = null,
        override val config: FullScreenAdVideoCreativeConfig,
    ) : FullscreenAdSceneUiState

    /**
     * Unlike Video and Html, config keeps the base FullscreenAdCreativeConfig type, so matching
     * Image gives no narrower config.
     */
    data class Image(
        override val uuid: String,
        override val promotedApp: PromotedAppUiState?,
        override val effectiveCloseConfig: AdCloseConfig,
        override val effectiveCloseIcon: Int,
        override val closeButtonText: String,
        override val isLoading: Boolean = false,
        override val areControlsVisible: Boolean = true,
        val isRedirectionEnabled: Boolean,
        val filePath: String? = null,
        override val config: FullscreenAdCreativeConfig,
    ) : FullscreenAdSceneUiState

    /**
     * Html has no isRedirectionEnabled or filePath. Its controller defaults to null, so this state
     * can be built without an MraidController.
     */
    data class Html(
        override val uuid: String,
        override val promotedApp: PromotedAppUiState?,
        override val effectiveCloseConfig: AdCloseConfig,
        override val effectiveCloseIcon: Int,
        override val closeButtonText: String,
        override val isLoading: Boolean = false,
        override val areControlsVisible: Boolean = true,
        val controller: MraidController? = null,
        override val config: FullScreenAdHtmlCreativeConfig,
    ) : FullscreenAdSceneUiState
}
