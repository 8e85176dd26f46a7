package io.github.ixveren.jiarenxia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;

public final class AppModule_ProvideKinshipEngineFactory implements Factory<KinshipEngine> {
  @Override
  public KinshipEngine get() {
    return provideKinshipEngine();
  }

  public static AppModule_ProvideKinshipEngineFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static KinshipEngine provideKinshipEngine() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideKinshipEngine());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideKinshipEngineFactory INSTANCE = new AppModule_ProvideKinshipEngineFactory();
  }
}
