/*
 * Fills the download task field of a FirmwareUpdatePresenter from a stored provider; the presenter
 * factory in this package calls injectMembers right after constructing each presenter.
 */
package com.renbevia.smartplus.presentation.view.firmware;

import com.renbevia.smartplus.utils.DownloadTask;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FirmwareUpdatePresenter_MembersInjector
    implements MembersInjector<FirmwareUpdatePresenter> {
  private final Provider<DownloadTask> downloadTaskProvider;

  public FirmwareUpdatePresenter_MembersInjector(Provider<DownloadTask> downloadTaskProvider) {
    this.downloadTaskProvider = downloadTaskProvider;
  }

  public static MembersInjector<FirmwareUpdatePresenter> create(
      Provider<DownloadTask> downloadTaskProvider) {
    return new FirmwareUpdatePresenter_MembersInjector(downloadTaskProvider);
  }

  @Override
  public void injectMembers(FirmwareUpdatePresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment needs the field to be visible from this package; each call asks the
    // provider for a value again.
    instance.downloadTask = downloadTaskProvider.get();
  }
}
