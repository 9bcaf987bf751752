/*
 * Wires DeviceListFragment into Dagger's Android injection. The subcomponent named in the module
 * annotation is created through its factory, and the factory is found in a map keyed by the
 * fragment's class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.room.DeviceListFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_BindDeviceListFragment.DeviceListFragmentSubcomponent.class)
public abstract class FragmentModule_BindDeviceListFragment {
  private FragmentModule_BindDeviceListFragment() {}

  /**
   * Dagger implements this binding itself and no code calls it. The map entry under
   * DeviceListFragment.class holds the subcomponent factory.
   */
  @Binds
  @IntoMap
  @ClassKey(DeviceListFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      DeviceListFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface DeviceListFragmentSubcomponent extends AndroidInjector<DeviceListFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<DeviceListFragment> {}
  }
}
