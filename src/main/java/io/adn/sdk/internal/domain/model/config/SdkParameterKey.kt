/*
 * Lists SDK parameters, each with the string key it is looked up by, through KeyedEnum.
 */
package io.adn.sdk.internal.domain.model.config

import io.adn.sdk.internal.common.model.KeyedEnum

internal enum class SdkParameterKey(override val key: String) : KeyedEnum {
    DIAGNOSTIC_SAMPLING_PERCENTAGE("diagnostic_sampling_percentage"),
    ENABLE_SELF_ATTRIBUTION_TRACKING("enable_self_attribution_tracking"),
}
