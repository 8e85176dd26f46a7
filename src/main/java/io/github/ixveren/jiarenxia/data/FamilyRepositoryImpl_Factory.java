/*
 * Builds FamilyRepositoryImpl from five providers: the database, AvatarStorage, an IdGenerator, a
 * TimeSource and a LunarCalendar. create stores them in a private instance. Each get reads all
 * five in constructor order and passes them to newInstance. newInstance calls the constructor and
 * can also be used on its own with values already in hand.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage;
import io.github.ixveren.jiarenxia.data.db.AppDatabase;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class FamilyRepositoryImpl_Factory implements Factory<FamilyRepositoryImpl> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<AvatarStorage> avatarStorageProvider;

  private final Provider<IdGenerator> idsProvider;

  private final Provider<TimeSource> clockProvider;

  /**
   * LunarCalendar comes from a package outside the data layer, so building this repository also
   * needs that dependency to be available.
   */
  private final Provider<LunarCalendar> lunarProvider;

  private FamilyRepositoryImpl_Factory(Provider<AppDatabase> dbProvider,
      Provider<AvatarStorage> avatarStorageProvider, Provider<IdGenerator> idsProvider,
      Provider<TimeSource> clockProvider, Provider<LunarCalendar> lunarProvider) {
    this.dbProvider = dbProvider;
    this.avatarStorageProvider = avatarStorageProvider;
    this.idsProvider = idsProvider;
    this.clockProvider = clockProvider;
    this.lunarProvider = lunarProvider;
  }

  @Override
  public FamilyRepositoryImpl get() {
    // The providers are read left to right (database, avatar storage, ids, clock, lunar calendar),
    // so if one throws, the providers after it are not called and no repository is built.
    return newInstance(dbProvider.get(), avatarStorageProvider.get(), idsProvider.get(), clockProvider.get(), lunarProvider.get());
  }

  public static FamilyRepositoryImpl_Factory create(Provider<AppDatabase> dbProvider,
      Provider<AvatarStorage> avatarStorageProvider, Provider<IdGenerator> idsProvider,
      Provider<TimeSource> clockProvider, Provider<LunarCalendar> lunarProvider) {
    return new FamilyRepositoryImpl_Factory(dbProvider, avatarStorageProvider, idsProvider, clockProvider, lunarProvider);
  }

  public static FamilyRepositoryImpl newInstance(AppDatabase db, AvatarStorage avatarStorage,
      IdGenerator ids, TimeSource clock, LunarCalendar lunar) {
    return new FamilyRepositoryImpl(db, avatarStorage, ids, clock, lunar);
  }
}
