/*
 * Caches VAST media files on device storage, naming each file by an MD5 of its URL. getMediaFile
 * runs the lookup on the IO dispatcher under a 60-second timeout. A cached file is returned at
 * once; otherwise the body is streamed into a temporary file that is then renamed into place.
 * Construction starts a background cleanup that deletes the whole cache directory once its total
 * size reaches the limit.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.content.Context
import android.os.Environment
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.copyTo
import io.voodoo.adn.xenoss.internal.utils.toMD5
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class VastMediaRepositoryImpl(
    private val appContext: Context,
    private val httpClient: HttpClient,
) : VastMediaRepository {

    private val cleanupScope = CoroutineScope(Dispatchers.IO)
    private var cleanupJob: Job? = null

    init {
        tryCleanup()
    }

    /**
     * The timeout covers both the cache check and the download; on expiry the work is cancelled
     * and an Error is returned instead of an exception.
     */
    override suspend fun getMediaFile(mediaUrl: String): Result = withContext(Dispatchers.IO + Job()) {
        withTimeoutOrNull(TIMEOUT) {
            getOrLoadMediaFile(mediaUrl)
        } ?: Result.Error("Media file load timeout")
    }

    private suspend fun getOrLoadMediaFile(mediaUrl: String): Result {

        if (mediaUrl.isEmpty()) {
            return Result.Error("Empty Media url")
        }

        val cacheDir = getCacheDir() ?: return Result.Error("Media cache not found")

        // The same URL always gives the same file name, so repeated requests find the cached file.
        val fileName = mediaUrl.toMD5()

        val file = File(cacheDir, fileName)

        if (file.exists()) {
            return Result.MediaFile(file)
        }

        // Download into a temporary file first and move it into place only once complete
        val tempFile = File(cacheDir, fileName.withTempSuffix())

        // Leftover data from an earlier failed download is removed so the copy starts from an
        // empty file.
        if (tempFile.exists()) {
            tempFile.delete()
        }

        try {
            httpClient.get {
                url(mediaUrl)
            }.apply {
                if (status.isSuccess()) {
                    // Written to the end before the rename, so the returned file is never half written.
                    tempFile.outputStream().use { bodyAsChannel().copyTo(it) }
                    if (!tempFile.renameTo(file)) throw Exception("Media file not moved into the cache")
                    return Result.MediaFile(file)
                } else {
                    throw Exception("Media file Http Error : ${status.value}")
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.toString())
            return Result.Error(ex.toString())
        } finally {
            // This also runs after success, but by then the rename has moved the temp file away,
            // so it only removes partial data after a failure.
            tempFile.delete()
        }
    }

    private fun getCacheDir(): File? {
        return try {
            val cacheRoot =
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    appContext.externalCacheDir
                } else {
                    appContext.cacheDir
                }

            if (cacheRoot != null) {
                File(cacheRoot, CACHE_DIR).apply {
                    // The mkdir result is ignored; exists() decides, so an already existing
                    // directory also passes, and a failed creation yields null.
                    mkdir()
                    if (exists()) return this
                }
            }

            null

        } catch (ex: Exception) {
            Log.e(TAG, ex.toString())
            null
        }
    }

    override fun tryCleanup() {

        // Skips the call while an earlier cleanup is still running, so cleanups never overlap.
        if (cleanupJob?.isActive == true) {
            return
        }

        // Wipe the whole cache once it reaches the size limit
        cleanupJob = cleanupScope.launch {
            try {

                val cacheDir = getCacheDir() ?: return@launch
                val cacheSize = cacheDir.walkTopDown().map { it.length() }.sum()

                // For example, 99 MiB keeps everything, while 100 MiB deletes the directory; the
                // next getCacheDir call recreates it.
                if (cacheSize < MAX_CACHE_SIZE_BYTES) {
                    return@launch
                }

                cacheDir.deleteRecursively()

            } catch (ex: Exception) {
                Log.e(TAG, ex.toString())
            }
        }
    }

    companion object {
        private const val TAG = "VastMediaRepository"
        private const val TEMP = "TEMP"
        /**
         * The temp file sits beside the final file, so the later rename stays within one
         * directory.
         */
        private fun String.withTempSuffix(): String {
            return this + TEMP
        }
        private val TIMEOUT = 60.seconds
        private const val CACHE_DIR = "xenoss.adn.cache"
        private const val MAX_CACHE_SIZE_BYTES = 100 * 1024 * 1024
    }
}
