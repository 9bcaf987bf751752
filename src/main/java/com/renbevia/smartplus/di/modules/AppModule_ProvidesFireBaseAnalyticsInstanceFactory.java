/*
 * Provider for FirebaseAnalytics that resolves a Context on each get and passes it to
 * AppModule.providesFireBaseAnalyticsInstance, which returns FirebaseAnalytics.getInstance for
 * that context.
 */
package com.renbevia.smartplus.di.modules;

import android.content.Context;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidesFireBaseAnalyticsInstanceFactory implements Factory<FirebaseAnalytics> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesFireBaseAnalyticsInstanceFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    // Holds no instance itself, so repeated calls return whatever getInstance gives back. A null
    // result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesFireBaseAnalyticsInstance(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseAnalytics> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvidesFireBaseAnalyticsInstanceFactory(module, contextProvider);
  }
}
