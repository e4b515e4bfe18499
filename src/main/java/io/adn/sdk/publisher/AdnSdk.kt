package io.adn.sdk.publisher

import android.app.Activity
import android.content.Context
import android.util.Log
import io.adn.sdk.internal.AdLoadFailureAdapter
import io.adn.sdk.internal.AdLoaderCallbackAdapter
import io.adn.sdk.internal.AttributionMapper
import io.adn.sdk.internal.ContextHolder
import io.adn.sdk.internal.DeviceSignalsProvider
import io.adn.sdk.internal.ErrorLogger
import io.adn.sdk.internal.EventDispatcherHolder
import io.adn.sdk.internal.NativeAdImpl
import io.adn.sdk.internal.NoOpAd
import io.adn.sdk.internal.PrivacySettingsMapper
import io.adn.sdk.internal.PublisherSignalsMapper
import io.adn.sdk.internal.SdkHolder
import io.adn.sdk.internal.SdkModuleHolder
import io.adn.sdk.internal.SdkRepositoryHolder
import io.adn.sdk.internal.SdkStartupTask
import io.adn.sdk.internal.SignalAggregator
import io.adn.sdk.internal.TcfMode
import io.adn.sdk.internal.TrackerSignalsMapper
import io.adn.sdk.internal.VerboseLogging
import io.adn.sdk.internal.domain.controller.BidTokenController
import io.adn.sdk.internal.getSdkModule
import io.adn.sdk.internal.initSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.launch

/**
 * Central entry point for the ADN SDK.
 *
 * Use this object to initialize the SDK, load ads, and configure settings.
 */
object AdnSdk {
    /**
     * Initializes the SDK.
     *
     * @param context Application or Activity context (e.g. `applicationContext`).
     * @param initializationCallback Called with the result.
     */
    @JvmStatic
    fun initialize(
        context: Context,
        initializationCallback: AdnInitializationCallback,
    ) {
        if (!SdkHolder.isAvailable()) {
            initializationCallback.onCompletion(AdnInitializationStatus.Failure)
            return
        }

        val sdkInitializer = SdkHolder.sdkInitializer
        // Only a first call in NotInitialized proceeds, and it marks the status Initializing in the
        // same atomic step, so a second call made meanwhile returns Initializing instead of
        // starting again. A call made after Success or Failure gets the stored status back at
        // once, so a Failure is never retried here.
        if (!sdkInitializer.status.compareAndSet(AdnInitializationStatus.NotInitialized, AdnInitializationStatus.Initializing)) {
            initializationCallback.onCompletion(sdkInitializer.status.get())
            return
        }

        if (VerboseLogging.enabled) {
            Log.v("[AdnSdk]", "SDK initializing...")
        }
        // The flow is updated too, so polling and observing readers agree.
        sdkInitializer.statusFlow.value = AdnInitializationStatus.Initializing

        val result =
            runCatching {
                initSdk(context)
                AdnInitializationStatus.Success
            }
        val error = result.exceptionOrNull()
        if (error != null && ErrorLogger.reporterFor("SdkInitializer", "className", error, "throwable") == null) {
            error.toString()
        }

        // Any exception thrown by initSdk ends up here as Failure, so initialize itself never
        // rethrows it.
        val status = result.getOrDefault(AdnInitializationStatus.Failure)
        // Both status holders are set before the callback runs, so code inside the callback reads
        // the final status.
        sdkInitializer.status.set(status)
        sdkInitializer.statusFlow.value = status
        initializationCallback.onCompletion(status)

        val completedMessage = "SDK initialization completed: $status"
        if (VerboseLogging.enabled) {
            Log.v("[AdnSdk]", completedMessage)
        }

        // Startup work runs only after a Success and only after the callback has returned. It is
        // launched on the task's own scope, so initialize does not wait for it.
        if (status == AdnInitializationStatus.Success) {
            // Assemble and launch the post-initialization startup work.
            val sdkModule = SdkModuleHolder.sdkModule
            val components = sdkModule.components
            // This single request object is shared by the device signals provider, the attribution
            // mapper and the startup task.
            val adRequest = sdkModule.requestFactory.create()
            val signalsBuilder = sdkModule.signalsBuilderFactory.create()
            val privacySettingsMapper = PrivacySettingsMapper(components.privacySettingsSource)
            val publisherSignalsMapper = PublisherSignalsMapper(components.publisherSignalsSource)
            val deviceSignalsProvider =
                DeviceSignalsProvider(
                    ContextHolder(sdkModule.contextProvider.context),
                    components.deviceConfigSource,
                    adRequest,
                )
            val attributionMapper =
                AttributionMapper(
                    components.trackerSource,
                    components.attributionConfigSource,
                    adRequest,
                )
            val signalAggregator =
                SignalAggregator(
                    components.appInfoSource,
                    components.mediationSettingsSource,
                    components.consentSource,
                )
            val startupTask =
                SdkStartupTask(
                    signalsBuilder,
                    privacySettingsMapper,
                    publisherSignalsMapper,
                    deviceSignalsProvider,
                    attributionMapper,
                    signalAggregator,
                    components.omSdkScriptInitializer,
                    SdkRepositoryHolder.sdkConfigRepository,
                    TrackerSignalsMapper(components.trackerSource),
                    sdkModule.requestFactory.eventSender,
                    adRequest,
                )
            startupTask.scope.launch { startupTask.start() }
        }
    }

