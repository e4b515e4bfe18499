/*
 * Serializable models for a bid's layout codes and its promoted app. Every property is an optional
 * String that is null when its key is missing, so any subset of keys decodes.
 */
package io.adn.sdk.internal.data.source.dto

import kotlinx.serialization.Serializable

/** The bid's layout codes (see BidResponseMapper for their meaning). */
@Serializable
data class LayoutConfigDto(
    val scbc: String? = null, val fs: String? = null,
    val sbt: String? = null, val sbde: String? = null, val sbcr: String? = null, val sbp: String? = null, val sbs: String? = null, val sbc: String? = null,
    val cbt: String? = null, val cbde: String? = null, val cbcr: String? = null, val cbp: String? = null, val cbs: String? = null, val cbc: String? = null,
    val mbp: String? = null, val mbs: String? = null, val mbc: String? = null,
    val ibp: String? = null, val ibs: String? = null, val ibc: String? = null,
    val lmbe: String? = null, val lmbcs: String? = null, val lmbp: String? = null, val lmbs: String? = null, val lmbc: String? = null, val lmbtc: String? = null,
    val pbe: String? = null, val pbc: String? = null, val skvd: String? = null, val prs: String? = null, val ece: String? = null, val eccs: String? = null,
)

/**
 * All three fields default to null, so an empty object decodes to a promoted app with nothing set.
 */
@Serializable
data class PromotedAppDto(val name: String? = null, val icon: String? = null, val description: String? = null)
