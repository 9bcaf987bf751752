/*
 * Registers NetworkSettingFragment with the map of fragment injector factories, typed on the
 * AndroidX Fragment. Its subcomponent builder becomes the factory stored under the fragment's
 * class key, and the subcomponent injects that fragment's members when a dispatching injector
 * receives one.
 */
package com.renbevia.smartplus.di.modules;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.presentation.view.setting.NetworkSettingFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Class injector
 */
@dagger.Module(subcomponents = FragmentModule_BindNetworkSettingFragment.NetworkSettingFragmentSubcomponent.class)
public abstract class FragmentModule_BindNetworkSettingFragment {
    private FragmentModule_BindNetworkSettingFragment() {
    }

    @Binds
    @IntoMap
    @ClassKey(NetworkSettingFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(NetworkSettingFragmentSubcomponent.Builder builder);

    /**
     * Listed in the module's subcomponents attribute so Dagger generates it as a child of
     * whichever component installs this module.
     */
    @Subcomponent
    public interface NetworkSettingFragmentSubcomponent extends AndroidInjector<NetworkSettingFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<NetworkSettingFragment> {
        }
    }
}
