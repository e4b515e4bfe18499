/*
 * Parses VAST XML text into a VastDto, or returns null.
 */
package io.adn.sdk.internal.data.source.loader.vast

import io.adn.sdk.internal.data.source.dto.VastDto

internal interface VastParser {

    suspend operator fun invoke(vastXml: String): VastDto?
}
