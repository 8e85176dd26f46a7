package io.github.ixveren.jiarenxia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.github.ixveren.jiarenxia.data.TimeSource;

public final class AppModule_ProvideTimeSourceFactory implements Factory<TimeSource> {
  @Override
  public TimeSource get() {
    return provideTimeSource();
  }

  public static AppModule_ProvideTimeSourceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimeSource provideTimeSource() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTimeSource());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideTimeSourceFactory INSTANCE = new AppModule_ProvideTimeSourceFactory();
  }
}
