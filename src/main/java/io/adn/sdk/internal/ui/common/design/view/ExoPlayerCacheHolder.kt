package io.adn.sdk.internal.ui.common.design.view

import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Provider object to manage a shared ExoPlayer cache instance for resource optimization across
 * all player instances.
 */
object ExoPlayerCacheHolder {
    /**
     * One cache is shared by all players, and the fields are read and written only under the
     * object lock.
     */
    private var cache: Cache? = null
    private var cacheDir: File? = null
    private var maxCacheSize: Long = 0

    /**
     * Gets or creates a shared cache instance
     * @param cacheDirectory Cache directory
     * @param maxCacheSizeBytes Maximum cache size in bytes
     * @return Cache instance
     */
    fun getOrCreate(cacheDirectory: File, maxCacheSizeBytes: Long): Cache {
        return synchronized(this) {
            // A different directory or size releases the current cache before a new one opens on
            // the new directory.
            if (cache == null || cacheDir != cacheDirectory || maxCacheSize != maxCacheSizeBytes) {
                // Release existing cache if parameters changed
                cache?.release()
                
                // Create new cache
                cacheDir = cacheDirectory
                maxCacheSize = maxCacheSizeBytes
                cacheDirectory.mkdirs()
                
                cache = SimpleCache(
                    cacheDirectory,
                    LeastRecentlyUsedCacheEvictor(maxCacheSizeBytes),
                )
            }
            // After the branch above, cache is never null. This check exists only because a var
            // cannot be smart-cast.
            cache ?: throw IllegalArgumentException("Cache should be initialized at this point")
        }
    }

    /**
     * Releases the cache.
     */
    fun release() {
        synchronized(this) {
            cache?.release()
            cache = null
            cacheDir = null
            maxCacheSize = 0
        }
    }
}
