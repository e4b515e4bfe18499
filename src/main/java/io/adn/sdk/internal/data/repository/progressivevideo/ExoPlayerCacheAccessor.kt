/*
 * Returns the ExoPlayer Cache from ExoPlayerCacheHolder for the given directory and size limit,
 * creating the directory first.
 */
package io.adn.sdk.internal.data.repository.progressivevideo

import com.google.android.exoplayer2.upstream.cache.Cache

import io.adn.sdk.internal.ui.common.design.view.ExoPlayerCacheHolder

import java.io.File

internal class ExoPlayerCacheAccessor(
    private val cacheDir: File,
    private val maxCacheSizeBytes: Long
) {

    fun getOrCreateCache(): Cache {
        cacheDir.mkdirs()
        return ExoPlayerCacheHolder.getOrCreate(cacheDir, maxCacheSizeBytes)
    }
}
