/*
 * Builds MedicationRepositoryImpl from three stored providers (database, IdGenerator, TimeSource).
 * get reads them in that order and passes the results to newInstance, which calls the constructor.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class MedicationRepositoryImpl_Factory implements Factory<MedicationRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  private MedicationRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public MedicationRepositoryImpl get() {
    // Because get calls the constructor each time, any sharing of one repository across callers
    // depends on how the component wraps this factory, not on the factory.
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get());
  }

  public static MedicationRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    return new MedicationRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider);
  }

  public static MedicationRepositoryImpl newInstance(AppDatabase db, IdGenerator ids,
      TimeSource clock) {
    return new MedicationRepositoryImpl(db, ids, clock);
  }
}
