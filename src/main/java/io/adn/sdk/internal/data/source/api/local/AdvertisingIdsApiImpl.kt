/*
 * Gathers the Google Play services advertising ID and the app set ID, merges them into one
 * AdvertisingInfo and caches it in memory. A fetch starts on an IO coroutine as soon as the object
 * is built, so later calls can return the cached value instead of querying again.
 */
package io.adn.sdk.internal.data.source.api.local

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.common.utils.await
import io.adn.sdk.internal.domain.model.privacy.AdvertisingInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdvertisingIdsApiImpl(
    val context: Context,
) : AdvertisingIdsApi {

    /**
     * Stays null until at least one ID source succeeds; a null result is not cached, so each later
     * call retries both sources.
     */
    private var advertisingInfo: AdvertisingInfo? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    init {
        scope.launch {
            getAdvertisingInfo()
        }
    }

    /**
     * Failures are logged and turned into null, so one missing source does not stop the other from
     * being used.
     */
    private fun advertisingIdInfo(): AdvertisingIdClient.Info? = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context)
    } catch (e: Throwable) {
        Logger.e(TAG, e)
        null
    }

    private suspend fun appSetIdInfo(): AppSetIdInfo? = try {
        AppSet.getClient(context).appSetIdInfo.await()
    } catch (e: Throwable) {
        Logger.e(TAG, e)
        null
    }

    override suspend fun getAdvertisingInfo(): AdvertisingInfo? {
        if (advertisingInfo != null)
            return advertisingInfo

        val advertisingIdInfo = advertisingIdInfo()
        val appSetIdInfo = appSetIdInfo()

        // Example: if the advertising ID lookup throws but the app set lookup succeeds,
        // advertisingId and limitAdTrackingEnabled are null while the app set fields are filled.
        if (advertisingIdInfo != null || appSetIdInfo != null) {
            advertisingInfo = AdvertisingInfo(
                advertisingId = advertisingIdInfo?.id,
                appSetId = appSetIdInfo?.id,
                appSetIdScope = appSetIdInfo?.scope,
                limitAdTrackingEnabled = advertisingIdInfo?.isLimitAdTrackingEnabled
            )
        }

        return advertisingInfo
    }

    companion object {
        const val TAG = "AdvertisingDataService"
    }
}
