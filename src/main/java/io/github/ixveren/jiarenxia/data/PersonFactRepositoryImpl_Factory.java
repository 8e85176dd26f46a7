/*
 * Builds PersonFactRepositoryImpl from database, IdGenerator and TimeSource providers. create only
 * captures them. The values are read only inside get, which passes them to newInstance and so to
 * the constructor.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class PersonFactRepositoryImpl_Factory implements Factory<PersonFactRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  private PersonFactRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public PersonFactRepositoryImpl get() {
    // If a provider throws, no repository is made, and the providers after it in the list are not
    // called.
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get());
  }

  public static PersonFactRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    return new PersonFactRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider);
  }

  public static PersonFactRepositoryImpl newInstance(AppDatabase db, IdGenerator ids,
      TimeSource clock) {
    return new PersonFactRepositoryImpl(db, ids, clock);
  }
}
