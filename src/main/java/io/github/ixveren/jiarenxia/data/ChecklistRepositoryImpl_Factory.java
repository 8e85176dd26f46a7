/*
 * Builds ChecklistRepositoryImpl once its database, IdGenerator and TimeSource are available. The
 * three providers are held by the factory and read only inside get.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class ChecklistRepositoryImpl_Factory implements Factory<ChecklistRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  private ChecklistRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public ChecklistRepositoryImpl get() {
    // Every get builds a new repository; newInstance lets a caller pass the three values itself
    // instead of going through the providers.
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get());
  }

  public static ChecklistRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    return new ChecklistRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider);
  }

  public static ChecklistRepositoryImpl newInstance(AppDatabase db, IdGenerator ids,
      TimeSource clock) {
    return new ChecklistRepositoryImpl(db, ids, clock);
  }
}
