/*
 * Registers the injector for AddDeviceActivity by declaring its subcomponent and placing that
 * subcomponent's factory into the application's class-keyed injector map.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindAddDeviceActivity.AddDeviceActivitySubcomponent.class)
public abstract class ActivityModule_BindAddDeviceActivity {
  private ActivityModule_BindAddDeviceActivity() {}

  @Binds
  @IntoMap
  @ClassKey(AddDeviceActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AddDeviceActivitySubcomponent.Factory builder);

  /**
   * Each time an AddDeviceActivity is injected, the factory creates a fresh instance of this
   * subcomponent for it.
   */
  @Subcomponent
  public interface AddDeviceActivitySubcomponent extends AndroidInjector<AddDeviceActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AddDeviceActivity> {}
  }
}
