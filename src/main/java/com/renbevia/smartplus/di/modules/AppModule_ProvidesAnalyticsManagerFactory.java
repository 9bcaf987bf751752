/*
 * Supplies AnalyticsManager by asking the FirebaseAnalytics provider for an instance and handing
 * it to AppModule.providesAnalyticsManager. Building a manager therefore resolves the analytics
 * instance first, on every call.
 */
package com.renbevia.smartplus.di.modules;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidesAnalyticsManagerFactory implements Factory<AnalyticsManager> {
  private final AppModule module;

  private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  public AppModule_ProvidesAnalyticsManagerFactory(
      AppModule module, Provider<FirebaseAnalytics> firebaseAnalyticsProvider) {
    this.module = module;
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
  }

  @Override
  public AnalyticsManager get() {
    // Each call constructs a new AnalyticsManager, as the module method does, and this class keeps
    // no instance. A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesAnalyticsManager(firebaseAnalyticsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsManager> create(AppModule module, Provider<FirebaseAnalytics> firebaseAnalyticsProvider) {
    return new AppModule_ProvidesAnalyticsManagerFactory(module, firebaseAnalyticsProvider);
  }
}