    /** Returns `true` if [initialize] has completed successfully. */
    @JvmStatic
    fun isInitialized(): Boolean = SdkHolder.isInitialized()

    /** Returns the SDK version string (e.g. `"1.0.0"`). */
    @JvmStatic
    fun getVersion(): String = "4.31.0-rc1"

    /**
     * Mutes or unmutes ad audio.
     *
     * @param muted `true` to mute, `false` to unmute.
     */
    @JvmStatic
    fun setAdsMuted(muted: Boolean) {
        SdkRepositoryHolder.sdkConfigRepository.sdkConfig.isAdsMuted = muted
    }

    /**
     * Sets the mediation platform type.
     *
     * @param mediationType The mediation platform identifier.
     * @see AdnMediationType
     */
    @JvmStatic
    fun setMediationType(mediationType: AdnMediationType) {
        val config = SdkRepositoryHolder.sdkConfigRepository.sdkConfig
        config.mediationType = mediationType
    }

    /**
     * Sets the JSON string of publisher-provided signals.
     *
     * @param jsonString A JSON string with publisher signal key-value pairs.
     */
    @JvmStatic
    fun setPublisherSignals(jsonString: String) {
        val repository = SdkRepositoryHolder.publisherSignalRepository
        // Replaces the whole JSON string. The signal map set through the Map overload is held
        // separately and is not touched.
        repository.publisherSignals.json = jsonString
    }

    /**
     * Sets the publisher signals context.
     *
     * @param signalsContext An opaque context token.
     */
    @JvmStatic
    fun setPublisherSignalsContext(signalsContext: String) {
        val repository = SdkRepositoryHolder.publisherSignalRepository
        repository.publisherSignals.signalsContext = signalsContext
        // Drops the cached context signals so they are not reused with the new context token.
        repository.cachedContextSignals = null
    }

    /**
     * Sets publisher-specific signals. If a key exists, its value will be updated.
     *
     * @param signals Signal map field names and values.
     */
    @JvmStatic
    fun setPublisherSignals(signals: Map<String, Any>) {
        val repository = SdkRepositoryHolder.publisherSignalRepository
        // Merges into the existing map. Matching keys are overwritten, other keys are kept, and
        // nothing is removed.
        repository.publisherSignals.setSignals(signals)
    }

    /**
     * Enables or disables test mode.
     *
     * @param isTesting `true` to enable test mode, `false` for production.
     */
    @JvmStatic
    fun setTestMode(isTesting: Boolean) {
        val config = SdkRepositoryHolder.sdkConfigRepository.sdkConfig
        config.testMode = isTesting
    }

