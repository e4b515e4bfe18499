/*
 * Names which ad asset a click came from, with its analytics label.
 */
package io.voodoo.adn.xenoss

enum class ClickAssetType(val trackingValue: String) {
    MAIN("main"),
    COMPANION("companion"),
}
