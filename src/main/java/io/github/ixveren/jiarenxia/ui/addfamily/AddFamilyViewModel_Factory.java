/*
 * Builds an AddFamilyViewModel for Dagger from a single ObserveFamilyOverview provider. create
 * stores the provider, and each get call asks the provider for a value and passes it to
 * newInstance.
 */
package io.github.ixveren.jiarenxia.ui.addfamily;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class AddFamilyViewModel_Factory implements Factory<AddFamilyViewModel> {
  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private AddFamilyViewModel_Factory(Provider<ObserveFamilyOverview> observeOverviewProvider) {
    this.observeOverviewProvider = observeOverviewProvider;
  }

  @Override
  public AddFamilyViewModel get() {
    // The provider is consulted on every call, so whether view models share an
    // ObserveFamilyOverview depends on that provider's binding.
    return newInstance(observeOverviewProvider.get());
  }

  public static AddFamilyViewModel_Factory create(
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    return new AddFamilyViewModel_Factory(observeOverviewProvider);
  }

  public static AddFamilyViewModel newInstance(ObserveFamilyOverview observeOverview) {
    return new AddFamilyViewModel(observeOverview);
  }
}
