package io.adn.sdk.internal.domain.model.ui

/**
 * 关闭按钮点击后的行为。
 */
enum class CloseButtonAction {
    /**
     * 跳过广告。
     */
    Skip,

    /**
     * 关闭广告
     */
    Close
}
