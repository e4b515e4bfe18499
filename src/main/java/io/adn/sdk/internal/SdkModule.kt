/*
 * Wires the SDK's object graph: SdkModule builds one shared HTTP client, the remote and local data
 * sources, loaders, repository and trackers, and SdkComponents turns them into bid fetching, ad
 * controllers and the measurement script setup. EventDispatcher posts tracking events without
 * waiting for them, and EventDispatcherHolder gives a lazily made one for use before
 * initialization. Native ads come from adModule's factory and fullscreen ads from
 * createFullscreenAd, each with a new RequestAdUseCase over the one shared repository.
 */
package io.adn.sdk.internal

import android.app.Activity
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.data.api.local.AdvertisingIdsApiImpl
import io.adn.sdk.internal.data.source.api.local.AppInfoApiImpl
import io.adn.sdk.internal.data.source.api.local.LocalDataSourceImpl
import io.adn.sdk.internal.data.source.api.local.SystemInfoApiImpl
import io.adn.sdk.internal.data.source.api.remote.RemoteDataSourceImpl
import io.adn.sdk.internal.data.source.api.remote.URL_TRACKER
import io.adn.sdk.internal.data.source.api.remote.hostUrl
import io.adn.sdk.internal.data.analytics.AdTrackerImpl
import io.adn.sdk.internal.data.analytics.AdVideoTrackerImpl
import io.adn.sdk.internal.data.analytics.DiagnosticReporterImpl
import io.adn.sdk.internal.data.analytics.DiagnosticTrackerImpl
import io.adn.sdk.internal.data.repository.AdRepositoryImpl
import io.adn.sdk.internal.data.service.NetworkStatusServiceImpl
import io.adn.sdk.internal.data.repository.streaming.StreamingVideoPlayerFactoryImpl
import io.adn.sdk.internal.data.source.loader.AdLoaderImpl
import io.adn.sdk.internal.data.source.loader.asset.AdAssetCacheImpl
import io.adn.sdk.internal.data.source.loader.asset.AdAssetLoaderImpl
import io.adn.sdk.internal.data.source.loader.fullscreen.FullscreenAdLoaderImpl
import io.adn.sdk.internal.data.source.loader.mraid.MraidLoaderImpl
import io.adn.sdk.internal.data.source.loader.nativead.NativeAdLoaderImpl
import io.adn.sdk.internal.data.source.loader.vast.VastLoaderImpl
import io.adn.sdk.internal.data.source.loader.vast.VastParserImpl
import io.adn.sdk.internal.data.service.AudioService
import io.adn.sdk.internal.domain.ad.FullscreenAd
import io.adn.sdk.internal.domain.ad.NativeAd
import io.adn.sdk.internal.domain.model.ad.AdData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.usecase.BidTokenUseCase
import io.adn.sdk.internal.domain.usecase.RequestAdUseCase
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdHtmlController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdImageController
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdVideoController
import io.adn.sdk.internal.ui.nativead.NativeAdController
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.voodoo.adn.sdk.internal.core.shared.kit.ExternalLinkHandler
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import io.ktor.serialization.kotlinx.json.json
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Uses the OkHttp engine, installs the timeout plugin, and decodes bodies with the given Json;
 * SdkModule passes ConfigProvider's lenient Json, while the default is the library's standard one.
 */
internal fun httpClient(json: Json = Json) =
    HttpClient(OkHttp) {
        install(HttpTimeout)
        install(ContentNegotiation) { json(json) }
    }

/** Posts JSON events to the collector. */
internal class EventDispatcher(private val httpClient: HttpClient) {
    /**
     * SupervisorJob keeps one failed post from cancelling the others on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Returns at once; each call posts on its own coroutine with no retry, so events may arrive in
     * any order.
     */
    fun send(json: String) {
        scope.launch {
            // Ktor does not throw on a non-2xx status by default, so only failures to send reach
            // the log.
            runCatching { httpClient.post(hostUrl(URL_TRACKER)) { setBody(TextContent(json, ContentType.Application.Json)) } }
                .onFailure { Logger.e("EventDispatcher", it) }
        }
    }
}

/** Sends events before the SDK is initialized. */
internal object EventDispatcherHolder {
    /**
     * Built on first use with its own client and default Json, apart from any module's client.
     */
    val fallbackSender by lazy { EventDispatcher(httpClient()) }
}

/** What the start-up work and the ads read from. */
internal class SdkComponents(private val module: SdkModule) {
    /**
     * Read when SdkComponents is built inside SdkModule's constructor, so local and requestFactory
     * must stay declared above components there; members declared below it, such as
     * bidTokenUseCase and assetLoader, are only read later from lambdas and methods.
     */
    private val local = module.local
    val privacySettingsSource = SdkRepositoryHolder.sdkConfigRepository.sdkConfig
    val publisherSignalsSource = SdkRepositoryHolder.publisherSignalRepository
    val deviceConfigSource = local.systemInfo
    val trackerSource = local.advertisingIds
    /**
     * These aliases share objects: the three config sources are the same SdkSettings, and consent
     * and privacy info are the same external data.
     */
    val attributionConfigSource = privacySettingsSource
    val appInfoSource = local.appInfo
    val mediationSettingsSource = privacySettingsSource
    val consentSource = local.externalData
    val privacyInfoHolder = local.externalData
    /**
     * The token is produced per request, at call time.
     */
    val bidFetchService = BidFetchService(module.httpClient) { module.bidTokenUseCase.token(it) }

