/*
 * Supplies AddDeviceOtaPresenter instances through one shared, stateless factory: create() always
 * returns that same factory, and each get() call builds a new presenter that takes no
 * dependencies.
 */
package com.renbevia.smartplus.presentation.view.adddevice;

import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceOtaPresenter;

import dagger.internal.Factory;

public final class AddDeviceOtaPresenter_Factory implements Factory<AddDeviceOtaPresenter> {
  private static final AddDeviceOtaPresenter_Factory INSTANCE = new AddDeviceOtaPresenter_Factory();

  @Override
  public AddDeviceOtaPresenter get() {
    return new AddDeviceOtaPresenter();
  }

  public static Factory<AddDeviceOtaPresenter> create() {
    return INSTANCE;
  }
}
