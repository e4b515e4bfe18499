/*
 * Declares a callable parser turning VAST XML into a Vast model or an error message.
 */
package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.xenoss.internal.vast.model.Vast

internal interface VastParser {
    suspend operator fun invoke(vastXml: String): Result<Vast, String>
}
