/*
 * Produces NodeMeshInteractor objects for Dagger in two steps, construction and then field
 * injection through the stored members injector, returning a distinct object from every get call.
 */
package com.renbevia.smartplus.domain.intractor.node;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class NodeMeshInteractor_Factory implements Factory<NodeMeshInteractor> {
  private final MembersInjector<NodeMeshInteractor> nodeMeshInteractorMembersInjector;

  public NodeMeshInteractor_Factory(
      MembersInjector<NodeMeshInteractor> nodeMeshInteractorMembersInjector) {
    this.nodeMeshInteractorMembersInjector = nodeMeshInteractorMembersInjector;
  }

  @Override
  public NodeMeshInteractor get() {
    NodeMeshInteractor instance = new NodeMeshInteractor();
    // This must come before the return; without it the interactor would reach callers with its
    // injected fields still null.
    nodeMeshInteractorMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<NodeMeshInteractor> create(
      MembersInjector<NodeMeshInteractor> nodeMeshInteractorMembersInjector) {
    return new NodeMeshInteractor_Factory(nodeMeshInteractorMembersInjector);
  }
}
