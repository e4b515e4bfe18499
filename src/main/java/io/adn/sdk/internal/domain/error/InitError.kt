/*
 * SDK initialization errors, each mapped one-to-one to its public error: not initialized or init
 * failure.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

enum class InitError : AdError {

    SdkNotInit,

    SdkInitError;

    override fun toExternalError(): AdnAdError = when (this) {
        SdkNotInit -> AdnAdError.SDK_NOT_INITIALIZED
        SdkInitError -> AdnAdError.SDK_INIT_FAILURE
    }
}
