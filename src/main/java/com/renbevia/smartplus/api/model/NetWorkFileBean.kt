package com.renbevia.smartplus.api.model

/**
 * The mesh network JSON kept in the user's cloud file "meshNetwork".
 */
data class NetWorkFileBean(
    var meshName: String?,
    var provisioners: List<Provisioner>?
)
