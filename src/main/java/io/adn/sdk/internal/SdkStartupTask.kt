/*
 * Gathers start-up signals and posts them as one sdk_init event. Mappers write app, privacy,
 * publisher and advertising-ID keys into a shared SignalsBuilder, while DeviceSignalsProvider and
 * AttributionMapper write straight into the AdRequest's signals. SdkStartupTask.start runs these
 * steps in a fixed order and then merges both sets with build. The builder and the request are
 * handed in from outside, so anything they already hold is sent too.
 */
package io.adn.sdk.internal

import android.content.Context
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.data.source.api.local.AdvertisingIdsApi
import io.adn.sdk.internal.data.source.api.local.AppInfoApi
import io.adn.sdk.internal.data.source.api.local.SystemInfoApi
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONArray
import org.json.JSONObject

/** One request's signals and placement, shared by the providers that fill it. */
internal class AdRequest {
    var placement: io.adn.sdk.publisher.AdnAdPlacement? = null
    /**
     * DeviceSignalsProvider and AttributionMapper write here directly. SignalsBuilder.build copies
     * these keys last, so they replace builder entries that have the same key.
     */
    val signals = JSONObject()
}

internal class RequestFactory(val eventSender: EventDispatcher) {
    /**
     * Returns a new, empty AdRequest on each call.
     */
    fun create() = AdRequest()
}

/**
 * build copies this builder's JSON through a toString round trip, so the builder itself is left
 * unchanged, and then adds every request key. If both hold the same key, the request's value is
 * kept.
 */
internal class SignalsBuilder {
    private val signals = JSONObject()

    /**
     * A null value is skipped instead of stored. Returning the builder lets calls chain, as start
     * does when it adds name and init_config.
     */
    fun put(key: String, value: Any?) = apply { if (value != null) signals.put(key, value) }

    /** These signals together with the request's. */
    fun build(request: AdRequest): JSONObject =
        JSONObject(signals.toString()).also { out -> request.signals.keys().forEach { out.put(it, request.signals.get(it)) } }
}

internal class SignalsBuilderFactory {
    fun create() = SignalsBuilder()
}

internal class ContextHolder(val context: Context)

internal class PrivacySettingsMapper(private val source: SdkSettings) {
    fun map(builder: SignalsBuilder) {
        // Privacy values are copied as the settings hold them, with no 1/0 conversion. A null
        // value is left out by put.
        builder.put("tcf_mode", source.tcfState.tcfMode.value)
        builder.put("consent_given", source.privacyInfo.hasUserConsent)
        builder.put("do_not_sell", source.privacyInfo.doNotSell)
    }
}

internal class PublisherSignalsMapper(private val source: PublisherSignalRepository) {
    fun map(builder: SignalsBuilder) {
        val signals = source.publisherSignals
        // Malformed JSON in the json string is dropped silently. Its keys go in first, so an entry
        // in the signals map with the same key replaces it, and signals_context goes in last
        // unless it is null.
        signals.json?.let { json -> runCatching { JSONObject(json) }.getOrNull()?.let { o -> o.keys().forEach { builder.put(it, o.get(it)) } } }
        signals.signals.forEach { (key, value) -> builder.put(key, value) }
        builder.put("signals_context", signals.signalsContext)
    }
}

internal class DeviceSignalsProvider(
    private val contextHolder: ContextHolder,
    private val source: SystemInfoApi,
    private val request: AdRequest,
) {
    fun provide() {
        val metrics = contextHolder.context.resources.displayMetrics
        request.signals.apply {
            put("screen_width", metrics.widthPixels)
            put("screen_height", metrics.heightPixels)
            put("ppi", source.ppi)
            put("os_version", source.osVersion)
            put("device_model", source.model)
            put("device_manufacturer", source.manufacturer)
            put("locale", source.locale())
            put("orientation", source.orientation())
            put("battery", source.batteryLevel())
            put("batt_charge", source.isBatteryCharging())
            put("battery_saver_enable", source.isBatterySaverEnabled())
            put("airplane_mode_enable", source.isAirplaneModeEnabled())
            put("dark_mode_enable", source.isNightModeEnabled())
            put("do_not_dist", source.doNotDisturbStatus())
            put("sound_enable", source.isSoundEnabled())
            put("headset", source.hasHeadset())
            put("available_disk_space", source.availableDiskSpaceInMB())
            put("total_disk_space", source.totalDiskSpaceInMB())
            // Keyboard languages are wrapped in a JSONArray, so they are sent as a JSON array
            // rather than a string.
            put("keyboard_lang", JSONArray(source.keyboardLanguages()))
        }
    }
}

