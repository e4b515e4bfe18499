/*
 * A single-method interface, so a Kotlin lambda can be passed for it.
 */
package io.adn.sdk.publisher

/** Called once [AdnSdk.initialize] has a result. */
fun interface AdnInitializationCallback {
    fun onCompletion(status: AdnInitializationStatus)
}
