/*
 * Builds StartViewModel for Dagger from a FamilyRepository provider and a DemoSeed provider.
 * create only stores them, and each get call reads both and passes them to newInstance, which
 * calls the constructor.
 */
package io.github.ixveren.jiarenxia.navigation;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.demo.DemoSeed;

public final class StartViewModel_Factory implements Factory<StartViewModel> {
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<DemoSeed> demoSeedProvider;

  private StartViewModel_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<DemoSeed> demoSeedProvider) {
    this.repositoryProvider = repositoryProvider;
    this.demoSeedProvider = demoSeedProvider;
  }

  @Override
  public StartViewModel get() {
    // Both providers are read on every call, and a new StartViewModel is returned each time.
    return newInstance(repositoryProvider.get(), demoSeedProvider.get());
  }

  public static StartViewModel_Factory create(Provider<FamilyRepository> repositoryProvider,
      Provider<DemoSeed> demoSeedProvider) {
    return new StartViewModel_Factory(repositoryProvider, demoSeedProvider);
  }

  public static StartViewModel newInstance(FamilyRepository repository, DemoSeed demoSeed) {
    return new StartViewModel(repository, demoSeed);
  }
}
