package io.adn.sdk.internal.data.service

/**
 * Holder for the cellular network's carrier name, MCC and MNC.
 */
internal data class CellularNetworkInfo(
    val carrierName: String,
    val mcc: Int,
    val mnc: Int,
) {
    /**
     * A parsed PLMN never yields -1, since its digit-only codes are never negative.
     */
    companion object {
        /** MCC/MNC -1 and an empty carrier name mean unknown. */
        val UNKNOWN = CellularNetworkInfo(carrierName = "", mcc = -1, mnc = -1)
    }
}
