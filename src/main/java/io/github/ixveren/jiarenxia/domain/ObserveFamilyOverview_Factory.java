/*
 * Supplies ObserveFamilyOverview to Dagger by pairing a FamilyRepository provider with a
 * KinshipEngine provider. get reads both and hands them to newInstance, which calls the
 * constructor.
 */
package io.github.ixveren.jiarenxia.domain;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.FamilyRepository;

public final class ObserveFamilyOverview_Factory implements Factory<ObserveFamilyOverview> {
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<KinshipEngine> engineProvider;

  private ObserveFamilyOverview_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<KinshipEngine> engineProvider) {
    this.repositoryProvider = repositoryProvider;
    this.engineProvider = engineProvider;
  }

  @Override
  public ObserveFamilyOverview get() {
    // Both providers are read on every call, so each call yields a new ObserveFamilyOverview.
    return newInstance(repositoryProvider.get(), engineProvider.get());
  }

  /**
   * Only stores the providers; nothing is fetched until get runs.
   */
  public static ObserveFamilyOverview_Factory create(
      Provider<FamilyRepository> repositoryProvider, Provider<KinshipEngine> engineProvider) {
    return new ObserveFamilyOverview_Factory(repositoryProvider, engineProvider);
  }

  public static ObserveFamilyOverview newInstance(FamilyRepository repository,
      KinshipEngine engine) {
    return new ObserveFamilyOverview(repository, engine);
  }
}
