/*
 * Declares a Dagger subcomponent for AlexaHomeKitActivity and binds that subcomponent's builder
 * into the map of activity injector factories, keyed by the activity class. dagger.android looks
 * up that map when the activity asks to be injected.
 */
package com.renbevia.smartplus.di.modules;

import android.app.Activity;

import com.renbevia.smartplus.presentation.view.alexahomekit.AlexaHomeKitActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.multibindings.ClassKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindAlexaHomeKitActivity.AlexaHomeKitActivitySubcomponent.class)
public abstract class ActivityModule_BindAlexaHomeKitActivity {
  /**
   * The private constructor means the module is never instantiated, because all of its bindings
   * are abstract.
   */
  private ActivityModule_BindAlexaHomeKitActivity() {}

  /**
   * The subcomponent builder extends AndroidInjector.Builder, so it can serve directly as the
   * factory stored in the map.
   */
  @Binds
  @IntoMap
  @ClassKey(AlexaHomeKitActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      AlexaHomeKitActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface AlexaHomeKitActivitySubcomponent extends AndroidInjector<AlexaHomeKitActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AlexaHomeKitActivity> {}
  }
}
