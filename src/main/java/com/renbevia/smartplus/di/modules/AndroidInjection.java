package com.renbevia.smartplus.di.modules;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import dagger.android.support.AndroidSupportInjection;

/**
 * Injects activities and (androidx) fragments through the injectors of the application's component,
 * as dagger-android does: one entry point for both.
 */
public final class AndroidInjection {

    private AndroidInjection() {
    }

    public static void inject(Activity activity) {
        dagger.android.AndroidInjection.inject(activity);
    }

    public static void inject(Fragment fragment) {
        AndroidSupportInjection.inject(fragment);
    }
}
