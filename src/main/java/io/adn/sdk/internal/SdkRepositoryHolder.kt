/*
 * Exposes the publisher's settings and signals as repositories made when the holder object is
 * first touched, each over externalData(); SdkComponents reads them when built.
 */
package io.adn.sdk.internal

import io.adn.sdk.internal.data.source.api.local.externalData
import io.adn.sdk.internal.domain.model.config.SdkParameterKey
import io.adn.sdk.internal.domain.repository.ExternalDataSource

/** The publisher's settings, kept in the external data the data layer reads. */
internal object SdkRepositoryHolder {
    val sdkConfigRepository = SdkConfigRepository(externalData())
    val publisherSignalRepository = PublisherSignalRepository(externalData())
}

internal class SdkConfigRepository(external: ExternalDataSource) {
    val sdkConfig = SdkSettings(external)
}

internal class SdkSettings(private val external: ExternalDataSource) {
    /**
     * These delegate to the external source's properties, so every read and write goes straight
     * through with no copy kept here.
     */
    var mediationType by external::mediationType
    var testMode by external::isTestMode
    var isAdsMuted by external::isAdsMuted
    val privacyInfo get() = external.privacyInfo
    val tcfState = TcfState(external)
}

internal class TcfState(private val external: ExternalDataSource) {
    var selfAttributionEnabled: Boolean
        get() = external.getSdkParameter(SdkParameterKey.ENABLE_SELF_ATTRIBUTION_TRACKING, false)
        set(value) = external.setSdkParameter(SdkParameterKey.ENABLE_SELF_ATTRIBUTION_TRACKING.key, value)
    /**
     * Kept in memory only, starting Enabled; it is not written to the external source.
     */
    var tcfMode: TcfMode = TcfMode.Enabled
}

internal enum class TcfMode(val value: Int) {
    Disabled(0),
    Enabled(1),
    ;

    companion object {
        val all = entries
    }
}

internal class PublisherSignalRepository(external: ExternalDataSource) {
    val publisherSignals = PublisherSignals(external)
    /**
     * Like signalsContext, held only in memory and null until assigned.
     */
    var cachedContextSignals: String? = null
}

internal class PublisherSignals(private val external: ExternalDataSource) {
    var json: String?
        get() = external.publisherSignalsJson
        set(value) {
            external.publisherSignalsJson = value
        }
    var signalsContext: String? = null
    /**
     * An absent map reads as an empty one, never null.
     */
    val signals: Map<String, Any> get() = external.publisherSignalsMap().orEmpty()

    fun setSignals(signals: Map<String, Any>) = external.setPublisherSignals(signals)
}
