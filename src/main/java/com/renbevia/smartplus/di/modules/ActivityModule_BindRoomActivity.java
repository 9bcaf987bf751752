/*
 * Declares RoomActivity's subcomponent and places its factory in the application's injector map
 * under RoomActivity's class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindRoomActivity.RoomActivitySubcomponent.class)
public abstract class ActivityModule_BindRoomActivity {
  private ActivityModule_BindRoomActivity() {}

  @Binds
  @IntoMap
  @ClassKey(RoomActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoomActivitySubcomponent.Factory builder);

  /**
   * Its dependencies come from the application component, because neither it nor this module adds
   * bindings beyond the map entry.
   */
  @Subcomponent
  public interface RoomActivitySubcomponent extends AndroidInjector<RoomActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoomActivity> {}
  }
}
