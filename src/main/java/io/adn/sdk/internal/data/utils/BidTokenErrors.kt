/*
 * Turns an initialization error into the empty bid token, logging the error's name under BidToken.
 */
package io.adn.sdk.internal.data.utils

import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.domain.error.InitError

/** The token handed on when none can be built: empty, as AdnSdk.getBidToken documents; the cause is logged. */
internal fun InitError.bidTokenError(): String {
    Logger.e("BidToken", "No bid token: $name")
    return ""
}
