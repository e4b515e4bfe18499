/*
 * Builds the bid token sent with a bid request: a JSON object serialised and Base64-encoded on one
 * line. Each call increments a global counter and a per-placement counter, then adds the date, SDK
 * and app versions and a test flag. Device fields, advertising identifiers and any extra JSON from
 * local data are included only when privacy info allows sending device info; otherwise the object
 * starts empty. Any exception is logged and returned as an error result instead of being thrown.
 */
package io.voodoo.adn.sdk.internal.data.repository

import android.util.Base64

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.data.utils.utcNow
import io.voodoo.adn.sdk.internal.domain.repository.BidTokenRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.open.AdnAdPlacement

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.delay

import org.json.JSONArray
import org.json.JSONObject

internal class BidTokenRepositoryImpl(
    private val localDataService: LocalDataService
) : BidTokenRepository {
    companion object {
        const val SYNC_TOKEN_DELAY = 800L
        const val TAG = "BidTokenRepository"
    }

    /**
     * The counters start at 0 and are incremented before use, so the first token carries index 1.
     * Being atomic, concurrent calls each receive a distinct value. The counts last as long as
     * this repository instance.
     */
    private var tokenIndex = AtomicInteger(0)
    private var interstitialTokenIndex = AtomicInteger(0)
    private var rewardedTokenIndex = AtomicInteger(0)


    override suspend fun buildBidToken(adPlacement: AdnAdPlacement): CallResult<String> {
        try {
            val globalTokenIndex = tokenIndex.incrementAndGet()

            // The placement counters are independent of each other. After two interstitial calls
            // and one rewarded call, the global index is 3, while token_index is 2 and 1
            // respectively.
            val placementTokenIndex = when (adPlacement) {
                AdnAdPlacement.INTERSTITIAL -> interstitialTokenIndex.incrementAndGet()
                AdnAdPlacement.REWARDED -> rewardedTokenIndex.incrementAndGet()
            }

            val privacyInfo = localDataService.privacyInfo
            val appInfo = localDataService.appInfo

            // The test flag is sent as the integer 1 or 0 rather than as a JSON boolean.
            val testModeValue = when {
                localDataService.isTestMode() -> 1
                else -> 0
            }

            // Consent only decides the starting object. The fixed fields below are added in both
            // cases, so even a token without consent holds the indices, date, versions and test
            // flag.
            val tokenObject = when {
                !privacyInfo.canSendDeviceInfo() -> JSONObject()
                else -> tokenWithDeviceInfo()
            }.apply {
                put("global_token_index", globalTokenIndex)
                put("token_index", placementTokenIndex)
                put("utc_date", utcNow())
                put("sdk_version", "2.3.0")
                put("app_version", appInfo.appVersion)
                put("test_mode", testModeValue)
            }

            // Kotlin's toByteArray encodes as UTF-8 by default.
            val byteArray = tokenObject.toString().toByteArray()

            // NO_WRAP leaves out the line breaks Base64 would otherwise insert, keeping the token
            // a single string.
            val tokenData = Base64.encodeToString(byteArray, Base64.NO_WRAP)

            return CallResult.success(tokenData)

        } catch (exc: Exception) {
            AdnLogger.e(TAG, exc)
            return CallResult.error(exc)
        }
    }

    /**
     * Starts from the extra-parameters object and puts device fields on top, so a device key
     * replaces any same-named key the extra JSON supplied.
     */
    private suspend fun tokenWithDeviceInfo(): JSONObject {
        val deviceInfo = localDataService.deviceInfo
        val advertisingInfo = localDataService.advertisingInfo

        val tokenObject = extraParameters()

        tokenObject.apply {
            put("airplane_mode_enable", deviceInfo.isAirplaneModeEnabled())
            put("battery", deviceInfo.batteryLevel())
            put("battery_saver_enable", deviceInfo.isBatterySaverEnabled())
            put("batt_charge", deviceInfo.isBatteryCharging())
            put("bluetooth", deviceInfo.isBluetoothEnabled())
            put("dark_mode_enable", deviceInfo.isNightModeEnabled())
            put("available_disk_space", deviceInfo.availableDiskSpaceInMB())
            put("total_disk_space", deviceInfo.totalDiskSpaceInMB())
            put("do_not_dist", deviceInfo.doNotDisturbStatus())
            put("headset", deviceInfo.hasHeadset())
            put("sound_enable", deviceInfo.isSoundEnabled())
            put("ppi", deviceInfo.ppi)
            put("orientation", deviceInfo.orientation())
            put("is_walking", deviceInfo.isWalking())
            put("device_model", deviceInfo.model)
            put("device_manufacturer", deviceInfo.manufacturer)

            val keyboardLangArray = JSONArray()
            deviceInfo.keyboardLanguages().forEach {
                keyboardLangArray.put(it)
            }
            put("keyboard_lang", keyboardLangArray)

            // The advertising id and app set id are added only when they are non-null and
            // non-empty. Limit ad tracking is always sent, as 1 or 0.
            val gaid = advertisingInfo.get().advertisingId()
            if (gaid?.isNotEmpty() == true) {
                put("gaid", gaid)
            }

            val appSetId = advertisingInfo.get().appSetId()
            if (appSetId?.isNotEmpty() == true) {
                put("appset_id", appSetId)
            }

            val limitAdTracking = advertisingInfo.get().isLimitAdTracking()
            put("limit_ad_tracking", if (limitAdTracking) 1 else 0)
        }

        return tokenObject
    }

    /**
     * This method never fails the token. A string that is still null after the wait, or one that
     * is not valid JSON, produces an empty object instead.
     */
    private suspend fun extraParameters(): JSONObject {
        return try {
            val extraParams = localDataService.extraParameters

            // the bid token params may not be set yet; wait once before reading them again
            if (extraParams.bidTokenJsonParams == null) {
                delay(SYNC_TOKEN_DELAY)
            }

            extraParams.bidTokenJsonParams?.let { JSONObject(it) } ?: JSONObject()

        } catch (exc: Exception) {
            JSONObject()
        }
    }
}
