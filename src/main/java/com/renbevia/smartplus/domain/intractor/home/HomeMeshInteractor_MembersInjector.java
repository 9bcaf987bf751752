/*
 * Sets the mMeshNavigator field on a HomeMeshInteractor that already exists, pulling the value
 * from a Provider each time injectMembers runs.
 */
package com.renbevia.smartplus.domain.intractor.home;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeMeshInteractor_MembersInjector
    implements MembersInjector<HomeMeshInteractor> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public HomeMeshInteractor_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<HomeMeshInteractor> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new HomeMeshInteractor_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(HomeMeshInteractor instance) {
    if (instance == null) {
      // Fails fast on null before touching any field.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // This is a direct field write, so mMeshNavigator must be visible from this package; a new
    // provider lookup happens for each instance injected.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
