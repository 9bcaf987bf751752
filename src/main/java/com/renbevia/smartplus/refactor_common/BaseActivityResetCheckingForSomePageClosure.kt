/*
 * Implements a suspend function that collects the shared mesh engine's state flow for as long as
 * the calling coroutine lives and, while the base activity is resumed, drives the view model's
 * reconnect check.
 */
package com.renbevia.smartplus.refactor_common

import com.renbevia.smartplus.meshmanagement.MeshEngineManager
import com.renbevia.smartplus.meshmanagement.MeshState
import com.renbevia.smartplus.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

internal class BaseActivityResetCheckingForSomePageClosure(
	private val baseActivity: BaseActivity
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		MeshEngineManager.shared.mEngine.mMeshStateFlow.collect {
			LogUtil.d("robin_check reconnecting 2222 $it")
			// States that arrive while the activity is not resumed are skipped entirely, so
			// neither reset nor start runs in the background.
			if (baseActivity.isActivityResumed) {
				LogUtil.d("robin_check reconnecting 33333 $it")
				when (it) {
					//【作用描述】
					//- 监听Mesh连接状态：连接成功时重置重连检测，否则启动重连检测
					MeshState.CONNECT_SUCCESS -> baseActivity.mBaseViewModel.resetCheckReconnecting()
					else -> {
						LogUtil.d("robin_check reconnecting 44444")
						baseActivity.mBaseViewModel.startCheckReconnecting()
					}
				}
			}
		}
	}
}
