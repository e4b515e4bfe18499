/*
 * Holds those settings in plain fields and creates the token extras map lazily, merging new
 * entries into it.
 */
package io.adn.sdk.internal.data.source.api.local

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.publisher.AdnMediationType

internal class ExternalDataApiImpl : ExternalDataApi {
    override var isAdsMuted: Boolean = false
    override var isTestMode: Boolean = false
    override var tokenJsonExtraParams: String? = null
    /**
     * Stays null until addTokenExtraParams first runs; later calls overwrite duplicate keys, so
     * adding {a=1} and then {a=2} leaves {a=2}.
     */
    private var tokenMapExtraParams: MutableMap<String, Any>? = null
    override var privacyInfo: PrivacyInfo = PrivacyInfo()
    override var mediationType: AdnMediationType = AdnMediationType.NONE

    override fun addTokenExtraParams(extraParams: Map<String, Any>) {
        runCatching {
            var mapParams = tokenMapExtraParams
            if (mapParams == null) {
                mapParams = mutableMapOf()
                tokenMapExtraParams = mapParams
            }
            mapParams.putAll(extraParams)
        }
    }

    /**
     * Returns the stored mutable map itself, not a copy.
     */
    override fun tokenMapExtraParams(): Map<String, Any>? {
        return tokenMapExtraParams
    }
}
