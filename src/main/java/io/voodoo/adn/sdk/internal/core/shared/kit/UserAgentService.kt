/*
 * An operator interface whose invocation returns a user-agent string.
 */
package io.voodoo.adn.sdk.internal.core.shared.kit

interface UserAgentService {
	operator fun invoke(): String
}
