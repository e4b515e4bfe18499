/*
 * Holds the settings a publisher gives the SDK (mediation type, test mode, privacy flags, extra
 * signals and typed SDK parameters) and turns them into one JSON string for logging. SDK
 * parameters start from built-in defaults and change only through setSdkParameter, when the key
 * string matches a known key and the value has the expected type. Publisher signals build up
 * across calls to setPublisherSignals and are written into the log output last.
 */
package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.domain.model.config.SdkParameterKey
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.adn.sdk.publisher.AdnMediationType
import org.json.JSONObject

internal class ExternalDataSourceImpl : ExternalDataSource {
    private var publisherSignalsMap: MutableMap<String, Any>? = null
    override var mediationType: AdnMediationType = AdnMediationType.NONE
    override var isTestMode: Boolean = false
    override var privacyInfo: PrivacyInfo = PrivacyInfo()
    override var publisherSignalsJson: String? = null
    private val sdkParameters: MutableMap<SdkParameterKey, Any> =
        linkedMapOf(
            SdkParameterKey.DIAGNOSTIC_SAMPLING_PERCENTAGE to 5,
            SdkParameterKey.ENABLE_SELF_ATTRIBUTION_TRACKING to false,
        )
    override var isAdsMuted: Boolean = false

    override fun <T> getSdkParameter(
        key: SdkParameterKey,
        defaultValue: T,
    ): T = sdkParameters[key] as? T ?: defaultValue

    /**
     * Any exception while the object is being filled makes the whole result null rather than a
     * partial string.
     */
    override fun logExternalData(): String? =
        runCatching {
            JSONObject().apply {
                put("sdk_version", "4.25.1")
                put("mediation_type", mediationType.value)
                put("test_ads_enabled", isTestMode)
                put("consent_given", privacyInfo.hasUserConsent)
                put("do_not_sell", privacyInfo.doNotSell)

                // When publisherSignalsJson is null, JSONObject drops the key instead of writing a
                // null value.
                put("extra_parameters", publisherSignalsJson)

                sdkParameters.forEach { (key, value) ->
                    put(key.key, value)
                }
                // These are written last, so a signal with the same name as an earlier key
                // overwrites that key's value.
                publisherSignalsMap?.forEach { (key, value) ->
                    put(key, value)
                }
            }.toString()
        }.getOrNull()

    override fun publisherSignalsMap(): Map<String, Any>? = publisherSignalsMap

    /**
     * Merges into the existing map, so a repeated key takes the newest value and no key is ever
     * removed.
     */
    override fun setPublisherSignals(signals: Map<String, Any>) {
        (publisherSignalsMap ?: mutableMapOf()).apply {
            putAll(signals)
            publisherSignalsMap = this
        }
    }

    override fun setSdkParameter(
        key: String,
        value: Any,
    ) {
        // A key string that matches no SdkParameterKey is ignored without error.
        val sdkParameterKey =
            SdkParameterKey.entries.find {
                it.key == key
            } ?: return

        when (sdkParameterKey) {
            // A value of the wrong type, such as the string "5" for the sampling percentage, is
            // dropped and the previous value is kept.
            SdkParameterKey.DIAGNOSTIC_SAMPLING_PERCENTAGE -> (value as? Int)?.let {
                sdkParameters[sdkParameterKey] = it
            }

            SdkParameterKey.ENABLE_SELF_ATTRIBUTION_TRACKING -> (value as? Boolean)?.let {
                sdkParameters[sdkParameterKey] = it
            }
        }
    }
}
