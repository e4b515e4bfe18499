/*
 * Receives the outcome of one ad request: the loaded ad data, or the failure.
 */
package io.adn.sdk.internal.domain.interfaces

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdData

internal interface AdRequestCallback {
    fun onAdLoaded(data: AdData)
    fun onAdLoadFailed(exception: AdException)
}
