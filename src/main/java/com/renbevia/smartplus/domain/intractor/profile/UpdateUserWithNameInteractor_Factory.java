/*
 * Supplies new UpdateUserWithNameInteractor objects to the dependency graph: one shared, stateless
 * factory instance is handed out by create, and each get call builds a fresh object.
 */
package com.renbevia.smartplus.domain.intractor.profile;

import dagger.internal.Factory;

public final class UpdateUserWithNameInteractor_Factory implements Factory<UpdateUserWithNameInteractor> {
  private static final UpdateUserWithNameInteractor_Factory INSTANCE = new UpdateUserWithNameInteractor_Factory();

  @Override
  public UpdateUserWithNameInteractor get() {
    return new UpdateUserWithNameInteractor();
  }

  public static Factory<UpdateUserWithNameInteractor> create() {
    return INSTANCE;
  }
}
