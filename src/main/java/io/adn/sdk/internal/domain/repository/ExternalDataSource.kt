/*
 * Holds settings the publisher sets on the SDK: mediation, test mode, privacy, muting, publisher
 * signals and SDK parameters.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.config.SdkParameterKey
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.publisher.AdnMediationType

/** Settings supplied from outside the SDK (the publisher's calls on AdnSdk). */
internal interface ExternalDataSource {
    var mediationType: AdnMediationType
    var isTestMode: Boolean
    var privacyInfo: PrivacyInfo
    var publisherSignalsJson: String?
    var isAdsMuted: Boolean

    /**
     * The type of defaultValue fixes T, so a caller reads a parameter as the type it passes in.
     */
    fun <T> getSdkParameter(key: SdkParameterKey, defaultValue: T): T

    fun logExternalData(): String?

    fun publisherSignalsMap(): Map<String, Any>?

    fun setPublisherSignals(signals: Map<String, Any>)

    /**
     * Takes a raw string key rather than SdkParameterKey, so keys outside that enum can be stored
     * too.
     */
    fun setSdkParameter(key: String, value: Any)
}
