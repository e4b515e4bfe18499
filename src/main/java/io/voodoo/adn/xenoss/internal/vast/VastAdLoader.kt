/*
 * Loads an Ad from the given string, returning it or an error message.
 */
package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.xenoss.internal.vast.render.Ad

internal interface VastAdLoader {
    suspend operator fun invoke(adm: String): io.voodoo.adn.sdk.internal.core.shared.model.Result<Ad, String>
}
