/*
 * Builds FamilyTaskRepositoryImpl. The factory stores database, IdGenerator and TimeSource
 * providers, and get turns them into constructor arguments through newInstance.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class FamilyTaskRepositoryImpl_Factory implements Factory<FamilyTaskRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  private FamilyTaskRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public FamilyTaskRepositoryImpl get() {
    // Each get creates a new repository and reads all three providers again, so values are taken
    // when get is called, not when the factory is created.
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get());
  }

  public static FamilyTaskRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    return new FamilyTaskRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider);
  }

  public static FamilyTaskRepositoryImpl newInstance(AppDatabase db, IdGenerator ids,
      TimeSource clock) {
    return new FamilyTaskRepositoryImpl(db, ids, clock);
  }
}
