/*
 * Adapts AppModule's dispatcher method to a Provider: on each get it asks the context provider for
 * a Context and passes it to the module.
 */
package com.renbevia.smartplus.di.modules;

import android.content.Context;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_GetFirebaseDispatcherFactory implements Factory<FirebaseJobDispatcher> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_GetFirebaseDispatcherFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseJobDispatcher get() {
    // Caches nothing, so every call builds a new dispatcher. A null from the module raises
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.getFirebaseDispatcher(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseJobDispatcher> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_GetFirebaseDispatcherFactory(module, contextProvider);
  }
}
