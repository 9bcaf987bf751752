/*
 * Collects the user for the given id from the view model and writes "first last" into the
 * activity's name label. Null users are skipped, and a user missing either name is skipped with an
 * error log.
 */
package com.renbevia.smartplus.presentation.refactor_view.home

import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

internal class HomeActivityInitObserverClosure(
    private val activity: HomeActivity,
    private val userId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.mViewModel.getUser(userId).collect {
            val userData = it ?: return@collect

            if (userData.firstName.isNullOrEmpty() || userData.lastName.isNullOrEmpty()) {
                LogUtil.e("The last name or first name is empty")
                return@collect
            }

            // If labelName is null, nothing is shown.
            activity.labelName?.text = "${it.firstName} ${it.lastName}"
        }
    }
}
