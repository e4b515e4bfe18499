/*
 * Parses a VAST XML string with Android's pull parser and leaves element handling to the parseVast
 * extension.
 */
package io.adn.sdk.internal.data.source.loader.vast

import android.util.Xml
import io.adn.sdk.internal.data.source.dto.VastDto
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

internal class VastParserImpl : VastParser {

    // Any parsing failure yields null
    override suspend operator fun invoke(vastXml: String): VastDto? {
        return runCatching {
            // use closes the reader even when parsing throws.
            StringReader(vastXml).use {
                val parser: XmlPullParser = Xml.newPullParser()
                // With namespace processing off, prefixed tags keep their raw qualified names.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(it)
                parser.parseVast()
            }
        }.getOrNull()
    }
}
