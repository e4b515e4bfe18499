/*
 * Lists the error kinds passed to the publisher's load and show failure callbacks.
 */
package io.adn.sdk.publisher

/** Errors reported to the publisher. */
enum class AdnAdError {
    INTERNAL_ERROR,
    SDK_NOT_INITIALIZED,
    SDK_INIT_FAILURE,
    TIMEOUT,
    BAD_REQUEST,
}
