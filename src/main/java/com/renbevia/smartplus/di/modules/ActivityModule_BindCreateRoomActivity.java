/*
 * Wires CreateRoomActivity into dagger-android: its subcomponent is declared on the module, and
 * its factory joins the application's map of injector factories keyed by activity class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.home.CreateRoomActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindCreateRoomActivity.CreateRoomActivitySubcomponent.class)
public abstract class ActivityModule_BindCreateRoomActivity {
  /**
   * Private and never instantiated; the class serves only as a module holding abstract bindings.
   */
  private ActivityModule_BindCreateRoomActivity() {}

  @Binds
  @IntoMap
  @ClassKey(CreateRoomActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CreateRoomActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface CreateRoomActivitySubcomponent extends AndroidInjector<CreateRoomActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CreateRoomActivity> {}
  }
}
