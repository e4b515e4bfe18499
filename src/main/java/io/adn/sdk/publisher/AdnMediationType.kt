/*
 * Names the mediation platform, each with its lowercase string form.
 */
package io.adn.sdk.publisher

/** The mediation platform that drives the SDK (adapters named in BuildConfig). */
enum class AdnMediationType(val value: String) {
    NONE("none"),
    MAX("max"),
    IRONSOURCE("ironsource"),
}
