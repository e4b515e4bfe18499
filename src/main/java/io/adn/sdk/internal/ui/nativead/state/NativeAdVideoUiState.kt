/*
 * Holds the render state for one native-ad video: its source, playback intent, visibility and
 * resume position.
 */
package io.adn.sdk.internal.ui.nativead.state

internal data class NativeAdVideoUiState(
    val uuid: String,
    val filePath: String?,
    val videoUrl: String? = null,
    val shouldPlay: Boolean,
    val isMuted: Boolean,
    val isPlaying: Boolean = false,
    val isVisible: Boolean = false,
    var playbackPosition: Long = 0
)
