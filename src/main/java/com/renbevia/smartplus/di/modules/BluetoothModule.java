/*
 * Dagger module that provides one BleWrapper, built on the injected Context, with singleton scope
 * in the component that installs it.
 */
package com.renbevia.smartplus.di.modules;

import android.content.Context;

import com.renbevia.smartplus.ble.BleWrapper;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class BluetoothModule {

    @Provides
    @Singleton
    public BleWrapper providesBleWrapper(Context context) {
        return new BleWrapper(context);
    }
}
