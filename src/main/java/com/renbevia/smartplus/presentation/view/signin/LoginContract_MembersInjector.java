/*
 * Sets the mMeshNavigator field of an existing LoginContract object from a Provider held since
 * construction. Each injectMembers call first rejects a null target, then asks the provider for a
 * value and writes it into the field.
 */
package com.renbevia.smartplus.presentation.view.signin;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginContract_MembersInjector implements MembersInjector<LoginContract> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public LoginContract_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<LoginContract> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new LoginContract_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(LoginContract instance) {
    // The null check comes before the provider is asked, so a null target never causes a navigator
    // to be requested.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly rather than through a setter, so the language requires it to
    // be visible from this package.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
