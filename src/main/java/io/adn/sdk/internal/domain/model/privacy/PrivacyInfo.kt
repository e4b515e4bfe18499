/*
 * Holds the user's consent and sale opt-out, and works out from them whether device data may go
 * out.
 */
package io.adn.sdk.internal.domain.model.privacy

/** The user's privacy choices; null where the publisher gave none. */
internal data class PrivacyInfo(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
) {
    /** Device fields go out unless consent was refused or the user opted out of sale. */
    fun canSendDeviceInfo(): Boolean = hasUserConsent != false && doNotSell != true

    /**
     * A null value prints as unset: consent=true with doNotSell=null gives consent=true,
     * doNotSell=unset, deviceInfo=true.
     */
    val summary: String
        get() = "consent=${hasUserConsent ?: "unset"}, doNotSell=${doNotSell ?: "unset"}, deviceInfo=${canSendDeviceInfo()}"
}
