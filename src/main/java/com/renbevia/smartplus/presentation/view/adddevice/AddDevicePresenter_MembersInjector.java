/*
 * Sets the downloadTask field of an existing AddDevicePresenter from a provider held since
 * construction, completing the presenters that AddDevicePresenter_Factory builds.
 */
package com.renbevia.smartplus.presentation.view.adddevice;

import com.renbevia.smartplus.utils.DownloadTask;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDevicePresenter_MembersInjector implements MembersInjector<AddDevicePresenter> {
  private final Provider<DownloadTask> downloadTaskProvider;

  public AddDevicePresenter_MembersInjector(Provider<DownloadTask> downloadTaskProvider) {
    this.downloadTaskProvider = downloadTaskProvider;
  }

  public static MembersInjector<AddDevicePresenter> create(
      Provider<DownloadTask> downloadTaskProvider) {
    return new AddDevicePresenter_MembersInjector(downloadTaskProvider);
  }

  @Override
  public void injectMembers(AddDevicePresenter instance) {
    // Fails fast on a null target before the provider is queried, so no DownloadTask is obtained
    // for nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.downloadTask = downloadTaskProvider.get();
  }
}
