package io.adn.sdk.internal.data.source.loader.asset

import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.data.source.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.DownloadError
import io.ktor.utils.io.jvm.javaio.copyTo
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class AdAssetLoaderImpl(
    private val remote: RemoteDataSource,
    private val cache: AdAssetCache
) : AdAssetLoader {

    override suspend fun getAdFileContent(url: String) = try {
        Result.success(remote.loadAdContent(url))
    } catch (th: Throwable) {
        Result.failure(th)
    }

    override suspend fun getOrDownloadAdFile(url: String): Result<File> {
        // The fresh Job becomes this block's parent in place of the caller's, so cancelling the
        // caller is not passed into the download; only the timeout stops it.
        return withContext(Dispatchers.IO + Job()) {
            // The 60-second limit covers cache lookup, download and rename together; on expiry the
            // null result becomes AssetDownloadTimeout.
            withTimeoutOrNull(DOWNLOAD_TIMEOUT) {
                invokeGetOrDownloadFile(url)
            } ?: Result.failure(AdException(DownloadError.AssetDownloadTimeout))
        }
    }

    private suspend fun invokeGetOrDownloadFile(url: String): Result<File> {
        val cacheFile = cache.fileFromUrl(url) ?: return Result.failure(AdException(DownloadError.AssetCacheError))

        // An empty file at the cache path counts as absent and is downloaded again.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            return Result.success(cacheFile)
        }

        val tempFile = cache.createTempFile() ?: return Result.failure(AdException(DownloadError.AssetCacheError))

        // Download into a temp file first, then move it into the cache location.
        val result = try {
            val channel = remote.loadAdFile(url)

            // Written to the end before the rename, so the cached file is never caught half written.
            tempFile.outputStream().use { channel.copyTo(it) }

            // A failed move leaves no cached file, so it is a cache error, not a success.
            if (tempFile.renameTo(cacheFile)) Result.success(cacheFile) else Result.failure(AdException(DownloadError.AssetCacheError))
        } catch (th: Throwable) {
            Logger.e(TAG, th)

            Result.failure(AdException(DownloadError.AssetDownloadException, th.message))
        }

        // Runs after success and failure alike, so a partial download never stays in the temp
        // file.
        tempFile.delete()

        return result
    }

    companion object {
        private const val TAG = "AdAssetLoader"

        private val DOWNLOAD_TIMEOUT = 60.seconds
    }
}
