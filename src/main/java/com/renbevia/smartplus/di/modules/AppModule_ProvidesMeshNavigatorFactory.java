/*
 * Supplies MeshNavigator objects to Dagger. Each get fetches a Context from the injected provider
 * and passes it to AppModule.providesMeshNavigator.
 */
package com.renbevia.smartplus.di.modules;

import android.content.Context;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidesMeshNavigatorFactory implements Factory<MeshNavigator> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesMeshNavigatorFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MeshNavigator get() {
    // Preconditions.checkNotNull throws a NullPointerException if the module returns null, because
    // the provider method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.providesMeshNavigator(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MeshNavigator> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvidesMeshNavigatorFactory(module, contextProvider);
  }
}
