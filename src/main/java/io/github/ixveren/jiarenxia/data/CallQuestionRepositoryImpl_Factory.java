/*
 * Builds CallQuestionRepositoryImpl from three providers: the database, an IdGenerator and a
 * TimeSource. create only stores the providers. Each get pulls one value from each provider and
 * passes them to newInstance, which calls the constructor.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class CallQuestionRepositoryImpl_Factory implements Factory<CallQuestionRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  private CallQuestionRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public CallQuestionRepositoryImpl get() {
    // The arguments are fetched in the same order as the constructor parameters (database, ids,
    // clock), so a provider that throws stops the build before later providers are called.
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get());
  }

  public static CallQuestionRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider) {
    return new CallQuestionRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider);
  }

  public static CallQuestionRepositoryImpl newInstance(AppDatabase db, IdGenerator ids,
      TimeSource clock) {
    return new CallQuestionRepositoryImpl(db, ids, clock);
  }
}
