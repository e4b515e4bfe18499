package io.adn.sdk.internal.ui.nativead.model

import java.io.File

/**
 * UI state for a native ad.
 *
 * @property videoFile Video asset file.
 * @property imageFile Image asset file.
 * @property isVisibilityThresholdMet Whether minimum visibility thresholds have been met.
 * @property shouldPlay Whether video playback should start.
 * @property isMuted Whether video plays muted.
 * @property lastPosition Playback position.
 * @property isInPreview Whether the ad is in preview mode.
 */
data class NativeAdUiState(
    val videoFile: File?,
    val imageFile: File?,
    val isVisibilityThresholdMet: Boolean = false,
    var shouldPlay: Boolean = true,
    var isMuted: Boolean = true,
    var lastPosition: Long = 0L,
    var isInPreview: Boolean = false
)
