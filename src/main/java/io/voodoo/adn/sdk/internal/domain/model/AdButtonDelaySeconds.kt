/*
 * Maps integer keys 0 through 12 to button delays in seconds; the delays do not ascend in key
 * order.
 */
package io.voodoo.adn.sdk.internal.domain.model

internal enum class AdButtonDelaySeconds(val key: Int, val value: Int) {
    DELAY_5(0, 5),
    DELAY_10(1, 10),
    DELAY_15(2, 15),
    DELAY_25(3, 25),
    DELAY_30(4, 30),
    DELAY_1(5, 1),
    DELAY_4(6, 4),
    DELAY_6(7, 6),
    DELAY_7(8, 7),
    DELAY_8(9, 8),
    DELAY_12(10, 12),
    DELAY_17(11, 17),
    DELAY_20(12, 20)
}
