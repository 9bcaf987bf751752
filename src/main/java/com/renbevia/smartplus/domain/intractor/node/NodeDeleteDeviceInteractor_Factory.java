/*
 * Dagger factory for NodeDeleteDeviceInteractor with no dependencies: create returns the shared
 * INSTANCE, and get makes a new interactor through the no-argument constructor on each call.
 */
package com.renbevia.smartplus.domain.intractor.node;

import dagger.internal.Factory;

public final class NodeDeleteDeviceInteractor_Factory
    implements Factory<NodeDeleteDeviceInteractor> {
  private static final NodeDeleteDeviceInteractor_Factory INSTANCE =
      new NodeDeleteDeviceInteractor_Factory();

  @Override
  public NodeDeleteDeviceInteractor get() {
    return new NodeDeleteDeviceInteractor();
  }

  public static Factory<NodeDeleteDeviceInteractor> create() {
    return INSTANCE;
  }
}
