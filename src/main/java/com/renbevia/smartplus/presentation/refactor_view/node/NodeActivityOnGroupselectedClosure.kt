/*
 * Switches to the UI thread before touching the dialog or views, and closes the progress dialog in
 * every case. On ENGINE_SUCCESS it logs the move and hands groupName back through returnResult;
 * any other code shows a try-later snackbar on node_container.
 */
package com.renbevia.smartplus.presentation.refactor_view.node

import android.view.View

import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.Utility
import com.renbevia.smartplus.utils.logfile.FileWrite

// Result of moving the node to another room: open the new room, or tell the user it failed.
internal class NodeActivityOnGroupselectedClosure(
    private val activity: NodeActivity,
    private val groupName: String
) : (MeshCommand?, Int) -> Unit {
    override fun invoke(cmd: MeshCommand?, result: Int) {
        activity.runOnUiThread {
            activity.hideDialog()
            if (result == MeshState.ENGINE_SUCCESS.value) {
                FileWrite.getInstance().save("${activity.mNodeName} moved to $groupName")
                // Passes false here, while the reset path passes true.
                activity.returnResult(false, groupName)
            } else {
                Utility.snackBar(activity.getString(R.string.try_after_some_time), activity.findViewById<View>(R.id.node_container))
            }
        }
    }
}
