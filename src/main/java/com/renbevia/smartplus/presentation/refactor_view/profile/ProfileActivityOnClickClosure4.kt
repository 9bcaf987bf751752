/*
 * A two-argument callback that, for non-empty text, saves a sorted copy of that text to a new file
 * in the app's files directory and then shows a snackbar. An empty name does nothing, and the type
 * argument has no effect on the result.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import android.widget.RelativeLayout

import androidx.lifecycle.lifecycleScope

import com.renbevia.smartplus.R
import com.renbevia.smartplus.meshmanagement.MeshCommand
import com.renbevia.smartplus.utils.AppTools
import com.renbevia.smartplus.utils.Utility

import java.io.File

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ProfileActivityOnClickClosure4(private val activity: ProfileActivity) :
    Lambda<Unit>(2), Function2<MeshCommand, String, Unit> {
    override fun invoke(type: MeshCommand, name: String) {
        if (name.isNotEmpty()) {
            // The coroutine belongs to the activity's lifecycleScope and starts on Main.
            // withContext suspends until the IO write finishes, so the snackbar comes after the
            // save. If the write throws, the snackbar is skipped.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // Write the sorted JSON to a timestamped file in the app's files dir
                withContext(Dispatchers.IO) {
                    val file = File(
                        activity.filesDir,
                        "LocalJson" + AppTools.timestampToString() + ".txt"
                    )
                    file.writeText(AppTools.sortingGsonString(name))
                }
                Utility.snackBar(
                    "Save Success",
                    activity.findViewById<RelativeLayout>(R.id.profile_container)
                )
            }
        }
    }
}
