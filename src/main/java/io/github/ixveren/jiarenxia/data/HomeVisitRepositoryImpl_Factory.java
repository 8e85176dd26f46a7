/*
 * Builds HomeVisitRepositoryImpl from database, IdGenerator and TimeSource providers. The factory
 * stores them at create time and reads them in get before calling the constructor through
 * newInstance.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class HomeVisitRepositoryImpl_Factory implements Factory<HomeVisitRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  private HomeVisitRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public HomeVisitRepositoryImpl get() {
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get());
  }

  public static HomeVisitRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    return new HomeVisitRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider);
  }

  /**
   * This builds a repository from values the caller passes in, with no providers involved, in the
   * order database, ids, clock.
   */
  public static HomeVisitRepositoryImpl newInstance(AppDatabase db, IdGenerator ids,
      TimeSource clock) {
    return new HomeVisitRepositoryImpl(db, ids, clock);
  }
}
