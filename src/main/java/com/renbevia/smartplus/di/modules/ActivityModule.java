/*
 * Lists every activity that gets members injection. Each abstract method declares one activity
 * type, and the matching ActivityModule_Bind class supplies a subcomponent for it and a map entry
 * keyed by that activity's class. The application component includes this module, so the entries
 * form one map from activity class to injector factory, which dagger-android looks up when an
 * activity is injected.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.about.AboutActivity;
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceActivity;
import com.renbevia.smartplus.presentation.refactor_view.applehomekit.AppleHomeKitActivity;
import com.renbevia.smartplus.presentation.refactor_view.firmware.FirmwareUpdateActivity;
import com.renbevia.smartplus.presentation.refactor_view.home.CreateRoomActivity;
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity;
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairActivity;
import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity;
import com.renbevia.smartplus.presentation.refactor_view.onboarding.MoreSpeakerActivity;
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity;
import com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome.GoogleHomeActivity;
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity;
import com.renbevia.smartplus.presentation.refactor_view.profile.ProfileActivity;
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity;
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineDetailActivity;
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineTaskActivity;
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineTaskDetailActivity;
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity;
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * To inject a new activity, add a method here that returns its type. An activity with no entry
 * fails at runtime when injected, because no factory is found for its class.
 */
@Module
public abstract class ActivityModule {
    /**
     * These methods are never called; only their return types matter. Each type may appear once,
     * since two methods for one activity would put two entries under the same class key.
     */
    @ContributesAndroidInjector
    abstract WelcomeActivity bindWelcomeActivity();

    @ContributesAndroidInjector
    abstract HomeActivity bindHomeActivity();

    @ContributesAndroidInjector
    abstract RoomActivity bindRoomActivity();

    @ContributesAndroidInjector
    abstract NodeActivity bindNodeActivity();

    @ContributesAndroidInjector
    abstract AboutActivity bindAboutActivity();

    @ContributesAndroidInjector
    abstract LoginActivity bindLoginActivity();

    @ContributesAndroidInjector
    abstract CreateRoomActivity bindCreateRoomActivity();

    @ContributesAndroidInjector
    abstract AddDeviceActivity bindAddDeviceActivity();

    @ContributesAndroidInjector
    abstract FirmwareUpdateActivity bindFirmwareUpdateActivity();

    @ContributesAndroidInjector
    abstract ProfileActivity bindProfileActivity();

    @ContributesAndroidInjector
    abstract OnBoardingActivity bindOnBoardingActivity();

    @ContributesAndroidInjector
    abstract GoogleHomeActivity bindGoogleHomeActivity();

    @ContributesAndroidInjector
    abstract AppleHomeKitActivity bindAppleHomeKitActivity();

    @ContributesAndroidInjector
    abstract MeshRepairActivity bindMeshRepairActivity();

    /**
     * The key is RoutinesActivity while the method name says preset; the module that registers it,
     * ActivityModule_BindPresetActivity, takes its name from the method, not the activity.
     */
    @ContributesAndroidInjector
    abstract RoutinesActivity bindPresetActivity();

    @ContributesAndroidInjector
    abstract RoutineDetailActivity bindRoutineDetailActivity();

    @ContributesAndroidInjector
    abstract RoutineTaskActivity bindRoutineTaskActivity();

    @ContributesAndroidInjector
    abstract RoutineTaskDetailActivity bindRoutineTaskDetailActivity();

    /**
     * None of the subcomponents declared for these activities has modules of its own, so an
     * activity's dependencies come from the application graph.
     */
    @ContributesAndroidInjector
    abstract MoreSpeakerActivity bindMoreSpeakerActivity();
}
