/*
 * Message texts for a creative not yet ready and for all creatives failing.
 */
package io.adn.sdk.internal.domain.error

const val ERROR_CREATIVE_NOT_READY = "Creative is not ready yet"
const val ERROR_ALL_CREATIVES_FAILED = "All ad creatives have failed"
