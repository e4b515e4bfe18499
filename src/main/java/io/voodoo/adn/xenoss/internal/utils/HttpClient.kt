/*
 * Shares one Ktor client on the OkHttp engine, built lazily the first time httpClientInstance is
 * called.
 */
package io.voodoo.adn.xenoss.internal.utils

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/**
 * One HTTP client for the kit's downloads and tracking calls.
 */
private val Instance: HttpClient by lazy { HttpClient(OkHttp) }

internal fun httpClientInstance(): HttpClient = Instance
