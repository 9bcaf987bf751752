package com.renbevia.smartplus.domain.intractor.node;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class NodeMeshInteractor_Factory implements Factory<NodeMeshInteractor> {
  private final MembersInjector<NodeMeshInteractor> nodeMeshInteractorMembersInjector;

  public NodeMeshInteractor_Factory(
      MembersInjector<NodeMeshInteractor> nodeMeshInteractorMembersInjector) {
    this.nodeMeshInteractorMembersInjector = nodeMeshInteractorMembersInjector;
  }

  @Override
  public NodeMeshInteractor get() {
    return MembersInjectors.injectMembers(nodeMeshInteractorMembersInjector, new NodeMeshInteractor());
  }

  public static Factory<NodeMeshInteractor> create(
      MembersInjector<NodeMeshInteractor> nodeMeshInteractorMembersInjector) {
    return new NodeMeshInteractor_Factory(nodeMeshInteractorMembersInjector);
  }
}
