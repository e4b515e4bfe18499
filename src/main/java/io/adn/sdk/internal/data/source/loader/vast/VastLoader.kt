/*
 * Loads a VastAdEntity from an adm string and reports failure through Result.
 */
package io.adn.sdk.internal.data.source.loader.vast

import io.adn.sdk.internal.domain.model.ad.VastAdEntity

internal interface VastLoader {

    suspend operator fun invoke(adm: String): Result<VastAdEntity>
}
