/*
 * Parses VAST XML in two passes. readTree turns pull-parser events into a small element tree, and
 * parseVast walks that tree by element name into a VastDto. Lookups see direct children only, so
 * each path must list every level. Missing elements give null or empty lists; only a document with
 * no element or a root other than VAST throws.
 */
package io.adn.sdk.internal.data.source.loader.vast

import io.adn.sdk.internal.data.source.dto.VastCompanionDto
import io.adn.sdk.internal.data.source.dto.VastDto
import io.adn.sdk.internal.data.source.dto.VastIconDto
import io.adn.sdk.internal.data.source.dto.VastLinearDto
import io.adn.sdk.internal.data.source.dto.VastMediaFileDto
import io.adn.sdk.internal.domain.model.ad.VastLinearTracking
import io.adn.sdk.internal.domain.model.ad.VastOffset
import io.adn.sdk.internal.domain.model.ad.VastProgressTracking
import io.adn.sdk.internal.domain.model.ad.VastResource
import org.xmlpull.v1.XmlPullParser

/** A parsed element: its attributes, text and child elements. */
private class Node(val name: String, val attrs: Map<String, String>) {
    val children = mutableListOf<Node>()
    var text = ""

    fun all(name: String): List<Node> = children.filter { it.name == name }

    fun first(name: String): Node? = children.firstOrNull { it.name == name }

    /**
     * Each step keeps the named children of every node reached so far. For example,
     * find("TrackingEvents", "Tracking") gives all Tracking elements under any TrackingEvents
     * child.
     */
    fun find(vararg path: String): List<Node> = path.fold(listOf(this)) { nodes, step -> nodes.flatMap { it.all(step) } }

    /**
     * Elements with empty text are skipped.
     */
    fun texts(vararg path: String) = find(*path).map { it.text }.filter { it.isNotEmpty() }
}

private fun XmlPullParser.readTree(): Node {
    // Holds the open elements, innermost last; the top one is the parent of the next start tag.
    val stack = ArrayDeque<Node>()
    var root: Node? = null
    while (next() != XmlPullParser.END_DOCUMENT) {
        when (eventType) {
            XmlPullParser.START_TAG -> {
                val node = Node(name, (0 until attributeCount).associate { getAttributeName(it) to getAttributeValue(it) })
                // Only the first element, which opens while the stack is empty, becomes root.
                stack.lastOrNull()?.children?.add(node) ?: run { root = node }
                stack.addLast(node)
            }
            // Text and CDATA chunks are trimmed and joined, so a URL split between them comes out
            // whole. The text goes only to the innermost open element.
            XmlPullParser.TEXT, XmlPullParser.CDSECT -> stack.lastOrNull()?.let { it.text += text.trim() }
            XmlPullParser.END_TAG -> stack.removeLast()
        }
    }
    return root ?: error("no VAST element")
}

/** "HH:MM:SS(.mmm)" in milliseconds. */
private fun String.timeMillis(): Long? {
    val parts = trim().split(":")
    if (parts.size != 3) return null
    val seconds = parts[2].toDoubleOrNull() ?: return null
    // Hours and minutes must be whole numbers, while seconds may have a fraction. "00:01:30.5"
    // gives (0 × 3600 + 1 × 60) × 1000 + 30500 = 90500; any other shape gives null.
    return ((parts[0].toLongOrNull() ?: return null) * 3600 + (parts[1].toLongOrNull() ?: return null) * 60) * 1000 + (seconds * 1000).toLong()
}

/**
 * "25%" gives Percents(25), while "12.5%" gives null because the percentage must be a whole
 * number. Anything without % is read as a time.
 */
private fun String.offset(): VastOffset? =
    if (endsWith("%")) removeSuffix("%").trim().toIntOrNull()?.let { VastOffset.Percents(it) } else timeMillis()?.let { VastOffset.Time(it) }

/**
 * Returns static, then HTML, then iframe resources, each in document order. The order matters
 * because icons take only the first one.
 */
private fun Node.resources(): List<VastResource> =
    all("StaticResource").map { VastResource.Static(it.text, it.attrs["creativeType"]) } +
        all("HTMLResource").map { VastResource.Html(it.text) } +
        all("IFrameResource").map { VastResource.IFrame(it.text) }

private fun Node.linear(): VastLinearDto {
    val events = find("TrackingEvents", "Tracking")
    // Unlike texts, this keeps empty tracking URLs.
    fun event(name: String) = events.filter { it.attrs["event"] == name }.map { it.text }
    // Progress entries need a readable offset attribute; the others are dropped.
    val tracking = VastLinearTracking(
        start = event("start"),
        firstQuartile = event("firstQuartile"),
        midpoint = event("midpoint"),
        thirdQuartile = event("thirdQuartile"),
        complete = event("complete"),
        pause = event("pause"),
        resume = event("resume"),
        mute = event("mute"),
        unMute = event("unmute"),
        click = texts("VideoClicks", "ClickTracking"),
        progress = events.filter { it.attrs["event"] == "progress" }
            .mapNotNull { t -> t.attrs["offset"]?.offset()?.let { VastProgressTracking(it, t.text) } },
    )
    // Icons without any resource are skipped.
    return VastLinearDto(
        durationMillis = first("Duration")?.text?.timeMillis(),
        mediaFiles = find("MediaFiles", "MediaFile").map {
            VastMediaFileDto(
                it.text, it.attrs["type"], it.attrs["width"]?.toIntOrNull(), it.attrs["height"]?.toIntOrNull(),
                it.attrs["bitrate"]?.toIntOrNull(), it.attrs["minBitrate"]?.toIntOrNull(), it.attrs["maxBitrate"]?.toIntOrNull(),
            )
        },
        clickThrough = first("VideoClicks")?.first("ClickThrough")?.text,
        tracking = tracking,
        icons = find("Icons", "Icon").mapNotNull { icon -> icon.resources().firstOrNull()?.let { VastIconDto(it) } },
    )
}

/** Reads one VAST document (the first Ad: InLine or Wrapper). */
internal fun XmlPullParser.parseVast(): VastDto {
    val vast = readTree()
    require(vast.name == "VAST") { "not a VAST document: ${vast.name}" }
    // Only the first Ad is read, with InLine preferred over Wrapper. If neither is present, the
    // result has no adTagUri and no creatives.
    val ad = vast.first("Ad")?.let { it.first("InLine") ?: it.first("Wrapper") }
    val creatives = ad?.find("Creatives", "Creative").orEmpty()
    return VastDto(
        adTagUri = ad?.first("VASTAdTagURI")?.text,
        impressions = ad?.texts("Impression").orEmpty(),
        errors = ad?.texts("Error").orEmpty(),
        linears = creatives.flatMap { it.all("Linear") }.map { it.linear() },
        companions = creatives.flatMap { it.find("CompanionAds", "Companion") }.map {
            VastCompanionDto(
                it.attrs["width"]?.toIntOrNull(), it.attrs["height"]?.toIntOrNull(), it.resources(),
                it.first("CompanionClickThrough")?.text, it.texts("CompanionClickTracking"),
            )
        },
    )
}
