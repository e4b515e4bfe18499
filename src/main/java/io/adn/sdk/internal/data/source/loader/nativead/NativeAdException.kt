/*
 * Wraps a NativeAdError in an AdException and overrides error so that handlers see the native-ad
 * enum type.
 */
package io.adn.sdk.internal.data.source.loader.nativead

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.NativeAdError

internal data class NativeAdException(
    override val error: NativeAdError,
) : AdException(error)
