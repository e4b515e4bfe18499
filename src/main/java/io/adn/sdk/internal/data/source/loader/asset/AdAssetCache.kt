package io.adn.sdk.internal.data.source.loader.asset

import java.io.File

/**
 * Ad asset cache interface.
 */
internal interface AdAssetCache {

    /**
     * Get asset file from URL.
     */
    fun fileFromUrl(url: String): File?

    /**
     * Create a temporary file.
     */
    fun createTempFile(): File?

    /**
     * Run cleanup operation on cache directory.
     */
    fun cleanup()
}
