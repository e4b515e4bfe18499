/*
 * Wraps a FullscreenAdError in an AdException and overrides error so that readers get the
 * fullscreen-specific type.
 */
package io.adn.sdk.internal.data.source.loader.fullscreen

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.FullscreenAdError

internal data class FullscreenAdException(override val error: FullscreenAdError) : AdException(error)
