/*
 * Provides LoginRouter objects. create returns a single shared factory, and that factory builds a
 * new router on each get call.
 */
package com.renbevia.smartplus.domain.router;

import dagger.internal.Factory;

public final class LoginRouter_Factory implements Factory<LoginRouter> {
  private static final LoginRouter_Factory INSTANCE = new LoginRouter_Factory();

  @Override
  public LoginRouter get() {
    return new LoginRouter();
  }

  public static Factory<LoginRouter> create() {
    return INSTANCE;
  }
}
