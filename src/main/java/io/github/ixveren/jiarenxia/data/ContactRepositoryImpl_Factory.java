/*
 * Builds ContactRepositoryImpl from database, IdGenerator and TimeSource providers. create stores
 * them. get reads each one and passes the results to newInstance, which is the only code here that
 * calls the constructor.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class ContactRepositoryImpl_Factory implements Factory<ContactRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  private ContactRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public ContactRepositoryImpl get() {
    // The providers are called on every get, so a provider that is not scoped gives each new
    // repository its own instance of that dependency.
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get());
  }

  public static ContactRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    return new ContactRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider);
  }

  public static ContactRepositoryImpl newInstance(AppDatabase db, IdGenerator ids, TimeSource clock) {
    return new ContactRepositoryImpl(db, ids, clock);
  }
}
