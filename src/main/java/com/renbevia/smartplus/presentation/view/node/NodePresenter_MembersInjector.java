/*
 * Injects the MeshNavigator field into an existing NodePresenter, the step that runs after its
 * constructor.
 */
package com.renbevia.smartplus.presentation.view.node;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NodePresenter_MembersInjector implements MembersInjector<NodePresenter> {
    private final Provider<MeshNavigator> mMeshNavigatorProvider;

    public NodePresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
        this.mMeshNavigatorProvider = mMeshNavigatorProvider;
    }

    public static MembersInjector<NodePresenter> create(
            Provider<MeshNavigator> mMeshNavigatorProvider) {
        return new NodePresenter_MembersInjector(mMeshNavigatorProvider);
    }

    @Override
    public void injectMembers(NodePresenter instance) {
        // A null target fails fast with NullPointerException, before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Direct field assignment, so the field must be visible from this package. Each call asks
        // the provider afresh.
        instance.mMeshNavigator = mMeshNavigatorProvider.get();
    }
}
