/*
 * Turns a fullscreen ad entity and its creatives into the starting UI states of the screen, of
 * each creative and of each scene, and into the end card config. Every scene starts with its
 * creative's own close config and an empty close button text. The close icon depends only on
 * whether the scene is the last one.
 */
package io.adn.sdk.internal.ui.fullscreen.mapper

import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.ClickStrategy
import io.adn.sdk.internal.domain.model.ad.FullScreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullScreenAdVideoCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdCreative
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEndCardConfig
import io.adn.sdk.internal.domain.model.ui.LoadingState
import io.adn.sdk.internal.domain.utils.LayoutConfigDefaults
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdCreativeUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdUiState
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState

/** The screen starts on the first creative; the end card is clickable all over when its strategy says All. */
internal fun mapToFullScreenAdUiState(ad: FullScreenAdEntity) = FullscreenAdUiState(
    currentCreativeIndex = 0,
    showEndCard = false,
    promotedAppUiState = mapToPromotedAppUiState(ad.promotedApp),
    isRedirectionEnabled = ad.endCardConfig.clickStrategy == ClickStrategy.All,
)

/**
 * Each creative starts with load state NONE and its config's close config as the starting
 * effective one.
 */
internal fun <T : FullscreenAdCreative> T.mapToFullScreenCreativeUiState(promotedApp: AdPromotedApp?) =
    FullscreenAdCreativeUiState(
        creative = this,
        promotedApp = promotedApp,
        loadState = LoadingState.NONE,
        effectiveCloseConfig = config.closeConfig,
    )

/**
 * With no app the icon URL is empty and the name and description are null; filePath and
 * closeButtonText always start null.
 */
internal fun mapToPromotedAppUiState(promotedApp: AdPromotedApp?) =
    PromotedAppUiState(null, promotedApp?.icon ?: "", promotedApp?.name, promotedApp?.description, null)

/** The end card's own close and CTA settings, else the first creative's close and the first video's CTA. */
internal fun mapToFullscreenAdEndCardConfig(ad: FullScreenAdEntity) = FullscreenAdEndCardConfig(
    closeConfig = ad.endCardConfig.closeConfig ?: ad.creatives.first().config.closeConfig,
    ctaConfig = ad.endCardConfig.ctaConfig
        ?: ad.creatives.firstNotNullOfOrNull { (it.config as? FullScreenAdVideoCreativeConfig)?.ctaConfig }
        ?: AdCtaConfig(
            LayoutConfigDefaults.CTA_ENABLED, ad.endCardConfig.clickStrategy, LayoutConfigDefaults.CTA_POSITION,
            LayoutConfigDefaults.CTA_TEXT_SIZE, LayoutConfigDefaults.CTA_BUTTON_COLOR, LayoutConfigDefaults.CTA_TEXT_COLOR,
        ),
    redirectionStrategy = ad.endCardConfig.redirectionStrategy,
)

/** The last scene shows close, and earlier scenes show skip instead. */
private fun mapCloseIcon(isLastScene: Boolean) = if (isLastScene) R.drawable.adn_ic_close else R.drawable.adn_ic_skip

/**
 * The scene id is the creative's id, else its URL. Media taps redirect only when the CTA click
 * strategy is All. A null app stays null here, unlike the result of calling
 * mapToPromotedAppUiState directly.
 */
internal fun FullscreenAdCreative.Video.mapToFullscreenVideoSceneUiState(promotedApp: AdPromotedApp?, isLastScene: Boolean) =
    FullscreenAdSceneUiState.Video(
        uuid = id ?: url,
        promotedApp = promotedApp?.let(::mapToPromotedAppUiState),
        effectiveCloseConfig = config.closeConfig,
        effectiveCloseIcon = mapCloseIcon(isLastScene),
        closeButtonText = "",
        isRedirectionEnabled = config.ctaConfig.clickStrategy == ClickStrategy.All,
        isMuted = isMute,
        config = config,
    )

/**
 * Like the video scene, but the image is always clickable and carries its local file path, which
 * may be null.
 */
internal fun FullscreenAdCreative.Image.mapToFullscreenImageSceneUiState(promotedApp: AdPromotedApp?, isLastScene: Boolean, filePath: String?) =
    FullscreenAdSceneUiState.Image(
        uuid = id ?: url,
        promotedApp = promotedApp?.let(::mapToPromotedAppUiState),
        effectiveCloseConfig = config.closeConfig,
        effectiveCloseIcon = mapCloseIcon(isLastScene),
        closeButtonText = "",
        isRedirectionEnabled = true,
        filePath = filePath,
        config = config,
    )

/**
 * Keyed by id, else resource id; a null MRAID controller leads the HTML screen to show no WebView.
 */
internal fun FullscreenAdCreative.Html.mapToFullscreenHtmlSceneUiState(promotedApp: AdPromotedApp?, isLastScene: Boolean, controller: MraidController?) =
    FullscreenAdSceneUiState.Html(
        uuid = id ?: resourceId,
        promotedApp = promotedApp?.let(::mapToPromotedAppUiState),
        effectiveCloseConfig = config.closeConfig,
        effectiveCloseIcon = mapCloseIcon(isLastScene),
        closeButtonText = "",
        controller = controller,
        config = config,
    )
