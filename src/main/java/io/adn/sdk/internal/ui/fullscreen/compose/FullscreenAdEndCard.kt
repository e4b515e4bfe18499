package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.adn.sdk.internal.ui.common.design.compose.closeButton
import androidx.compose.ui.res.stringResource
import io.adn.sdk.R
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.fullscreen.controller.FullscreenAdController
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.internal.ui.utils.toColor
import io.adn.sdk.publisher.AdnClickElement

/**
 * Composable displaying the END_CARD screen of a fullscreen ad.
 *
 * Presents:
 * - The promoted app icon and name
 * - A CTA button
 * - Optional invisible clickable overlay (if redirection is enabled)
 * - Close button
 *
 * @param controller The [FullscreenAdController] whose end card this is.
 * @param modifier Optional [Modifier] applied to the root container.
 */
@Composable
internal fun FullscreenAdEndCard(
    controller: FullscreenAdController,
    modifier: Modifier = Modifier,
) {
    // Each new uiState emission recomposes this screen, which updates the promoted app data and
    // whether redirection is enabled.
    val uiState by controller.uiState.collectAsState()

    val adnEndCardConfig = controller.endCardConfig
    val promotedAppUiState = uiState.promotedAppUiState

    // The background is ARGB 0xF2353935: alpha 0xF2 = 242/255, about 95% opaque.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xF2353935)),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // App icon
            AsyncImage(
                model = promotedAppUiState.icon(),
                contentDescription = null,
                modifier = Modifier
                    .height(130.dp)
                    .clip(RoundedCornerShape(24.dp))
            )
            Spacer(modifier = Modifier
                .height(30.dp)
            )

            // App name
            Text(
                text = promotedAppUiState.name ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp)
                    .wrapContentHeight(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = TextStyle(
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                )

            )
            Spacer(modifier = Modifier
                .height(30.dp)
            )
            // CTA button
            val roundedCornerShape = RoundedCornerShape(26.dp)
            Button(
                onClick = { controller.onEndCardClicked() },
                modifier = Modifier
                    .height(52.dp)
                    .widthIn(min = 120.dp),
                shape = roundedCornerShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = adnEndCardConfig.ctaConfig.backgroundColor.toColor(),
                    contentColor = adnEndCardConfig.ctaConfig.tintColor.toColor(),
                )
            ) {
                Text(text = stringResource(R.string.adn_end_card_cta), color = adnEndCardConfig.ctaConfig.tintColor.toColor(), fontSize = 22.sp)
            }
        }

        // END_CARD redirection: invisible overlay reporting clicks with their coordinates
        if (uiState.isRedirectionEnabled) {
            // Declared after the Column, so it lies above the icon, name and CTA in z-order. It
            // takes the Box's full size without affecting how the Box is measured, and it reports
            // each tap as MainMedia with its x and y.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickWithCoordinates(
                        AdnClickElement.MainMedia,
                    ) { _, _, _ -> controller.onEndCardClicked() }
            )
        }

        // Added last so it is drawn above the redirection overlay and stays tappable. closeButton
        // returns a lambda that must run in this Box's scope, hence invoke(this). Closing the end
        // card goes to onEndCardClose; the controller has no click for a close.
        closeButton(
            adnCloseConfig = adnEndCardConfig.closeConfig,
            onEndCardClose = { controller.onEndCardClose() },
            onUserClose = {},
        ).invoke(this)
    }
}
