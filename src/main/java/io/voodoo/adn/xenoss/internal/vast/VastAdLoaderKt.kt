@file:JvmName("VastAdLoaderKt")

package io.voodoo.adn.xenoss.internal.vast

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.shared.kit.ConnectionStatusService
import io.voodoo.adn.sdk.internal.core.shared.kit.ScreenService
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
