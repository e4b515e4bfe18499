/*
 * Drives an end card screen: it exposes UI state seeded from the end card, adds the promoted app
 * image once loaded, and forwards clicks and close requests to a listener set by the caller.
 * Calling onShow before clicks gives the click data a show time; until then it is null. Each click
 * also reports a diagnostic event through one reused builder. Calling destroy drops the listener,
 * so later clicks and closes reach no one.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEndCard
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToClickData
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenEndCardUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdEndCardUiState
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@Suppress("LongParameterList")
internal class FullscreenEndCardViewModel(
    val endCard: FullscreenAdEndCard,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
) : Destroyable {

    /**
     * Seeded synchronously from the end card, so the UI has state before any asset is loaded.
     */
    private val endCardUiState = MutableStateFlow(endCard.mapToFullscreenEndCardUiState())
    val uiState: StateFlow<FullscreenAdEndCardUiState> = endCardUiState.asStateFlow()

    /**
     * Null until setListener and again after destroy; the safe calls below then silently drop
     * events.
     */
    private var endCardListener: FullscreenEndCardListener? = null
    /**
     * Null until onShow, so clicks before showing pass a null show time.
     */
    private var showTime: Long? = null
    /**
     * One builder shared across clicks; each click overwrites its element id before reporting.
     */
    private val diagnosticEndCardClick = DiagnosticEventBuilder.EndCardClick()

    private fun loadPromotedAppAssets() {
        // If the use case returns null, the state keeps its previous bitmap.
        prepareAssetsUseCase.loadPromotedAppAsset(endCard.promotedApp)?.let { file ->
            endCardUiState.update {
                it.copy(
                    promotedAppUiState = it.promotedAppUiState.copy(
                        bitmap = file,
                    ),
                )
            }
        }
    }

    override fun destroy() {
        endCardListener = null
    }

    fun loadEndCard() {
        loadPromotedAppAssets()
    }

    fun onClicked(
        element: AdnClickElement,
        clickPosition: ClickPosition? = null,
    ) {
        val clickData = mapToClickData(
            null,
            "endcard",
            element,
            clickPosition,
            showTime = showTime,
        )

        endCardListener?.onEndCardClicked(
            endCard = endCard,
            clickData = clickData,
        )

        // Reported even when no listener is set.
        diagnosticEndCardClick.updateElementIdProperty(element)
        diagnosticReporter.reportEvent(diagnosticEndCardClick)
    }

    fun onClose() {
        endCardListener?.onEndCardClose()
    }

    fun onShow() {
        showTime = System.currentTimeMillis()
    }

    fun setListener(listener: FullscreenEndCardListener) {
        endCardListener = listener
    }
}
