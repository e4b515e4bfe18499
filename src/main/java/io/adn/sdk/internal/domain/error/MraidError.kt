/*
 * MRAID and WebView failures, each carrying a numeric code, while all map externally to
 * INTERNAL_ERROR.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

enum class MraidError(val code: Int) : AdError {

    MraidWebviewError(100),

    MraidWrapperError(401),

    WebViewAttachmentError(402);

    override fun toExternalError(): AdnAdError = AdnAdError.INTERNAL_ERROR
}
