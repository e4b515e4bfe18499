@file:JvmName("VastAdLoaderKt")

package io.voodoo.adn.xenoss.internal.vast

import android.app.Activity
import io.voodoo.adn.xenoss.internal.utils.ConnectionStatusService
import io.voodoo.adn.xenoss.internal.utils.ScreenService
import io.voodoo.adn.xenoss.internal.utils.httpClientInstance

// factory
internal fun VastAdLoader(activity: Activity): VastAdLoader = VastAdLoaderImpl(
    vastParser = VastParser(),
    repository = vastMediaRepository(),
    vastTracker = VastTracker(),
    connectionStatus = ConnectionStatusService(),
    httpClient = httpClientInstance(),
    screen = ScreenService(activity)
)
