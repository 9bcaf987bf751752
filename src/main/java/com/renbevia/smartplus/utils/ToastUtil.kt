/*
 * Shows a message in a short-duration toast.
 */
package com.renbevia.smartplus.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {

    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
