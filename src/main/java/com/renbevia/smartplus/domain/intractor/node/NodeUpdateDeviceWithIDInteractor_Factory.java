/*
 * Supplies NodeUpdateDeviceWithIDInteractor objects through Dagger's Factory interface,
 * constructing each with no arguments.
 */
package com.renbevia.smartplus.domain.intractor.node;

import dagger.internal.Factory;

public final class NodeUpdateDeviceWithIDInteractor_Factory
    implements Factory<NodeUpdateDeviceWithIDInteractor> {
  private static final NodeUpdateDeviceWithIDInteractor_Factory INSTANCE =
      new NodeUpdateDeviceWithIDInteractor_Factory();

  @Override
  public NodeUpdateDeviceWithIDInteractor get() {
    // Each call builds a fresh interactor; none is cached.
    return new NodeUpdateDeviceWithIDInteractor();
  }

  public static Factory<NodeUpdateDeviceWithIDInteractor> create() {
    // The factory holds no state, so callers share one instance.
    return INSTANCE;
  }
}
