/*
 * Contract for diagnostic events across an ad's lifecycle, from load success or failure through
 * show, click, transition, end card and close, each taking AdAnalyticInfo.
 */
package io.adn.sdk.internal.domain.analytics

import io.adn.sdk.internal.domain.model.analytics.AdAnalyticInfo

internal interface DiagnosticTracker {
    fun trackAdLoadError(info: AdAnalyticInfo)
    fun trackAdLoaded(info: AdAnalyticInfo)
    fun trackAdShowError(info: AdAnalyticInfo)
    fun trackAdClick(info: AdAnalyticInfo)
    fun trackAdShown(info: AdAnalyticInfo)
    fun trackAdClose(info: AdAnalyticInfo)

    fun trackAdTransition(info: AdAnalyticInfo)

    fun trackEndCardShown(info: AdAnalyticInfo)
}
