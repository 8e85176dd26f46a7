/*
 * Builds QuickSnapshotViewModel for Dagger from providers of the snapshot store, settings,
 * clear-all use case and backup manager. Clients get a factory through create(), since the
 * constructor is private. Each get() reads all four providers in that order and passes the values
 * to newInstance, which calls the view model constructor. Dependencies are resolved at get() time
 * rather than when the factory is built.
 */
package io.github.ixveren.jiarenxia.ui.mine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase;

public final class QuickSnapshotViewModel_Factory implements Factory<QuickSnapshotViewModel> {
  private final Provider<QuickSnapshotStore> storeProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ClearAllDataUseCase> clearAllProvider;

  private final Provider<BackupManager> backupProvider;

  private QuickSnapshotViewModel_Factory(Provider<QuickSnapshotStore> storeProvider,
      Provider<SettingsRepository> settingsProvider, Provider<ClearAllDataUseCase> clearAllProvider,
      Provider<BackupManager> backupProvider) {
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
    this.clearAllProvider = clearAllProvider;
    this.backupProvider = backupProvider;
  }

  @Override
  public QuickSnapshotViewModel get() {
    // A new view model is created on every call. Whether the store or backup manager are shared
    // between those view models depends on how their providers are scoped.
    return newInstance(storeProvider.get(), settingsProvider.get(), clearAllProvider.get(), backupProvider.get());
  }

  public static QuickSnapshotViewModel_Factory create(Provider<QuickSnapshotStore> storeProvider,
      Provider<SettingsRepository> settingsProvider, Provider<ClearAllDataUseCase> clearAllProvider,
      Provider<BackupManager> backupProvider) {
    return new QuickSnapshotViewModel_Factory(storeProvider, settingsProvider, clearAllProvider, backupProvider);
  }

  public static QuickSnapshotViewModel newInstance(QuickSnapshotStore store,
      SettingsRepository settings, ClearAllDataUseCase clearAll, BackupManager backup) {
    return new QuickSnapshotViewModel(store, settings, clearAll, backup);
  }
}
