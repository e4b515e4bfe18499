package io.adn.sdk.internal.domain.model.ad

/**
 * 视频全屏广告场景配置。
 *
 * @property closeConfig 关闭按钮配置
 * @property privacyConfig 隐私按钮配置
 * @property storeConfig 商店配置
 * @property ctaConfig CTA按钮配置
 * @property redirectionStrategy 跳转策略
 * @property muteConfig 静音按钮配置
 * @property autoCloseEnabled 是否自动关闭
 * @property progressConfig 进度条配置
 */
internal data class FullscreenAdVideoSceneConfig(
    override val closeConfig: AdCloseConfig,
    override val privacyConfig: AdPrivacyConfig,
    override val storeConfig: AdStoreConfig,
    override val ctaConfig: AdCtaConfig,
    override val redirectionStrategy: RedirectionStrategy,
    val muteConfig: AdMuteConfig,
    val autoCloseEnabled: Boolean,
    val progressConfig: AdProgressConfig,
) : FullscreenAdSceneConfig
