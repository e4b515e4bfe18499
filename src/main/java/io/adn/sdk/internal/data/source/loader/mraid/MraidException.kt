/*
 * Carries an MraidError as an AdException, with error typed as MraidError rather than the base
 * type.
 */
package io.adn.sdk.internal.data.source.loader.mraid

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.MraidError

internal data class MraidException(
    override val error: MraidError,
) : AdException(error)
