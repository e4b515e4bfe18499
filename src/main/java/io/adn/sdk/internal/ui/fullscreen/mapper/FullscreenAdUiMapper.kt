/*
 * Turns domain-level fullscreen ad data into the UI and activity models that the fullscreen screen
 * renders. The video, image and HTML scene mappers follow one pattern. Each maps the promoted app
 * first, then passes that app's close-button text to mapCloseButtonText along with the scene's
 * close config. mapCloseIcon and mapRedirectionStrategy fill in the other derived fields. Activity
 * setup goes through mapToActivityConfig, which resolves orientation against the running activity,
 * and click reporting goes through mapToClickData, which turns a show timestamp into elapsed time.
 */
package io.adn.sdk.internal.ui.fullscreen.mapper

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdOrientation
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.ClickCoordinates
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenActivityConfig
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.publisher.AdnClickElement

fun mapToActivityConfig(
    activity: Activity,
    config: FullscreenAdConfig
): FullscreenActivityConfig {
    return FullscreenActivityConfig(
        mapToActivityOrientation(activity, config.orientation),
        config.keepScreenOn,
        config.adRestoreEnabled
    )
}

fun mapToActivityOrientation(
    activity: Activity,
    orientation: AdOrientation?
): Int {
    // A null orientation returns the activity's current requested orientation, so applying the
    // result leaves the orientation as it is; Landscape and Portrait map to fixed platform
    // constants.
    return if (orientation != null) {
        when (orientation) {
            AdOrientation.Landscape -> SCREEN_ORIENTATION_LANDSCAPE
            AdOrientation.Portrait -> SCREEN_ORIENTATION_PORTRAIT
        }
    } else {
        activity.requestedOrientation
    }
}

/**
 * The first constructor argument is always null here; the other fields are copied unchanged from
 * the promoted app.
 */
fun mapToPromotedAppUiState(promotedApp: AdPromotedApp): PromotedAppUiState {
    return PromotedAppUiState(
        null,
        promotedApp.iconUrl,
        promotedApp.name,
        promotedApp.description,
        promotedApp.closeButtonText
    )
}

private fun mapCloseButtonText(
    closeButtonText: String?,
    closeConfig: AdCloseConfig
): String {
    // Only the GoToStore type shows text, falling back to "Go to store" when no text is given,
    // which includes a scene with no promoted app; every other close type gets an empty string.
    return when (closeConfig.type) {
        CloseButtonType.GoToStore -> closeButtonText ?: "Go to store"
        else -> ""
    }
}

private fun mapCloseIcon(
    isLastScene: Boolean
): Int {
    // The last scene gets the close icon; every earlier scene gets the skip icon.
    return if (isLastScene) {
        R.drawable.adn_ic_close
    } else {
        R.drawable.adn_ic_skip
    }
}

private fun mapRedirectionStrategy(
    redirectionStrategy: RedirectionStrategy
): Boolean {
    // Only DisableAll turns redirection off; any other strategy leaves it enabled.
    return redirectionStrategy != RedirectionStrategy.DisableAll
}


fun mapToFullscreenVideoSceneUiState(scene: FullscreenAdScene.Video): FullscreenAdSceneUiState.Video {
    val promotedAppUiState = scene.promotedApp?.let { mapToPromotedAppUiState(it) }
    return FullscreenAdSceneUiState.Video(
        uuid = scene.uuid,
        promotedApp = promotedAppUiState,
        closeConfig = scene.config.closeConfig,
        closeIcon = mapCloseIcon(scene.isLastScene()),
        closeButtonText = mapCloseButtonText(promotedAppUiState?.closeButtonText, scene.config.closeConfig),
        redirectionEnabled = mapRedirectionStrategy(scene.config.redirectionStrategy),
        sceneConfig = scene.config,
        muted = scene.isMute()
    )
}

fun mapToFullscreenImageSceneUiState(scene: FullscreenAdScene.Image): FullscreenAdSceneUiState.Image {
    val promotedAppUiState = scene.promotedApp?.let { mapToPromotedAppUiState(it) }
    return FullscreenAdSceneUiState.Image(
        uuid = scene.uuid,
        promotedApp = promotedAppUiState,
        closeConfig = scene.config.closeConfig,
        closeIcon = mapCloseIcon(scene.isLastScene()),
        closeButtonText = mapCloseButtonText(promotedAppUiState?.closeButtonText, scene.config.closeConfig),
        redirectionEnabled = mapRedirectionStrategy(scene.config.redirectionStrategy),
        sceneConfig = scene.config
    )
}

/**
 * Unlike the video and image mappers, this one sets no redirectionEnabled or muted value.
 */
fun mapToFullscreenHtmlSceneUiState(scene: FullscreenAdScene.Html): FullscreenAdSceneUiState.Html {
    val promotedAppUiState = scene.promotedApp?.let { mapToPromotedAppUiState(it) }
    return FullscreenAdSceneUiState.Html(
        uuid = scene.uuid,
        promotedApp = promotedAppUiState,
        closeConfig = scene.config.closeConfig,
        closeIcon = mapCloseIcon(scene.isLastScene()),
        closeButtonText = mapCloseButtonText(promotedAppUiState?.closeButtonText, scene.config.closeConfig),
        sceneConfig = scene.config
    )
}

/**
 * showTime has no default, so a caller that skips the defaulted flags must pass it by name.
 */
fun mapToClickData(
    assetId: String?,
    assetType: String?,
    element: AdnClickElement,
    clickPosition: ClickPosition?,
    isAutomatic: Boolean = false,
    isExternalRedirection: Boolean = true,
    showTime: Long?
): ClickData {
    // Elapsed time is the current time minus showTime, in milliseconds; for example, shown at 1000
    // and clicked at 4000 gives 3000. A null showTime or click position yields null.
    return ClickData(
        assetId,
        assetType,
        isAutomatic,
        element,
        clickPosition?.let { ClickCoordinates(it.x, it.y) },
        isExternalRedirection,
        showTime?.let { System.currentTimeMillis() - it }
    )
}
