/*
 * Plain data holder whose four properties are all nullable and mutable.
 */
package com.renbevia.smartplus.api.model

data class Provisioner(
    var UUID: String?,
    var allocatedGroupRange: List<AllocatedGroupRange>?,
    var allocatedUnicastRange: List<AllocatedUnicastRange>?,
    var provisionerName: String?
)
