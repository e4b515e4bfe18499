/*
 * Buffers the opening of a progressive video into an ExoPlayer cache and then hands back a
 * streaming FileResource for the URL. loadVideo runs a short-lived player on the main dispatcher
 * that buffers around 3000 ms and then at 0 ms, and releases it when done. On success, a second
 * player is launched in the injected scope to keep preloading in the background. Both players take
 * their cache from cacheAccessor and their data sources from dataSourceFactoryBuilder. Background
 * failures are only logged.
 */
package io.adn.sdk.internal.data.repository.progressivevideo

import android.net.Uri
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.data.repository.streaming.DataSourceFactoryBuilder
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StreamingVideoLoader(
    private val exoPlayerFactory: ExoPlayerFactory,
    private val dataSourceFactoryBuilder: DataSourceFactoryBuilder,
    private val cacheAccessor: ExoPlayerCacheAccessor,
    private val bufferingChecker: VideoBufferingChecker,
    private val videoPreloader: VideoPreloader,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {

    // A failed first-chunk load still yields a streaming file; background preload only starts on success.
    suspend fun loadVideo(videoUrl: String): Result<FileResource> =
        runCatching {
            waitForFirstChunk(videoUrl)
            createLoadedFile(videoUrl)
        }.onSuccess {
            startBackgroundPreload(videoUrl)
        }.recover {
            // A cancelled caller is not given a result.
            if (it is CancellationException) throw it
            createLoadedFile(videoUrl)
        }

    private suspend fun waitForFirstChunk(videoUrl: String) {
        // The URI is validated inside this block, so a blank or unparsable URL throws here and is
        // turned into the fallback streaming file by loadVideo's recover.
        withContext(Dispatchers.Main) {
            val cache = cacheAccessor.getOrCreateCache()
            val uri = validateAndCreateUri(videoUrl)
            val dataSourceFactory = dataSourceFactoryBuilder.create(cache)
            val loadControl = exoPlayerFactory.createLoadControlForFirstChunk()
            createAndWaitForFirstChunk(uri, dataSourceFactory, loadControl, cache, videoUrl)
        }
    }

    private suspend fun createAndWaitForFirstChunk(
        uri: Uri,
        dataSourceFactory: DataSource.Factory,
        loadControl: LoadControl,
        cache: Cache,
        videoUrl: String
    ) {
        // The player buffers around 3000 ms before seeking back to 0, so both positions are
        // requested. The finally block releases it after a timeout, a failure or a cancellation as
        // well as after success.
        val player = exoPlayerFactory.createAndPrepare(uri, dataSourceFactory, loadControl)
        try {
            bufferingChecker.waitForInitialBuffering(player)
            player.seekTo(CENTRAL_POSITION_MS)
            // This wait and the one after it each receive FIRST_CHUNK_TIMEOUT_MS separately.
            bufferingChecker.waitForBufferingAtPosition(player, cache, videoUrl, CENTRAL_POSITION_MS, FIRST_CHUNK_TIMEOUT_MS)
            player.seekTo(INITIAL_POSITION)
            bufferingChecker.waitForBuffering(player, cache, videoUrl, FIRST_CHUNK_TIMEOUT_MS)
        } finally {
            player.release()
        }
    }

    private fun startBackgroundPreload(videoUrl: String) {
        // The job runs in the class's own scope and is not awaited, so loadVideo returns before
        // preloading ends, and cancelling loadVideo's caller does not stop it.
        scope.launch { preloadRemainingChunks(videoUrl) }
    }

    private suspend fun preloadRemainingChunks(videoUrl: String) {
        runCatching {
            val config = createPreloadConfiguration(cacheAccessor.getOrCreateCache(), videoUrl)
            executePreload(config)
        }.onFailure { Logger.e(TAG, it) }
    }

    private fun createPreloadConfiguration(cache: Cache, videoUrl: String): PreloadConfiguration =
        PreloadConfiguration(
            validateAndCreateUri(videoUrl),
            dataSourceFactoryBuilder.create(cache),
            exoPlayerFactory.createLoadControlForPreload()
        )

    private suspend fun executePreload(config: PreloadConfiguration) {
        preloadVideoChunks(config.uri, config.dataSourceFactory, config.loadControl)
    }

    private suspend fun preloadVideoChunks(uri: Uri, dataSourceFactory: DataSource.Factory, loadControl: LoadControl) {
        // If creating or preparing the player throws, the function returns without logging and
        // without a player to release.
        val player = runCatching {
            exoPlayerFactory.createAndPrepare(uri, dataSourceFactory, loadControl)
        }.getOrElse { return }

        // Any exception from buffering, seeking or the delay is caught here, so release below
        // still runs once the player exists. The 5000 ms delay keeps the player alive after
        // seeking finishes.
        runCatching {
            bufferingChecker.waitForInitialBuffering(player)
            videoPreloader.preloadWithProgressiveSeeking(player)
            delay(PLAYER_RELEASE_DELAY_MS)
        }

        player.release()
    }

    private fun createLoadedFile(videoUrl: String): FileResource.Streaming {
        // Only the URL and the Video type are recorded. Nothing is copied to a local file.
        return FileResource.Streaming(
            videoUrl,
            FileContentType.Video,
            false
        )
    }

    companion object {
        private const val CENTRAL_POSITION_MS = 3000L
        private const val INITIAL_POSITION = 0L
        private const val FIRST_CHUNK_TIMEOUT_MS = 30000L
        private const val PLAYER_RELEASE_DELAY_MS = 5000L
        private const val TAG = "StreamingVideoLoader"
    }
}

private const val CLASS_NAME = "StreamingVideoLoader"

/**
 * Validates and creates a URI from video URL string
 *
 * @param videoUrl The video URL string to validate
 * @return Parsed URI object
 * @throws IllegalArgumentException If URL is invalid
 */
internal fun validateAndCreateUri(videoUrl: String): Uri {
    val uri = Uri.parse(videoUrl)
    // A blank string such as "   " is rejected even when Uri.parse returns a non-empty Uri for it.
    if (uri == Uri.EMPTY || videoUrl.isBlank()) {
        throw IllegalArgumentException("Invalid video URL: $videoUrl")
    }
    return uri
}
