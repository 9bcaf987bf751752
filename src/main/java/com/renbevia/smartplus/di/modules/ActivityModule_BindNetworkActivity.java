/*
 * Registers how NetworkSettingActivity instances get their dependencies. A subcomponent builder is
 * bound into the map of activity injector factories, keyed by that activity class, so a
 * dispatching injector handed such an activity can find the subcomponent that injects it.
 */
package com.renbevia.smartplus.di.modules;

import android.app.Activity;

import com.renbevia.smartplus.presentation.view.setting.NetworkSettingActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.multibindings.ClassKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Helper class injector
 */
@dagger.Module(subcomponents = ActivityModule_BindNetworkActivity.NetworkSettingActivitySubcomponent.class)
public abstract class ActivityModule_BindNetworkActivity {
    /**
     * Private so the module is never instantiated, because Dagger only reads its abstract
     * declarations and annotations.
     */
    private ActivityModule_BindNetworkActivity() {
    }

    @Binds
    @IntoMap
    @ClassKey(NetworkSettingActivity.class)
    abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(NetworkSettingActivitySubcomponent.Builder builder);

    @Subcomponent
    public interface NetworkSettingActivitySubcomponent extends AndroidInjector<NetworkSettingActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<NetworkSettingActivity> {
        }
    }
}
