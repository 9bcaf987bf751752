/*
 * Presenter for the create-room screen that ties the view's lifecycle to the mesh interactor and
 * relays proxy states to the view. It also checks new room names against the interactor's group
 * list. setView must run before getProxyState or any interactor callback, because mView is
 * lateinit.
 */
package com.renbevia.smartplus.presentation.view.home

import com.renbevia.smartplus.domain.intractor.createRoom.CreateRoomMeshInteractor
import com.renbevia.smartplus.meshbridge.MeshNavigator
import com.renbevia.smartplus.presentation.components.NetworkIndicatorState

import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

class CreateRoomPresenter @Inject constructor(var createRoomMeshInteractor: CreateRoomMeshInteractor) :
    CreateRoomContract.Presenter,
    CreateRoomMeshInteractor.CreateRoomMeshInteractorCallBack {
    @Inject
    lateinit var mMeshNavigator: MeshNavigator
    private lateinit var mView: CreateRoomContract.View
    /**
     * Overwritten with the latest group list on each name check.
     */
    private val mListRooms: ArrayList<String> = arrayListOf()

    override fun setView(view: CreateRoomContract.View) {
        mView = view
    }

    override fun onViewCreated() {
    }

    override fun onViewVisible() {
        // Registers while visible. onViewDestroyed removes it, so the two calls stay paired.
        createRoomMeshInteractor.setProxyStatusDelegate()
    }

    override fun onViewDestroyed() {
        createRoomMeshInteractor.removeProxyStatusDelegate()
    }

    /**
     * Returns false when the group list is null or empty.
     */
    fun isNameAlreadyUsed(name: String): Boolean {
        val allGroupsList: List<String>? = createRoomMeshInteractor.getAllGroups()
        if (allGroupsList != null) {
            if(allGroupsList.isNotEmpty()) {
                var sameNameExists = false
                mListRooms.clear()
                mListRooms.addAll(allGroupsList)
                for (index in 0 until mListRooms.size) {
                    Timber.d("room name = ${mListRooms[index]}current room name=${name}")
                    // The match ignores case under the default locale, so "Kitchen" against
                    // "kitchen" gives true. The loop does not stop at the first match.
                    if (mListRooms[index].lowercase(Locale.getDefault()) == name.lowercase(Locale.getDefault())) {
                        Timber.d("room name found")
                        sameNameExists = true
                    }
                }
                return sameNameExists
            }
        }
        return false
    }

    override fun getProxyState() {
        mView.onProxyStatus(createRoomMeshInteractor.getCurrentProxyState())
    }

    override fun onNetworkIndicatorClick() {
        createRoomMeshInteractor.connectToNetwork(true)
    }

    override fun getDeviceCountInAccount():Int {
        return createRoomMeshInteractor.getAllDeviceCount()
    }

    /**
     * The state may be null and is passed on unchanged.
     */
    override fun onProxyStatusFromInteractor(state: NetworkIndicatorState?) {
        mView.onProxyStatus(state)
    }
}
