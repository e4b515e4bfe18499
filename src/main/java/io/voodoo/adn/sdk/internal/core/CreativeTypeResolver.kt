/*
 * Classifies ad markup as VAST, MRAID or static HTML.
 */
package io.voodoo.adn.sdk.internal.core

internal object CreativeTypeResolver {
    /**
     * Checks run in order, so VAST wins over MRAID. For example, a null crtype with adm containing
     * both "<VAST" and "mraid.js" resolves to VAST.
     */
    fun resolve(adm: String, crtype: String? = null): CreativeType = when {
        crtype?.contains("VAST", ignoreCase = true) == true -> CreativeType.VAST
        adm.contains("<VAST", ignoreCase = true) -> CreativeType.VAST
        crtype?.contains("MRAID", ignoreCase = true) == true ||
            adm.contains("mraid.js", ignoreCase = true) -> CreativeType.MRAID
        else -> CreativeType.STATIC
    }
}
