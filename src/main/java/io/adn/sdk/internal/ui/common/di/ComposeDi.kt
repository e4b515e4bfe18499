/*
 * Supplies composables with a streaming video player factory through a composition local.
 */
package io.adn.sdk.internal.ui.common.di

import androidx.compose.runtime.compositionLocalOf
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory

internal val LocalStreamingVideoPlayerFactory = compositionLocalOf<StreamingVideoPlayerFactory> {
    // Reads without a provider throw IllegalStateException.
    error("StreamingVideoPlayerFactory not provided. Make sure it's provided via CompositionLocalProvider.")
}
