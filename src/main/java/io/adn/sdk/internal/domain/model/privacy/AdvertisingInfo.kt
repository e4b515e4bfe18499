/*
 * Advertising and app-set identifiers, with every field nullable.
 */
package io.adn.sdk.internal.domain.model.privacy

internal data class AdvertisingInfo(
    val advertisingId: String?,
    val appSetId: String?,
    val appSetIdScope: Int?,
    val limitAdTrackingEnabled: Boolean?,
)
