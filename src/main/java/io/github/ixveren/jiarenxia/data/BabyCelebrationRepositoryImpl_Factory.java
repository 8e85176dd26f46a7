/*
 * Builds BabyCelebrationRepositoryImpl from an AppDatabase provider. create wraps the provider.
 * Each get fetches the database at that moment and passes it to newInstance, which calls the
 * constructor.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class BabyCelebrationRepositoryImpl_Factory implements Factory<BabyCelebrationRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private BabyCelebrationRepositoryImpl_Factory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public BabyCelebrationRepositoryImpl get() {
    return newInstance(dbProvider.get());
  }

  public static BabyCelebrationRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider) {
    return new BabyCelebrationRepositoryImpl_Factory(dbProvider);
  }

  /**
   * This can be called directly with a database already in hand, bypassing the provider.
   */
  public static BabyCelebrationRepositoryImpl newInstance(AppDatabase db) {
    return new BabyCelebrationRepositoryImpl(db);
  }
}
