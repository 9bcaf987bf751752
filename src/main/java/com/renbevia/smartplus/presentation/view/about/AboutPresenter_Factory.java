/*
 * Creates AboutPresenter objects for the dependency graph. Each get call constructs a presenter
 * and passes it through the members injector given at creation before returning it.
 */
package com.renbevia.smartplus.presentation.view.about;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class AboutPresenter_Factory implements Factory<AboutPresenter> {
  private final MembersInjector<AboutPresenter> aboutPresenterMembersInjector;

  public AboutPresenter_Factory(MembersInjector<AboutPresenter> aboutPresenterMembersInjector) {
    this.aboutPresenterMembersInjector = aboutPresenterMembersInjector;
  }

  @Override
  public AboutPresenter get() {
    AboutPresenter instance = new AboutPresenter();
    // Without this step, the presenter would be returned with its injected fields still unset.
    aboutPresenterMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AboutPresenter> create(
      MembersInjector<AboutPresenter> aboutPresenterMembersInjector) {
    return new AboutPresenter_Factory(aboutPresenterMembersInjector);
  }
}
