/*
 * Launches a BaseActivity subclass from any Activity through an explicit Intent, either plainly or
 * for a result identified by a request code.
 */
package com.renbevia.smartplus.utils

import android.app.Activity
import android.content.Intent
import com.renbevia.smartplus.refactor_common.BaseActivity

class ActivityUtils {

    companion object {

        fun <T : BaseActivity> goToActivity(activity: Activity, tClass: Class<T>) {
            activity.startActivity(Intent(activity,tClass))
        }

        fun <T : BaseActivity> goToActivityForResult(activity: Activity,tClass: Class<T>,requestCode: Int) {
            // The caller's onActivityResult receives requestCode back to match the result.
            activity.startActivityForResult(Intent(activity,tClass),requestCode)
        }

    }
}
