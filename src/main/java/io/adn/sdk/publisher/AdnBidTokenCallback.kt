/*
 * Receives a bid token through a single-method interface, so a lambda can be passed.
 */
package io.adn.sdk.publisher

fun interface AdnBidTokenCallback {
    fun onComplete(token: String)
}
