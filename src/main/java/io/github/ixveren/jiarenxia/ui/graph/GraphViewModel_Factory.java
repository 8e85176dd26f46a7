/*
 * Builds GraphViewModel instances for Dagger. create keeps one Provider per constructor argument.
 * Every get call pulls a value from each of the six providers and hands them to newInstance, which
 * calls the constructor directly. Nothing is cached, so each get yields a new view model, and any
 * sharing of the engine, backup manager or settings comes from the providers' own scoping.
 */
package io.github.ixveren.jiarenxia.ui.graph;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class GraphViewModel_Factory implements Factory<GraphViewModel> {
  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<KinshipEngine> engineProvider;

  private final Provider<BackupManager> backupProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<Context> contextProvider;

  /**
   * The SavedStateHandle provider is read again on every get, so each view model receives whatever
   * handle the provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private; create is the only way to obtain an instance, and the providers are stored without
   * checks.
   */
  private GraphViewModel_Factory(Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<KinshipEngine> engineProvider, Provider<BackupManager> backupProvider,
      Provider<SettingsRepository> settingsProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.observeOverviewProvider = observeOverviewProvider;
    this.engineProvider = engineProvider;
    this.backupProvider = backupProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public GraphViewModel get() {
    // Providers are resolved left to right, so an exception from any of them stops construction
    // before the GraphViewModel constructor runs.
    return newInstance(observeOverviewProvider.get(), engineProvider.get(), backupProvider.get(), settingsProvider.get(), contextProvider.get(), savedStateHandleProvider.get());
  }

  public static GraphViewModel_Factory create(
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<KinshipEngine> engineProvider, Provider<BackupManager> backupProvider,
      Provider<SettingsRepository> settingsProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new GraphViewModel_Factory(observeOverviewProvider, engineProvider, backupProvider, settingsProvider, contextProvider, savedStateHandleProvider);
  }

  /**
   * Usable directly by callers that already hold the dependencies; it skips the providers
   * entirely.
   */
  public static GraphViewModel newInstance(ObserveFamilyOverview observeOverview,
      KinshipEngine engine, BackupManager backup, SettingsRepository settings, Context context,
      SavedStateHandle savedStateHandle) {
    return new GraphViewModel(observeOverview, engine, backup, settings, context, savedStateHandle);
  }
}
