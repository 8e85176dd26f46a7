package io.github.ixveren.jiarenxia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.AppDatabase;
import io.github.ixveren.jiarenxia.data.db.PersonDao;

public final class AppModule_ProvidePersonDaoFactory implements Factory<PersonDao> {
  private final Provider<AppDatabase> dbProvider;

  private AppModule_ProvidePersonDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PersonDao get() {
    return providePersonDao(dbProvider.get());
  }

  public static AppModule_ProvidePersonDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvidePersonDaoFactory(dbProvider);
  }

  public static PersonDao providePersonDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePersonDao(db));
  }
}
