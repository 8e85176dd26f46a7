package io.github.ixveren.jiarenxia.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> ctxProvider;

  private AppModule_ProvideDataStoreFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideDataStore(ctxProvider.get());
  }

  public static AppModule_ProvideDataStoreFactory create(Provider<Context> ctxProvider) {
    return new AppModule_ProvideDataStoreFactory(ctxProvider);
  }

  public static DataStore<Preferences> provideDataStore(Context ctx) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDataStore(ctx));
  }
}
