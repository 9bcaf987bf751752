/*
 * A unicast address range, with high and low ends as nullable strings.
 */
package com.renbevia.smartplus.api.model

data class AllocatedUnicastRange(
    var highAddress: String?,
    var lowAddress: String?
)
