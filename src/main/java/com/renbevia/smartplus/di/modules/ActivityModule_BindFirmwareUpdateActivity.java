/*
 * Supplies the injector for FirmwareUpdateActivity by adding the factory of its subcomponent to
 * the application's class-keyed injector map.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.firmware.FirmwareUpdateActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindFirmwareUpdateActivity.FirmwareUpdateActivitySubcomponent.class)
public abstract class ActivityModule_BindFirmwareUpdateActivity {
  private ActivityModule_BindFirmwareUpdateActivity() {}

  @Binds
  @IntoMap
  @ClassKey(FirmwareUpdateActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      FirmwareUpdateActivitySubcomponent.Factory builder);

  /**
   * The subcomponent has no modules of its own, so everything injected into FirmwareUpdateActivity
   * comes from the application graph.
   */
  @Subcomponent
  public interface FirmwareUpdateActivitySubcomponent extends AndroidInjector<FirmwareUpdateActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<FirmwareUpdateActivity> {}
  }
}
