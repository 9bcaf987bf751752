/*
 * Registers NodeActivity with the injector map: a subcomponent for the activity, and its factory
 * bound under the NodeActivity class key.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindNodeActivity.NodeActivitySubcomponent.class)
public abstract class ActivityModule_BindNodeActivity {
  /**
   * There are no instances; Dagger reads only the annotations and abstract methods.
   */
  private ActivityModule_BindNodeActivity() {}

  @Binds
  @IntoMap
  @ClassKey(NodeActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NodeActivitySubcomponent.Factory builder);

  /**
   * One instance injects one NodeActivity.
   */
  @Subcomponent
  public interface NodeActivitySubcomponent extends AndroidInjector<NodeActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NodeActivity> {}
  }
}
