/*
 * Looks up the Google advertising ID and the app set ID and caches them together as one
 * AdvertisingInfo. Construction starts a background fetch on the IO dispatcher, so the value may
 * already be cached when getAdvertisingInfo is first called, and later calls return that object.
 * Each lookup logs its own failure and turns it into null. A result is stored when at least one
 * lookup succeeds; if both fail, nothing is cached and the next call runs both lookups again.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.common.utils.await
import io.adn.sdk.internal.data.source.api.local.AdvertisingIdsApi
import io.adn.sdk.internal.domain.model.privacy.AdvertisingInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdvertisingIdsApiImpl(
    val context: Context,
) : AdvertisingIdsApi {
    private val scope = CoroutineScope(Dispatchers.IO)

    private var advertisingInfo: AdvertisingInfo? = null

    init {
        scope.launch {
            getAdvertisingInfo()
        }
    }

    /**
     * Blocking Play services call; the fetch started in init runs it on Dispatchers.IO.
     */
    private fun advertisingIdInfo() =
        runCatching {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        }.onFailure {
            Logger.e("AdvertisingDataService", it)
        }.getOrNull()

    /**
     * Suspends until the Play services task completes, and any exception, including a failed task,
     * becomes null.
     */
    private suspend fun appSetIdInfo(): AppSetIdInfo? =
        runCatching {
            AppSet.getClient(context).appSetIdInfo.await()
        }.onFailure {
            Logger.e("AdvertisingDataService", it)
        }.getOrNull()

    override suspend fun getAdvertisingInfo(): AdvertisingInfo? {
        advertisingInfo?.let {
            return it
        }

        val advertisingIdInfo = advertisingIdInfo()
        val appSetIdInfo = appSetIdInfo()

        if (advertisingIdInfo != null || appSetIdInfo != null) {
            advertisingInfo =
                AdvertisingInfo(
                    advertisingId = advertisingIdInfo?.id,
                    appSetId = appSetIdInfo?.id,
                    appSetIdScope = appSetIdInfo?.scope,
                    limitAdTrackingEnabled = advertisingIdInfo?.isLimitAdTrackingEnabled,
                )
        }

        return advertisingInfo
    }
}
