/*
 * Moves a named device from one named group to another by chaining two membership requests: it
 * removes the device from the source group and, only after removal succeeds, adds it to the target
 * group. A failure or timeout at either stage ends the chain and is reported through
 * engine.onCmdStatusResult as ENGINE_ERR_INVALID_STATE or ENGINE_TIME_OUT. Success of the second
 * stage reports ENGINE_SUCCESS. invoke itself returns success as soon as the removal request has
 * been issued.
 */
package com.evbenia.meshenginelib

import com.evbenia.meshenginelib.apihelper.MeshGroupMemberHelper
import com.evbenia.meshenginelib.manager.MeshDeviceManager
import com.evbenia.meshenginelib.manager.MeshGroupManager

// 组件分组
internal class MeshEngineMoveComponentToGroupClosure2(
    private val engine: MeshEngine,
    private val componentName: String,
    private val from: String,
    private val to: String,
    private val onCompletion: OnComponentMoveToGroupCompletion
) : (MeshCommand) -> Pair<MeshState, String> {

    override fun invoke(command: MeshCommand): Pair<MeshState, String> {
        // Implementation for moving component to group
        val targetNode = MeshDeviceManager.getDeviceByName(componentName)!!
        // These group lookups and the device lookup above use !!, so a name that resolves to null
        // throws NullPointerException before any request is made.
        val fromGroup = MeshGroupManager.getGroupByName(from)!!
        val toGroup = MeshGroupManager.getGroupByName(to)!!

        // 先从原分组移除，成功后再加入目标分组
        MeshGroupMemberHelper.removeMember(fromGroup, targetNode) { type, address, groupAdr, nodeInfo, msg ->
            when (type) {
                MeshGroupMemberHelper.EventType.ON_SUCCESS -> {
                    // The node added here is the nodeInfo handed back by the removal callback, not
                    // targetNode.
                    MeshGroupMemberHelper.addMember(toGroup, nodeInfo) { type1, address1, groupAdr1, nodeInfo1, msg1 ->
                        when (type1) {
                            MeshGroupMemberHelper.EventType.ON_SUCCESS -> {
                                // 移动设备成功
                                engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_SUCCESS)
                            }

                            MeshGroupMemberHelper.EventType.ON_FAILED -> {
                                // 移动设备失败
                                engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_ERR_INVALID_STATE)
                            }

                            MeshGroupMemberHelper.EventType.ON_TIMEOUT -> {
                                // 移动设备超时
                                engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_TIME_OUT)
                            }

                            else -> {}
                        }
                    }
                }

                MeshGroupMemberHelper.EventType.ON_TIMEOUT -> {
                    // 移动设备超时
                    engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_TIME_OUT)
                }

                MeshGroupMemberHelper.EventType.ON_FAILED -> {
                    // 移动设备失败
                    engine.onCmdStatusResult(onCompletion, command, MeshState.ENGINE_ERR_INVALID_STATE)
                }

                else -> {}
            }
        }
        // This pair is returned whatever the later events turn out to be, so the caller learns the
        // real outcome only from onCmdStatusResult.
        return Pair(MeshState.ENGINE_SUCCESS, "start successfully")
    }
}
