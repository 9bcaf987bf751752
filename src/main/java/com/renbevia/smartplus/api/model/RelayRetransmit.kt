/*
 * Pairs a count and an interval, both nullable Ints without defaults.
 */
package com.renbevia.smartplus.api.model

data class RelayRetransmit(
    var count: Int?,
    var interval: Int?
)
