/*
 * Supplies DownloadTask objects to Dagger by calling AppModule.providesDownloadManager on every
 * get, with no caching in this class. A null result fails immediately with a NullPointerException
 * carrying the message shown.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.utils.DownloadTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesDownloadManagerFactory implements Factory<DownloadTask> {
  private final AppModule module;

  public AppModule_ProvidesDownloadManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DownloadTask get() {
    return Preconditions.checkNotNull(
        module.providesDownloadManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DownloadTask> create(AppModule module) {
    return new AppModule_ProvidesDownloadManagerFactory(module);
  }
}
