/*
 * Maps asset URLs to files in a private app directory, each named by the URL's toMD5 result, and
 * hands out TEMP-prefixed timestamp files in the same directory. Cleanup runs on an IO coroutine:
 * it deletes temp and week-old files, then deletes every file when free space is low. Failures are
 * logged, not thrown.
 */
package io.adn.sdk.internal.data.source.loader.asset

import android.content.Context
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.common.utils.toMD5
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AdAssetCacheImpl(
    private val context: Context
) : AdAssetCache {

    companion object {
        private const val CACHE_DIR = "adn_assets"

        private const val MIN_CACHE_SIZE_BYTES = 10 * 1024 * 1024 // 10MB
        /**
         * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in an Int.
         */
        private const val ASSET_DEFAULT_TTL = 1000 * 60 * 60 * 24 * 7 // 7 Days
        private const val TEMP = "TEMP"

        private const val TAG = "FileCache"
    }

    private val cleanupScope = CoroutineScope(Dispatchers.IO)
    private var cleanupJob: Job? = null

    private val File.isTempAsset get() = name.startsWith(TEMP)

    private fun File.deleteFiles(predicate: (file: File) -> Boolean) =
        listFiles { file -> predicate(file) }?.forEach { file ->
            file.delete()
        }

    private val File.isExpiredAsset
        get() = lastModified().let { modified ->
            0 < modified && modified < System.currentTimeMillis() - ASSET_DEFAULT_TTL
        }

    private val cacheDir get() = context.getDir(CACHE_DIR, Context.MODE_PRIVATE)

    private fun invokeCleanup() {
        try {
            val cacheDir = cacheDir ?: return

            // Delete all temp or expired files
            cacheDir.deleteFiles { file -> file.isTempAsset || file.isExpiredAsset }

            // Delete all files if app is in low storage
            val freeSpace = cacheDir.freeSpace
            // A freeSpace of 0 is not treated as low; with 5 MB free, every regular file is
            // deleted.
            val isLowStorage = 0 < freeSpace && freeSpace < MIN_CACHE_SIZE_BYTES
            if (isLowStorage) {
                cacheDir.deleteFiles { file -> file.isFile }
            }
        } catch (t: Throwable) {
            Logger.e(TAG, t)
        }
    }

    override fun cleanup() {
        try {
            // Returns early while an earlier cleanup is still running, so repeated calls don't
            // stack jobs.
            if (cleanupJob?.isActive == true) return

            cleanupJob = cleanupScope.launch {
                invokeCleanup()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Get asset file from URL.
     */
    override fun fileFromUrl(url: String) = try {
        File(cacheDir, url.toMD5())
    } catch (t: Throwable) {
        Logger.e(TAG, t)
        null
    }

    /**
     * Create a temporary file.
     */
    override fun createTempFile() = try {
        // The TEMP prefix is what lets the next cleanup delete these files.
        File(cacheDir, "$TEMP${System.currentTimeMillis()}")
    } catch (t: Throwable) {
        Logger.e(TAG, t)
        null
    }
}
