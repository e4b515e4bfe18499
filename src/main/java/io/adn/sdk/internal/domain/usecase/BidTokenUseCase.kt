/*
 * Makes a bid token for a placement and hands it to the publisher's callback. token fills one
 * signals builder from several mappers, adds counters and metadata, builds it against a request
 * object, and encodes the resulting JSON text. The instance holds two counters, one over all
 * placements and one per placement, which persist between calls.
 */
package io.adn.sdk.internal.domain.usecase

import android.util.Base64
import io.adn.sdk.internal.AttributionMapper
import io.adn.sdk.internal.ContextHolder
import io.adn.sdk.internal.DeviceSignalsProvider
import io.adn.sdk.internal.PrivacySettingsMapper
import io.adn.sdk.internal.PublisherSignalsMapper
import io.adn.sdk.internal.SdkModule
import io.adn.sdk.internal.SignalAggregator
import io.adn.sdk.internal.TrackerSignalsMapper
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnSdk
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Builds a bid token: the placement, app, mediation, privacy, device (when allowed), advertising
 * and publisher signals as JSON, Base64 on one line.
 */
internal class BidTokenUseCase(private val module: SdkModule) {
    /**
     * Counts every token this instance makes; the first token gets 1.
     */
    private val tokenIndex = AtomicInteger(0)
    /**
     * One counter per placement, created on first use. getOrPut on a ConcurrentHashMap keeps a
     * single counter even under a race, so tokens for A, A and then B get token_index 1, 2, 1 and
     * global_token_index 1, 2, 3.
     */
    private val placementIndex = ConcurrentHashMap<AdnAdPlacement, AtomicInteger>()

    /**
     * Calls onComplete once, after token finishes; if token throws, the exception reaches the
     * caller and the callback is never called.
     */
    suspend operator fun invoke(placement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        callback.onComplete(token(placement))
    }

    suspend fun token(placement: AdnAdPlacement): String {
        val components = module.components
        // The request gets its placement before any mapper runs, so the mappers that take the
        // request see it.
        val request = module.requestFactory.create().apply { this.placement = placement }
        val builder = module.signalsBuilderFactory.create()
        PrivacySettingsMapper(components.privacySettingsSource).map(builder)
        SignalAggregator(components.appInfoSource, components.mediationSettingsSource, components.consentSource).map(builder)
        TrackerSignalsMapper(components.trackerSource).map(builder)
        AttributionMapper(components.trackerSource, components.attributionConfigSource, request).map()
        // Device signals are added only when the privacy settings allow: hasUserConsent=false or
        // doNotSell=true skips them.
        if (components.consentSource.privacyInfo.canSendDeviceInfo()) {
            DeviceSignalsProvider(ContextHolder(module.contextProvider.context), components.deviceConfigSource, request).provide()
        }
        // Publisher signals go in before the token's own fields, which therefore win on a clash.
        PublisherSignalsMapper(components.publisherSignalsSource).map(builder)
        // Each call advances both counters, so a repeated request for the same placement always
        // gets new indexes.
        builder
            .put("placement", placement.value)
            .put("global_token_index", tokenIndex.incrementAndGet())
            .put("token_index", placementIndex.getOrPut(placement) { AtomicInteger(0) }.incrementAndGet())
            .put("utc_date", utcNow())
            .put("sdk_version", AdnSdk.getVersion())
        // String.toByteArray uses UTF-8, and NO_WRAP keeps the Base64 output on one line.
        return Base64.encodeToString(builder.build(request).toString().toByteArray(), Base64.NO_WRAP)
    }
}
