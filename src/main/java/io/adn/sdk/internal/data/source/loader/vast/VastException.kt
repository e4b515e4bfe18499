/*
 * Carries a VastError as an AdException together with optional error URLs; errorCode exposes that
 * error's code.
 */
package io.adn.sdk.internal.data.source.loader.vast

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.VastError

class VastException(
    override val error: VastError,
    val errorUrls: List<String>? = null,
) : AdException(error) {

    fun errorCode() = error.code
}
