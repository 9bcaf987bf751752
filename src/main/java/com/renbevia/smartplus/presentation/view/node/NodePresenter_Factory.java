/*
 * Builds NodePresenter objects for Dagger in two steps. It constructs the presenter from three
 * providers (delete, update-by-ID and mesh interactors), then passes the new instance to a
 * MembersInjector for field injection. Only providers are stored, so every dependency is resolved
 * lazily when get is called. The static create method simply forwards its arguments to the
 * constructor.
 */
package com.renbevia.smartplus.presentation.view.node;

import com.renbevia.smartplus.domain.intractor.node.NodeDeleteDeviceInteractor;
import com.renbevia.smartplus.domain.intractor.node.NodeMeshInteractor;
import com.renbevia.smartplus.domain.intractor.node.NodeUpdateDeviceWithIDInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class NodePresenter_Factory implements Factory<NodePresenter> {
    /**
     * Applied after construction, so any field it fills is still uninjected while the
     * NodePresenter constructor runs.
     */
    private final MembersInjector<NodePresenter> nodePresenterMembersInjector;

    private final Provider<NodeDeleteDeviceInteractor> nodeDeleteDeviceInteractorProvider;

    private final Provider<NodeUpdateDeviceWithIDInteractor>
            nodeUpdateDeviceWithIDInteractorProvider;

    private final Provider<NodeMeshInteractor> nodeMeshInteractorProvider;

    public NodePresenter_Factory(
            MembersInjector<NodePresenter> nodePresenterMembersInjector,
            Provider<NodeDeleteDeviceInteractor> nodeDeleteDeviceInteractorProvider,
            Provider<NodeUpdateDeviceWithIDInteractor> nodeUpdateDeviceWithIDInteractorProvider,
            Provider<NodeMeshInteractor> nodeMeshInteractorProvider) {
        this.nodePresenterMembersInjector = nodePresenterMembersInjector;
        this.nodeDeleteDeviceInteractorProvider = nodeDeleteDeviceInteractorProvider;
        this.nodeUpdateDeviceWithIDInteractorProvider = nodeUpdateDeviceWithIDInteractorProvider;
        this.nodeMeshInteractorProvider = nodeMeshInteractorProvider;
    }

    @Override
    public NodePresenter get() {
        // Providers are read in constructor-parameter order: delete, update-by-ID, then mesh
        // interactor. A new presenter is built on every get.
        NodePresenter instance = new NodePresenter(
                        nodeDeleteDeviceInteractorProvider.get(),
                        nodeUpdateDeviceWithIDInteractorProvider.get(),
                        nodeMeshInteractorProvider.get());
        // This must follow construction because it works on an existing object. The presenter is
        // returned only once both constructor and field dependencies are in place.
        nodePresenterMembersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Forwards its arguments in the same order the constructor expects and resolves nothing
     * itself.
     */
    public static Factory<NodePresenter> create(
            MembersInjector<NodePresenter> nodePresenterMembersInjector,
            Provider<NodeDeleteDeviceInteractor> nodeDeleteDeviceInteractorProvider,
            Provider<NodeUpdateDeviceWithIDInteractor> nodeUpdateDeviceWithIDInteractorProvider,
            Provider<NodeMeshInteractor> nodeMeshInteractorProvider) {
        return new NodePresenter_Factory(
                nodePresenterMembersInjector,
                nodeDeleteDeviceInteractorProvider,
                nodeUpdateDeviceWithIDInteractorProvider,
                nodeMeshInteractorProvider);
    }
}
