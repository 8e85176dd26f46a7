/*
 * Builds TapPayloadFactory objects for Dagger from three stored providers, for the backup manager,
 * the spouse pairing store and the database. create captures them once, and every get pulls one
 * value from each and passes them through newInstance to the constructor.
 */
package io.github.ixveren.jiarenxia.ui.tap;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.db.AppDatabase;
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore;

public final class TapPayloadFactory_Factory implements Factory<TapPayloadFactory> {
  private final Provider<BackupManager> backupProvider;

  private final Provider<SpousePairingStore> pairingStoreProvider;

  private final Provider<AppDatabase> dbProvider;

  /**
   * Private, so instances come only through create, and the three providers stay fixed for the
   * factory's lifetime.
   */
  private TapPayloadFactory_Factory(Provider<BackupManager> backupProvider,
      Provider<SpousePairingStore> pairingStoreProvider, Provider<AppDatabase> dbProvider) {
    this.backupProvider = backupProvider;
    this.pairingStoreProvider = pairingStoreProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public TapPayloadFactory get() {
    // Every provider is asked again on each get, so whether two TapPayloadFactory objects share
    // dependencies depends on how those providers are bound.
    return newInstance(backupProvider.get(), pairingStoreProvider.get(), dbProvider.get());
  }

  public static TapPayloadFactory_Factory create(Provider<BackupManager> backupProvider,
      Provider<SpousePairingStore> pairingStoreProvider, Provider<AppDatabase> dbProvider) {
    return new TapPayloadFactory_Factory(backupProvider, pairingStoreProvider, dbProvider);
  }

  /**
   * Lets callers that already hold the dependencies skip the providers; the argument order matches
   * the TapPayloadFactory constructor.
   */
  public static TapPayloadFactory newInstance(BackupManager backup,
      SpousePairingStore pairingStore, AppDatabase db) {
    return new TapPayloadFactory(backup, pairingStore, db);
  }
}
