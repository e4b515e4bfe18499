/*
 * Names the stages of SDK initialization, from not started to success or failure.
 */
package io.adn.sdk.publisher

enum class AdnInitializationStatus {
    NotInitialized,
    Initializing,
    Success,
    Failure,
}
