/*
 * VAST processing failures, each with a numeric code; VastAdTracker.trackError takes these values,
 * while toExternalError maps every entry to the single public INTERNAL_ERROR.
 */
package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

enum class VastError(val code: Int) : AdError {

    VastXmlLoadHttpError(100),

    VastXmlParsingError(101),

    VastWrapperError(300),

    VastWrapperLimitError(302),

    VastWrapperNoAdsError(303),

    VastNoCreativesError(400),

    VastLinearError(401),

    VastLinearNotSupportedMediaError(402),

    VastFileDownloadException(407),

    VastCompanionError(408);

    override fun toExternalError(): AdnAdError = AdnAdError.INTERNAL_ERROR
}