internal class AttributionMapper(
    private val trackerSource: AdvertisingIdsApi,
    private val attributionConfigSource: SdkSettings,
    private val request: AdRequest,
) {
    suspend fun map() {
        val enabled = attributionConfigSource.tcfState.selfAttributionEnabled
        // self_attribution is always set, as 1 or 0. attribution_id is added only when attribution
        // is enabled and the app set ID is non-null, because putOpt ignores a null value.
        request.signals.put("self_attribution", if (enabled) 1 else 0)
        if (enabled) request.signals.putOpt("attribution_id", trackerSource.getAdvertisingInfo()?.appSetId)
    }
}

internal class TrackerSignalsMapper(private val trackerSource: AdvertisingIdsApi) {
    suspend fun map(builder: SignalsBuilder) {
        // Without advertising info, none of the three keys is added. Empty IDs are dropped, and
        // limit_ad_tracking becomes 1 or 0, or is left out when unknown.
        val info = trackerSource.getAdvertisingInfo() ?: return
        builder.put("gaid", info.advertisingId?.takeIf { it.isNotEmpty() })
        builder.put("appset_id", info.appSetId?.takeIf { it.isNotEmpty() })
        builder.put("limit_ad_tracking", info.limitAdTrackingEnabled?.let { if (it) 1 else 0 })
    }
}

internal class SignalAggregator(
    private val appInfoSource: AppInfoApi,
    private val mediationSettingsSource: SdkSettings,
    private val consentSource: ExternalDataSource,
) {
    fun map(builder: SignalsBuilder) {
        builder.put("bundle_id", appInfoSource.appBundleId)
        builder.put("app_version", appInfoSource.appVersion)
        builder.put("mediation", mediationSettingsSource.mediationType.value)
        builder.put("test_mode", if (mediationSettingsSource.testMode) 1 else 0)
        builder.put("ads_muted", if (mediationSettingsSource.isAdsMuted) 1 else 0)
        // This value comes from consentSource, whereas start decides on device signals from
        // sdkConfigRepository's privacy info.
        builder.put("can_send_device_info", consentSource.privacyInfo.canSendDeviceInfo())
    }
}

/** Work after a successful initialization: the OM SDK, then the start-up signals posted to the collector. */
internal class SdkStartupTask(
    private val signalsBuilder: SignalsBuilder,
    private val privacySettingsMapper: PrivacySettingsMapper,
    private val publisherSignalsMapper: PublisherSignalsMapper,
    private val deviceSignalsProvider: DeviceSignalsProvider,
    private val attributionMapper: AttributionMapper,
    private val signalAggregator: SignalAggregator,
    private val omSdkScriptInitializer: OmSdkScriptInitializer,
    private val sdkConfigRepository: SdkConfigRepository,
    private val trackerSignalsMapper: TrackerSignalsMapper,
    private val eventSender: EventDispatcher,
    private val adRequest: AdRequest,
) {
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    suspend fun start() {
        // An exception here or in any later step propagates out of start, so no event is sent.
        omSdkScriptInitializer.initialize()
        privacySettingsMapper.map(signalsBuilder)
        publisherSignalsMapper.map(signalsBuilder)
        signalAggregator.map(signalsBuilder)
        trackerSignalsMapper.map(signalsBuilder)
        // Device signals go into the request only when sending device info is allowed. Without
        // that permission, no screen, battery or disk keys appear.
        if (sdkConfigRepository.sdkConfig.privacyInfo.canSendDeviceInfo()) deviceSignalsProvider.provide()
        attributionMapper.map()
        // name and init_config are put into the shared builder itself, not only into the built
        // copy.
        val event = signalsBuilder.put("name", "sdk_init").put("init_config", ConfigRegistry.config.toString()).build(adRequest)
        Logger.d("SdkStartupTask", "start-up signals: $event")
        eventSender.send(event.toString())
    }
}