    /**
     * Enables or disables verbose logging.
     *
     * @param isVerbose `true` to enable verbose logging.
     */
    @JvmStatic
    fun setVerbose(isVerbose: Boolean) {
        // Global flag, read at each log site, so the change affects only logs written after this
        // call.
        VerboseLogging.enabled = isVerbose
    }

    /**
     * Creates an interstitial loader for the given ad placement.
     *
     * @param activity The host Activity.
     * @param listener Callback notified when the ad loads, fails, or is clicked.
     * @return An [AdnFullscreenAd] instance. Call [AdnFullscreenAd.loadAd] to cache an ad,
     *   then show it.
     */
    @JvmStatic
    fun getInterstitialAdInstance(
        activity: Activity,
        listener: AdnFullscreenAdListener,
    ): AdnFullscreenAd {
        // Before successful initialization a NoOpAd is returned instead of throwing. The listener
        // is still attached so the caller's code path stays the same.
        val ad: AdnFullscreenAd =
            if (!SdkHolder.isInitialized()) {
                NoOpAd()
            } else {
                getSdkModule().createFullscreenAd(activity, AdnAdPlacement.INTERSTITIAL)
            }
        ad.setListener(listener)
        return ad
    }

    /**
     * Creates a rewarded ad loader.
     *
     * @param activity The host Activity.
     * @param listener Callback notified when the ad loads, fails, completes, or is clicked.
     * @return An [AdnFullscreenAd] instance. Call [AdnFullscreenAd.loadAd] to cache an ad,
     *   then show it.
     */
    @JvmStatic
    fun getRewardedAdInstance(
        activity: Activity,
        listener: AdnFullscreenAdListener,
    ): AdnFullscreenAd {
        val ad: AdnFullscreenAd =
            if (!SdkHolder.isInitialized()) {
                NoOpAd()
            } else {
                getSdkModule().createFullscreenAd(activity, AdnAdPlacement.REWARDED)
            }
        ad.setListener(listener)
        return ad
    }

    /**
     * Sets a named SDK parameter.
     *
     * @param key The parameter name (e.g. `"enable_self_attribution_tracking"`, `"tcf_mode"`).
     * @param value The parameter value. Type depends on the parameter name.
     */
    @JvmStatic
    fun setSdkParameter(
        key: String,
        value: Any,
    ) {
        val config = SdkRepositoryHolder.sdkConfigRepository.sdkConfig
        // Unknown keys are ignored without error. So is a non-Boolean value for
        // enable_self_attribution_tracking.
        when (key) {
            "enable_self_attribution_tracking" ->
                if (value is Boolean) {
                    config.tcfState.selfAttributionEnabled = value
                }
            "tcf_mode" -> {
                val intValue =
                    when (value) {
                        is Int -> value
                        is String -> value.toIntOrNull()
                        else -> null
                    }
                // Accepts an Int or a numeric String. Other types, or a string such as "abc",
                // leave tcfMode unchanged. A number that matches no TcfMode value falls back to
                // Enabled.
                intValue?.let { v ->
                    config.tcfState.tcfMode = TcfMode.all.find { it.value == v } ?: TcfMode.Enabled
                }
            }
        }
    }

