package io.voodoo.adn.sdk.internal.core.shared.utils

import io.voodoo.adn.sdk.internal.core.shared.model.CreativesType

/**
 * Resolves the [CreativesType] of a creative based on its content and (optionally)
 * its declared `crtype`.
 *
 * Resolution order:
 *  1. `crtype` contains "VAST" → [CreativesType.VAST]
 *  2. `adm` contains `<VAST`  → [CreativesType.VAST]
 *  3. `crtype` contains "MRAID" or `adm` contains "mraid.js" → [CreativesType.MRAID]
 *  4. fallback → [CreativesType.STATIC]
 */
internal object CreativeTypeResolver {

    fun resolve(adm: String, crtype: String? = null): CreativesType = when {
        // Case-insensitive substring match, so "vast4" counts; a null crtype leaves adm to decide.
        crtype?.contains("VAST", ignoreCase = true) == true -> CreativesType.VAST
        adm.contains("<VAST", ignoreCase = true) -> CreativesType.VAST
        // Runs after both VAST checks, so VAST markup loading mraid.js stays VAST.
        crtype?.contains("MRAID", ignoreCase = true) == true ||
            adm.contains("mraid.js", ignoreCase = true) -> CreativesType.MRAID
        else -> CreativesType.STATIC
    }
}
