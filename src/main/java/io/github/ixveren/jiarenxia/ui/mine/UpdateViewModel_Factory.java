/*
 * Builds UpdateViewModel for Dagger from providers of an Android Context, the settings repository,
 * an update checker and an update downloader. The factory is obtained through create(), because
 * the constructor is private. get() resolves the four providers in that order and passes them to
 * newInstance, which calls the UpdateViewModel constructor. Nothing is resolved before get().
 */
package io.github.ixveren.jiarenxia.ui.mine;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.data.update.UpdateChecker;
import io.github.ixveren.jiarenxia.data.update.UpdateDownloader;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<UpdateChecker> checkerProvider;

  private final Provider<UpdateDownloader> downloaderProvider;

  private UpdateViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<UpdateChecker> checkerProvider,
      Provider<UpdateDownloader> downloaderProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.checkerProvider = checkerProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public UpdateViewModel get() {
    // Each call builds a new view model. The Context and other values are fetched fresh from their
    // providers, so their lifetime depends on how those providers are scoped.
    return newInstance(contextProvider.get(), settingsProvider.get(), checkerProvider.get(), downloaderProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<UpdateChecker> checkerProvider,
      Provider<UpdateDownloader> downloaderProvider) {
    return new UpdateViewModel_Factory(contextProvider, settingsProvider, checkerProvider, downloaderProvider);
  }

  public static UpdateViewModel newInstance(Context context, SettingsRepository settings,
      UpdateChecker checker, UpdateDownloader downloader) {
    // newInstance can be called directly with already-resolved values, without going through the
    // providers.
    return new UpdateViewModel(context, settings, checker, downloader);
  }
}