    /**
     * Creates a native ad loader for the given placement.
     *
     * @param activity The host Activity.
     * @param listener Callback notified when the ad loads, fails, or is clicked.
     * @param inAppBrowserLauncher Optional in-app browser launcher for handling ad clicks
     *   within the app.
     * @return An [AdnNativeAd] instance. Call [AdnNativeAd.loadAd] to start loading.
     */
    @JvmStatic
    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener,
        inAppBrowserLauncher: AdnInAppBrowserLauncher? = null,
    ): AdnNativeAd {
        val ad: AdnNativeAd =
            if (!SdkHolder.isInitialized()) {
                NoOpAd()
            } else {
                // Each native instance gets a fresh request with its placement set to NATIVE
                // before the request result is built from it.
                SdkModuleHolder.sdkModule.let { sdkModule ->
                    val requestFactory = sdkModule.requestFactory
                    val adRequest = requestFactory.create()
                    adRequest.placement = AdnAdPlacement.NATIVE
                    val adRequestResult =
                        sdkModule.createAdRequestResult(
                            sdkModule.components.bidFetchService,
                            adRequest,
                        )
                    val adLoader = sdkModule.adModule.adLoader
                    val loaderCallback = AdLoaderCallbackAdapter(adLoader)
                    val loadFailureHandler = AdLoadFailureAdapter(adLoader)
                    NativeAdImpl(activity, adRequestResult, loaderCallback, loadFailureHandler, adRequest)
                }
            }
        ad.setListener(listener)
        // May be null, in which case no in-app browser launcher is set.
        ad.inAppBrowserLauncher = inAppBrowserLauncher
        return ad
    }

    /**
     * Fetches a bid token asynchronously.
     *
     * @param adPlacement The ad placement type (banner, interstitial, rewarded, or native).
     * @param callback Called with the bid token string, or an empty string if the SDK is unavailable.
     */
    @JvmStatic
    fun getBidToken(
        adPlacement: AdnAdPlacement,
        callback: AdnBidTokenCallback,
    ) {
        // When the SDK is unavailable the callback gets an empty string synchronously. Otherwise
        // the token is fetched on the request's scope and the callback comes from there.
        if (!SdkHolder.isAvailable()) {
            callback.onComplete("")
            return
        }

        BidTokenController(adPlacement, callback, SdkHolder.sdkInitializer)()
    }

    /**
     * Returns a detailed string with diagnostic information about the SDK configuration
     */
    @JvmStatic
    fun logSdkDebugInfo(): String {
        // Access dependencies
        val signalRepository = SdkRepositoryHolder.publisherSignalRepository
        val configRepository = SdkRepositoryHolder.sdkConfigRepository

        // Get initialization status
        val isSdkInitialized = SdkHolder.isInitialized()

        // Build the debug string
        return buildString {
            appendLine("===== ADN SDK INFO =====")
            appendLine("SDK Version: ${getVersion()}")

            // Initialization Status and Privacy
            if (isSdkInitialized) {
                appendLine("Initialization: SUCCESS")
                // Privacy info is only read after successful initialization. Uninitialized builds
                // report NOT INITIALIZED instead.
                appendLine("Privacy Info: ${getSdkModule().components.privacyInfoHolder.privacyInfo.summary}")
            } else {
                appendLine("Initialization: NOT INITIALIZED")
            }

            appendLine("Mediation Type: ${configRepository.sdkConfig.mediationType}")
            appendLine("Test Mode Enabled: ${configRepository.sdkConfig.testMode}")
            appendLine("TCF Mode: ${configRepository.sdkConfig.tcfState.tcfMode}")
            appendLine("Self Attribution Enabled: ${configRepository.sdkConfig.tcfState.selfAttributionEnabled}")

            // Publisher Signals - Show the raw JSON and parsed signals for clarity
            appendLine("Publisher Signals (JSON): ${signalRepository.publisherSignals.json}")

            signalRepository.publisherSignals.signals.forEach { (key, value) ->
                appendLine("Publisher Signal [$key]: $value")
            }

            appendLine("========================")
        }
    }

    /**
     * Sends a publisher signals event.
     */
    @JvmStatic
    fun sendPublisherSignalsEvent(eventJson: String) {
        // Before initialization, events go to the fallback sender rather than being dropped.
        val eventSender =
            if (SdkHolder.isInitialized()) {
                SdkModuleHolder.sdkModule.requestFactory.eventSender
            } else {
                EventDispatcherHolder.fallbackSender
            }
        eventSender.send(eventJson)
    }
}
