/*
 * Writes a MeshNavigator obtained from a Provider into the mMeshNavigator field of a given
 * NodeMeshInteractor, which NodeMeshInteractor_Factory relies on after constructing the object.
 */
package com.renbevia.smartplus.domain.intractor.node;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NodeMeshInteractor_MembersInjector
    implements MembersInjector<NodeMeshInteractor> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public NodeMeshInteractor_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<NodeMeshInteractor> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new NodeMeshInteractor_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(NodeMeshInteractor instance) {
    if (instance == null) {
      // A null target is refused with an explicit message instead of failing at the assignment.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call fetches from the provider again rather than caching a navigator here.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
