/*
 * Builds diagnostic event bodies from local device and app info plus the registry's current
 * config. It encodes them as JSON with kotlinx.serialization and hands the string to the event
 * dispatcher.
 */
package io.adn.sdk.internal.data.analytics

import io.adn.sdk.internal.Diagnostic
import io.adn.sdk.internal.DiagnosticEventBody
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.EventDispatcher
import io.adn.sdk.internal.common.logging.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.ConfigRegistry
import io.adn.sdk.internal.data.source.api.local.LocalDataSource
import io.adn.sdk.internal.domain.constants.DiagnosticConstants
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/** Logs each diagnostic and, when the init config enables diagnostics, posts it to the collector as an sdk_diagnostic event. */
internal class DiagnosticReporterImpl(
    private val local: LocalDataSource,
    private val sender: EventDispatcher,
) : DiagnosticReporter {
    override fun report(diagnostic: Diagnostic, error: String) {
        // Logging happens first and always, even when diagnostics are turned off, with the
        // diagnostic's name as the tag.
        Logger.e(diagnostic.name, error)
        // The config is read once, so the enabled check and extraInitDebug come from the same
        // config.
        val config = ConfigRegistry.config
        if (!config.diagnosticEnabled) return
        // The bid, campaign, session, init and ad-type fields are null because no such context
        // reaches report. The error text goes into tags as a JSON string under the
        // error-description key.
        val body = DiagnosticEventBody(
            id = randomUUID(),
            createdAt = utcNow(),
            eventType = diagnostic.name,
            deviceModel = local.systemInfo.model,
            appVersion = local.appInfo.appVersion,
            bundleId = local.appInfo.appBundleId,
            osVersion = local.systemInfo.osVersion,
            extraInitDebug = config.extraInitDebug,
            bidId = null,
            campaignId = null,
            initStarted = null,
            sessionId = null,
            adType = null,
            mediation = local.externalData.mediationType.value,
            tags = linkedMapOf(DiagnosticConstants.ERROR_DESCRIPTION to JsonPrimitive(error)),
        )
        sender.send(Json.encodeToString(body))
    }
}