    fun createFullscreenAdController(activity: Activity, data: AdData.FullscreenAdData): FullscreenAdController {
        val ad = data.adEntity
        // One streaming factory is shared by every video creative of the ad.
        val streamingFactory = StreamingVideoPlayerFactoryImpl.forAds(activity)
        val controllers =
            ad.creatives.map { creative ->
                // The last creative closes the ad; one followed by another creative or the end card is skipped.
                val isLastScene = creative.index == ad.creatives.lastIndex && !ad.endCardConfig.enabled
                // Any other creative kind throws IllegalStateException, so no controller is made
                // for the whole ad.
                when (creative) {
                    is FullscreenAdCreative.Video ->
                        FullscreenAdVideoController(creative, ad.promotedApp, module.assetLoader, AdVideoTrackerImpl(creative.url, creative.tracking, module.adTracker), streamingFactory, isLastScene)
                    is FullscreenAdCreative.Image -> FullscreenAdImageController(creative, ad.promotedApp, module.assetLoader, isLastScene)
                    is FullscreenAdCreative.Html -> FullscreenAdHtmlController(activity, creative, ad.promotedApp, module.mraidLoader, isLastScene)
                    else -> error("unknown creative $creative")
                }
            }
        return FullscreenAdController(ad, controllers, module.adTracker, ExternalLinkHandler(activity))
    }

    fun createNativeAdController(activity: Activity, data: AdData.NativeAdData, inAppBrowserLauncher: AdnInAppBrowserLauncher?): NativeAdController {
        val ad = data.entity
        // The video tracker exists only when the ad has a main video; otherwise null goes to the
        // controller.
        val videoTracker = ad.mainVideo?.let { AdVideoTrackerImpl(it.url, it.tracking, module.adTracker) }
        return NativeAdController(activity, ad, module.adTracker, videoTracker, AudioService(activity), ExternalLinkHandler(activity), inAppBrowserLauncher)
    }
    /**
     * The script loader fetches from the host-resolved URL and overwrites omsdk-v1.js in the app's
     * cache directory on each call.
     */
    val omSdkScriptInitializer =
        OmSdkScriptInitializer(
            omsdk.OmSdk,
            { url -> File(module.contextProvider.context.cacheDir, "omsdk-v1.js").writeText(module.remote.loadAdContent(hostUrl(url))) },
            DiagnosticReporterImpl(local, module.requestFactory.eventSender),
        )
}

internal class SdkModule(
    configProvider: ConfigProvider,
    eventTracker: EventTracker,
    sessionManager: SessionManager,
    cryptoManager: CryptoManager,
    storageManager: StorageManager,
    networkManager: NetworkManager,
    permissionManager: PermissionManager,
    lifecycleManager: LifecycleManager,
    clockProvider: ClockProvider,
    viewportProvider: ViewportProvider,
    threadProvider: ThreadProvider,
) {
    /**
     * The ConfigProvider serves as the context source; its Json is reused for the client and the
     * repository.
     */
    val contextProvider = configProvider
    private val context = configProvider.context
    /**
     * This one client serves remote content, event posts and bid fetches alike.
     */
    val httpClient = httpClient(configProvider.json)
    val remote = RemoteDataSourceImpl(httpClient)
    val local = LocalDataSourceImpl(AdvertisingIdsApiImpl(context), SystemInfoApiImpl(context), AppInfoApiImpl(context))
    val requestFactory = RequestFactory(EventDispatcher(httpClient))
    val components = SdkComponents(this)
    val signalsBuilderFactory = SignalsBuilderFactory()
    val bidTokenUseCase = BidTokenUseCase(this)

    private val json = configProvider.json
    val assetLoader = AdAssetLoaderImpl(remote, AdAssetCacheImpl(context))
    val mraidLoader = MraidLoaderImpl()
    private val vastLoader = VastLoaderImpl(VastParserImpl(), assetLoader, context)
    private val adRepository =
        AdRepositoryImpl(json, AdLoaderImpl(FullscreenAdLoaderImpl(vastLoader, mraidLoader, assetLoader), NativeAdLoaderImpl(json, vastLoader, assetLoader)))
    val adTracker = AdTrackerImpl(remote)
    private val diagnosticTracker = DiagnosticTrackerImpl(remote, local, NetworkStatusServiceImpl(context))

    /**
     * Every call of the factory builds a new NativeAd and use case; only the repository and
     * diagnostic tracker are shared.
     */
    val adModule = AdModule { NativeAd(it, RequestAdUseCase(adRepository), diagnosticTracker) }

    fun createFullscreenAd(activity: Activity, placement: AdnAdPlacement): AdnFullscreenAd =
        FullscreenAd(activity, placement, RequestAdUseCase(adRepository), diagnosticTracker)

    fun createAdRequestResult(service: BidFetchService, adRequest: AdRequest) = AdRequestResult(service, adRequest)
}
