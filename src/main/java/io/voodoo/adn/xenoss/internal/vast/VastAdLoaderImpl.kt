/*
 * Turns ad markup into a playable Ad. Each parsed document is kept in a chain, and each
 * VASTAdTagURI is fetched to get the next one. The last document then supplies the media file,
 * click-through, icon and companion. Tracking lists are merged from the whole chain. Every failure
 * goes through fail.
 */
package io.voodoo.adn.xenoss.internal.vast

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.voodoo.adn.sdk.internal.core.shared.kit.ConnectionStatusService
import io.voodoo.adn.sdk.internal.core.shared.kit.ScreenService
import io.voodoo.adn.sdk.internal.core.shared.model.Result as LoadResult
import io.voodoo.adn.xenoss.internal.vast.model.Vast
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.Companion
import io.voodoo.adn.xenoss.internal.vast.render.Icon
import io.voodoo.adn.xenoss.internal.vast.render.Linear
import io.voodoo.adn.xenoss.internal.vast.render.LinearTracking
import kotlin.math.abs

/**
 * With the size check in invoke, at most five wrapper links are followed; a sixth document still
 * loads, but if it too is a wrapper the load fails.
 */
private const val MAX_WRAPPERS = 5

/**
 * Parses the VAST, follows wrappers (their tracking is kept), picks the video that fits the
 * screen width best and downloads it. Wrappers are fetched once a network is up. On failure the error URLs of the chain are called.
 */
internal class VastAdLoaderImpl(
    private val vastParser: VastParser,
    private val repository: VastMediaRepository,
    private val vastTracker: VastTracker,
    private val connectionStatus: ConnectionStatusService,
    private val httpClient: HttpClient,
    private val screen: ScreenService,
) : VastAdLoader {

    override suspend fun invoke(adm: String): LoadResult<Ad, String> {
        val chain = mutableListOf<Vast>()
        var xml = adm
        while (true) {
            val vast = when (val parsed = vastParser(xml)) {
                is LoadResult.Success -> parsed.value
                is LoadResult.Failure -> return fail(chain, parsed.value)
            }
            chain += vast
            val next = vast.adTagUri ?: break
            if (chain.size > MAX_WRAPPERS) return fail(chain, "Too many VAST wrappers")
            connectionStatus.awaitConnection()
            xml = try {
                val response = httpClient.get(next)
                // A non-2xx status fails with its code, e.g. a 404 gives "Wrapper Http Error :
                // 404".
                if (!response.status.isSuccess()) return fail(chain, "Wrapper Http Error : ${response.status.value}")
                response.bodyAsText()
            } catch (e: Exception) {
                return fail(chain, e.toString())
            }
        }
        val linear = chain.last().linear ?: return fail(chain, "VAST has no linear creative")
        val width = screen().widthPx
        // Keeps files with no type or a video/ type and picks the width closest to the screen.
        // E.g. on a 1080 px screen, widths 720 and 1280 differ by 360 and 200, so 1280 wins. Ties
        // keep the earlier file.
        val mediaFile = linear.mediaFiles
            .filter { it.type.isNullOrEmpty() || it.type.startsWith("video/") }
            .minByOrNull { abs(it.width - width) } ?: return fail(chain, "VAST has no media file")
        // The download must succeed before the Ad is built, so a returned Ad always has a local
        // file.
        val file = when (val media = repository.getMediaFile(mediaFile.url)) {
            is Result.MediaFile -> media.file
            is Result.Error -> return fail(chain, media.error)
        }
        val linears = chain.mapNotNull { it.linear }
        // Companions of wrappers are ignored; only the final document's first companion with a
        // parsed resource is used.
        val companion = chain.last().companions.firstOrNull { it.resource != null }
        return LoadResult.Success(
            Ad(
                linear = Linear(
                    localMediaResource = file,
                    networkMediaResource = mediaFile.url,
                    clickThroughUrl = linear.clickThrough,
                    tracking = LinearTracking(
                        events = linears.flatMap { it.trackingEvents.entries }
                            .groupBy({ it.key }, { it.value }).mapValues { it.value.flatten() },
                        clickTracking = linears.flatMap { it.clickTracking },
                    ),
                    icon = linear.icon?.let { Icon(it.clickThrough, it.clickTracking, it.viewTracking) },
                ),
                companion = companion?.let {
                    // The !! holds because the companion was chosen for having a non-null
                    // resource.
                    Companion(it.resource!!, it.clickThrough, it.clickTracking, it.creativeViewTracking)
                },
                impressionTracking = chain.flatMap { it.impressions },
                errorTracking = chain.flatMap { it.errors },
            )
        )
    }

    private fun fail(chain: List<Vast>, error: String): LoadResult<Ad, String> {
        // If the very first parse fails, the chain is empty and no error URL is called.
        vastTracker.track(chain.flatMap { it.errors })
        return LoadResult.Failure(error)
    }
}
