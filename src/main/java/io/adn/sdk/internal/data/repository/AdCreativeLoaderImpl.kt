/*
 * Loads the local resource behind a fullscreen ad creative, choosing the loader by the creative's
 * variant. HTML creatives go through the MRAID loader's getOrLoadWebAsset, while images and videos
 * go through the file loader's getOrDownloadAdFile. Each private loader stores the result on the
 * creative, or null on failure, and returns the Result unchanged. loadCreative runs this choice
 * through runWithReport with the diagnostic reporter, and removeCreativeResource releases only the
 * HTML resources.
 */
package io.adn.sdk.internal.data.repository

import android.app.Activity
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.interfaces.runWithReport
import io.adn.sdk.internal.domain.model.ad.CreativeResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdCreativeLoader
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.MraidLoader

internal class AdCreativeLoaderImpl(
    private val mraidLoader: MraidLoader,
    private val fileLoader: AdFileLoader,
    private val diagnosticReporter: DiagnosticReporter,
    ) : AdCreativeLoader {

        private suspend fun loadHtmlCreative(
            activity: Activity,
            creative: FullscreenAdCreative.Html,
        ): Result<CreativeResource.Html> {
            val mraidResult = mraidLoader
                .getOrLoadWebAsset(
                    activity = activity,
                    id = creative.resourceId,
                    content = creative.content,
                ).map { mraidController ->
                    CreativeResource.Html(mraidController)
                }
            // On failure getOrNull yields null, so any earlier resource stored on the creative is
            // overwritten; removeCreativeResource later reads this field to find the controller to
            // destroy.
            creative.localHtmlResource = mraidResult.getOrNull()
            return mraidResult
        }

        private suspend fun loadImageCreative(
            creative: FullscreenAdCreative.Image,
        ): Result<CreativeResource.MediaFile> {
            val fileResult = fileLoader
                .getOrDownloadAdFile(creative.url)
                .map { file ->
                    CreativeResource.MediaFile(file)
                }
            // A failed download leaves localMediaResource null, the same as in the HTML case.
            creative.localMediaResource = fileResult.getOrNull()
            return fileResult
        }

        private suspend fun loadVideoCreative(
            creative: FullscreenAdCreative.Video,
        ): Result<CreativeResource.MediaFile> {
            val fileResult = fileLoader
                .getOrDownloadAdFile(creative.url)
                .map { file ->
                    CreativeResource.MediaFile(file)
                }
            creative.localMediaResource = fileResult.getOrNull()
            return fileResult
        }

        override suspend fun loadCreative(
            activity: Activity,
            creative: FullscreenAdCreative,
        ): Result<CreativeResource> {
            return DiagnosticEventBuilder.FullscreenSceneLoading(creative).runWithReport(
                diagnosticReporter
            ) {
                // This when compiles without an else only because the three branches cover every
                // FullscreenAdCreative subtype, so a new subtype needs its own branch here.
                return@runWithReport when (creative) {
                    is FullscreenAdCreative.Html -> {
                        loadHtmlCreative(activity, creative)
                    }

                    is FullscreenAdCreative.Video -> {
                        loadVideoCreative(creative)
                    }

                    is FullscreenAdCreative.Image -> {
                        loadImageCreative(creative)
                    }
                }
            }
        }

        override fun removeCreativeResource(creative: FullscreenAdCreative) {
            when (creative) {
                is FullscreenAdCreative.Html -> {
                    // The web asset is removed by id first, then the controller saved during
                    // loading is destroyed; if loading failed or never ran, the saved resource is
                    // null and nothing is destroyed.
                    mraidLoader.removeWebAsset(creative.resourceId)
                    creative.localHtmlResource?.mraidController?.destroy()
                }

                is FullscreenAdCreative.Video -> {}
                is FullscreenAdCreative.Image -> {}
            }
        }

}
