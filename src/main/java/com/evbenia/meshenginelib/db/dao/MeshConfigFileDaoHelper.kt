/*
 * Stores network names as keys in the shared-preferences store, each mapped to a relative file
 * path such as "mesh/Home.mesh". Every call needs DaoSessionHelper.init first, otherwise !!
 * throws. Removal deletes the file under filesDir before dropping the key, and unknown names are
 * ignored.
 */
package com.evbenia.meshenginelib.db.dao

import com.evbenia.meshenginelib.core.MeshCore
import java.io.File

// network name -> file (relative to filesDir) holding its serialised MeshInfo
object MeshConfigFileDaoHelper {

    fun getMeshConfigFilePath(networkName: String): String = "mesh/$networkName.mesh"

    fun addMeshConfig(networkName: String) {
        DaoSessionHelper.session!!.edit().putString(networkName, getMeshConfigFilePath(networkName)).apply()
    }

    fun removeMeshConfigByName(networkName: String) {
        val path = DaoSessionHelper.session!!.getString(networkName, null) ?: return
        File(MeshCore.getInstance().context!!.filesDir, path).delete()
        DaoSessionHelper.session!!.edit().remove(networkName).apply()
    }

    fun existMeshConfig(networkName: String): Boolean = DaoSessionHelper.session!!.contains(networkName)

    fun getAllMeshConfig(): Map<String, *> = DaoSessionHelper.session!!.all
}
