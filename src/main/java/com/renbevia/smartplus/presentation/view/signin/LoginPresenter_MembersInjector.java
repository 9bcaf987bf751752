/*
 * Sets the mMeshNavigator field of a LoginPresenter after the presenter has been constructed,
 * using a Provider held since construction. Each injectMembers call rejects a null target, then
 * writes one value fetched from the provider.
 */
package com.renbevia.smartplus.presentation.view.signin;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginPresenter_MembersInjector implements MembersInjector<LoginPresenter> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public LoginPresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<LoginPresenter> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new LoginPresenter_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(LoginPresenter instance) {
    // A null presenter fails here, before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every injectMembers call asks the provider again; this class keeps no navigator of its own
    // between calls.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
