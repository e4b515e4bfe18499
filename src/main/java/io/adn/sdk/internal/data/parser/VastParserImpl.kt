package io.adn.sdk.internal.data.parser

import android.util.Xml
import io.adn.sdk.internal.data.dto.VastDto
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * VAST parser implementation using Android's XmlPullParser.
 *
 * If parsing fails for any reason, the exception is caught and null is returned.
 */
class VastParserImpl : VastParser {

    /**
     * Parses a VAST XML string into a VastDto using XmlPullParser.
     *
     * If parsing fails for any reason, returns null instead of throwing an exception.
     *
     * @param vastXml The raw VAST XML string to parse
     * @return VastDto if parsing succeeds, null otherwise
     */
    override suspend fun invoke(vastXml: String): VastDto? = runCatching {
        // The reader is closed once parsing finishes, whether parseVast returns or throws;
        // runCatching turns any exception into null.
        StringReader(vastXml).use { reader ->
            val parser = Xml.newPullParser().apply {
                // With namespace processing off, element names keep any prefix exactly as written.
                setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                setInput(reader)
            }
            parseVast(parser)
        }
    }.getOrNull()
}
