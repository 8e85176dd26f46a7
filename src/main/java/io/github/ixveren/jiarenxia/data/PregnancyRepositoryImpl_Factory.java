/*
 * Builds PregnancyRepositoryImpl from four providers: the database, an IdGenerator, a TimeSource
 * and a FamilyRepository. create stores them. Each get reads all four in constructor order and
 * passes them to newInstance. Unlike the other repository factories here, this one needs another
 * repository, so building it also builds or fetches whatever FamilyRepository is bound to.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;

public final class PregnancyRepositoryImpl_Factory implements Factory<PregnancyRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  /**
   * The field type is the FamilyRepository type, not a concrete class, so the object supplied is
   * whatever the component binds to that type.
   */
  private final Provider<FamilyRepository> familyRepositoryProvider;

  private PregnancyRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider,
      Provider<FamilyRepository> familyRepositoryProvider) {
    this.dbProvider = dbProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
  }

  @Override
  public PregnancyRepositoryImpl get() {
    // familyRepositoryProvider is called last, so the database, ids and clock are already fetched
    // when the family repository is asked for; if that last call throws, the values already
    // fetched are not used.
    return newInstance(dbProvider.get(), idsProvider.get(), clockProvider.get(), familyRepositoryProvider.get());
  }

  public static PregnancyRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<IdGenerator> idsProvider, Provider<TimeSource> clockProvider,
      Provider<FamilyRepository> familyRepositoryProvider) {
    return new PregnancyRepositoryImpl_Factory(dbProvider, idsProvider, clockProvider, familyRepositoryProvider);
  }

  public static PregnancyRepositoryImpl newInstance(AppDatabase db, IdGenerator ids, TimeSource clock,
      FamilyRepository familyRepository) {
    return new PregnancyRepositoryImpl(db, ids, clock, familyRepository);
  }
}
