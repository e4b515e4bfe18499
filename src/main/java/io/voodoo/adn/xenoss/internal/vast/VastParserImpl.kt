/*
 * Converts VAST XML into the Vast model on Dispatchers.Default. invoke checks the root element and
 * finds the first Ad and its body, then hands the Linear and Companion elements to linear and
 * companion. The DOM helpers at the bottom handle tag lookup and trimmed text. Malformed input
 * becomes a Failure with a message, not an exception.
 */
package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.sdk.internal.core.vast.model.VastResource
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.xenoss.internal.vast.model.Vast
import io.voodoo.adn.xenoss.internal.vast.model.VastCompanion
import io.voodoo.adn.xenoss.internal.vast.model.VastIcon
import io.voodoo.adn.xenoss.internal.vast.model.VastLinear
import io.voodoo.adn.xenoss.internal.vast.model.VastMediaFile
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Element

/**
 * This factory function has the interface's name, so callers write VastParser() as if it were a
 * constructor.
 */
internal fun VastParser(): VastParser = VastParserImpl()

/**
 * Reads the first Ad of a VAST document (InLine or Wrapper) with the DOM parser.
 */
internal class VastParserImpl : VastParser {
    override suspend fun invoke(vastXml: String): Result<Vast, String> = withContext(Dispatchers.Default) {
        val root = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ByteArrayInputStream(vastXml.trim().toByteArray())).documentElement
        } catch (e: Exception) {
            // e.message can be null, which gives the text "VAST parse error: null".
            return@withContext Result.Failure("VAST parse error: ${e.message}")
        }
        if (root.tagName != "VAST") return@withContext Result.Failure("Not a VAST document")
        val ad = root.first("Ad") ?: return@withContext Result.Failure("VAST has no ad")
        val body = ad.first("InLine") ?: ad.first("Wrapper") ?: return@withContext Result.Failure("Ad has no InLine or Wrapper")
        Result.Success(
            Vast(
                adTagUri = body.first("VASTAdTagURI")?.text(),
                impressions = body.texts("Impression"),
                errors = body.texts("Error"),
                linear = body.first("Linear")?.let(::linear),
                companions = body.all("Companion").map(::companion),
            )
        )
    }

    // A MediaFile with blank text is dropped. A missing type attribute reads as an empty string,
    // not null. A missing or non-numeric width becomes 0.
    private fun linear(linear: Element) = VastLinear(
        mediaFiles = linear.all("MediaFile").mapNotNull { file ->
            file.text()?.let { VastMediaFile(it, file.getAttribute("type"), file.getAttribute("width").toIntOrNull() ?: 0) }
        },
        clickThrough = linear.first("ClickThrough")?.text(),
        clickTracking = linear.texts("ClickTracking"),
        trackingEvents = linear.all("Tracking").filter { it.text() != null }
            .groupBy({ it.getAttribute("event") }, { it.text()!! }),
        icon = linear.first("Icon")?.let { icon ->
            VastIcon(icon.first("IconClickThrough")?.text(), icon.texts("IconClickTracking"), icon.texts("IconViewTracking"))
        },
    )

    private fun companion(companion: Element) = VastCompanion(
        resource = companion.first("StaticResource")?.let { res ->
            res.text()?.let { VastResource.Static(it, res.getAttribute("creativeType")) }
        } ?: companion.first("HTMLResource")?.text()?.let { VastResource.Html(it) }
        ?: companion.first("IFrameResource")?.text()?.let { VastResource.IFrame(it) },
        clickThrough = companion.first("CompanionClickThrough")?.text(),
        clickTracking = companion.texts("CompanionClickTracking"),
        creativeViewTracking = trackingEvents(companion, "creativeView"),
    )

    private fun trackingEvents(element: Element, event: String) =
        element.all("Tracking").filter { it.getAttribute("event") == event }.mapNotNull { it.text() }

    private fun Element.all(tag: String): List<Element> =
        getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

    private fun Element.first(tag: String): Element? = all(tag).firstOrNull()

    private fun Element.texts(tag: String): List<String> = all(tag).mapNotNull { it.text() }

    // Empty or whitespace-only text counts as absent, so callers drop such elements.
    private fun Element.text(): String? = textContent?.trim()?.takeIf { it.isNotEmpty() }
}
