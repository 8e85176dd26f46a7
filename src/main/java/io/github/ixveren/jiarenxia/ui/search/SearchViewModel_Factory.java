/*
 * Builds SearchViewModel for Dagger. create stores a provider of ObserveFamilyOverview, and each
 * get pulls a value from it and passes that value to newInstance, which calls the constructor.
 */
package io.github.ixveren.jiarenxia.ui.search;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  // The provider is kept rather than a value, so each get resolves the dependency afresh.
  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private SearchViewModel_Factory(Provider<ObserveFamilyOverview> observeOverviewProvider) {
    this.observeOverviewProvider = observeOverviewProvider;
  }

  @Override
  public SearchViewModel get() {
    // Whether two view models share one ObserveFamilyOverview depends on that binding's scope, not
    // on this factory.
    return newInstance(observeOverviewProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    return new SearchViewModel_Factory(observeOverviewProvider);
  }

  // Static, so a caller that already has the value can build the view model without a provider.
  public static SearchViewModel newInstance(ObserveFamilyOverview observeOverview) {
    return new SearchViewModel(observeOverview);
  }
}
