/*
 * Close button styles and the four corners a control can be placed in.
 */
package io.adn.sdk.internal.domain.model.ui

internal enum class CloseButtonType { ProgressbarWithClose, CountdownWithClose, SimpleCross, GoToStore }

internal enum class LayoutPosition { TopLeft, TopRight, BottomLeft, BottomRight }
