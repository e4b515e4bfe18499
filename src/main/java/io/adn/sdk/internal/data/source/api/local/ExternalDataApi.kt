/*
 * Mutable settings supplied from outside the SDK: mute, test mode, token extras, privacy and
 * mediation type.
 */
package io.adn.sdk.internal.data.source.api.local

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.publisher.AdnMediationType

internal interface ExternalDataApi {
    var isAdsMuted: Boolean
    var isTestMode: Boolean
    var tokenJsonExtraParams: String?
    fun addTokenExtraParams(extraParams: Map<String, Any>)
    /**
     * Null until extras are first added.
     */
    fun tokenMapExtraParams(): Map<String, Any>?
    var privacyInfo: PrivacyInfo
    var mediationType: AdnMediationType
}
