package io.adn.sdk.internal.ui.fullscreen.controller

import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoader
import io.adn.sdk.internal.domain.analytics.AdVideoTracker
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.domain.model.ui.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import kotlinx.coroutines.flow.update
import java.io.File

internal class FullscreenAdVideoController(
    creative: FullscreenAdCreative.Video,
    promotedApp: AdPromotedApp?,
    val loader: AdAssetLoader,
    private val videoTracker: AdVideoTracker?,
) : BaseFullScreenAdCreativeController<FullscreenAdCreative.Video>(
    creative = creative, promotedApp = promotedApp
) {

    var videoFile: File? = null
        private set

    /**
     * Auto close applies once the ad was clicked, even when the creative config disables it.
     */
    private fun canAutoClose() = adAlreadyClicked || creative.config.autoCloseEnabled

    override suspend fun load() {
        loader.getOrDownloadAdFile(creative.url)
            .onSuccess { file ->
                videoFile = file
                // Assigned before SUCCESS so observers never see success with a null videoFile.
                creativeUiState.update { it.copy(loadState = LoadingState.SUCCESS) }
            }
            .onFailure { _ ->
                creativeUiState.update { it.copy(loadState = LoadingState.FAIL) }
            }
    }

    fun onMuteToggle(isMuted: Boolean) {
        videoTracker?.trackMuteState(isMuted)
    }

    fun onPlaybackStateChange(state: VideoState) {
        videoTracker?.trackPlaybackState(state)

        // Only the Finished state can close the ad, and that close is reported as user initiated.
        // Tracking runs first, even when no listener is set.
        if (state == VideoState.Finished && canAutoClose()) {
            creativeListener?.onCreativeClose(creative = creative, autoClose = true)
        }
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        videoTracker?.trackProgress(progress)
    }
}
