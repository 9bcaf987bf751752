/*
 * Provides VerificationRouter objects through one shared factory instance. create returns that
 * instance, and get builds a new router each time it is called.
 */
package com.renbevia.smartplus.domain.router;

import dagger.internal.Factory;

public final class VerificationRouter_Factory implements Factory<VerificationRouter> {
  private static final VerificationRouter_Factory INSTANCE = new VerificationRouter_Factory();

  @Override
  public VerificationRouter get() {
    return new VerificationRouter();
  }

  public static Factory<VerificationRouter> create() {
    return INSTANCE;
  }
}
