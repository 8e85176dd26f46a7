/*
 * Builds WelcomeViewModel instances for Dagger from three stored providers, for BackupManager,
 * AppEvents and AppDatabase. get asks each provider once per call, in constructor order, and
 * passes the results to newInstance, so every call constructs a fresh view model.
 */
package io.github.ixveren.jiarenxia.ui.welcome;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class WelcomeViewModel_Factory implements Factory<WelcomeViewModel> {
  private final Provider<BackupManager> backupProvider;

  private final Provider<AppEvents> appEventsProvider;

  private final Provider<AppDatabase> dbProvider;

  /**
   * Private, so callers must go through create.
   */
  private WelcomeViewModel_Factory(Provider<BackupManager> backupProvider,
      Provider<AppEvents> appEventsProvider, Provider<AppDatabase> dbProvider) {
    this.backupProvider = backupProvider;
    this.appEventsProvider = appEventsProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // Nothing is cached here, so whether a dependency is shared across view models depends only on
    // what its provider returns.
    return newInstance(backupProvider.get(), appEventsProvider.get(), dbProvider.get());
  }

  public static WelcomeViewModel_Factory create(Provider<BackupManager> backupProvider,
      Provider<AppEvents> appEventsProvider, Provider<AppDatabase> dbProvider) {
    return new WelcomeViewModel_Factory(backupProvider, appEventsProvider, dbProvider);
  }

  public static WelcomeViewModel newInstance(BackupManager backup, AppEvents appEvents,
      AppDatabase db) {
    return new WelcomeViewModel(backup, appEvents, db);
  }
}
