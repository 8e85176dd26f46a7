package io.github.ixveren.jiarenxia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.github.ixveren.jiarenxia.data.IdGenerator;

public final class AppModule_ProvideIdGeneratorFactory implements Factory<IdGenerator> {
  @Override
  public IdGenerator get() {
    return provideIdGenerator();
  }

  public static AppModule_ProvideIdGeneratorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IdGenerator provideIdGenerator() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideIdGenerator());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideIdGeneratorFactory INSTANCE = new AppModule_ProvideIdGeneratorFactory();
  }
}
