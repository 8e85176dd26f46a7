/*
 * Builds AppNavViewModel for Dagger from providers of FamilyRepository, FamilyTaskRepository and
 * AppEvents. create only captures the providers. Each get call reads all three and passes them, in
 * that order, to newInstance.
 */
package io.github.ixveren.jiarenxia.navigation;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;

public final class AppNavViewModel_Factory implements Factory<AppNavViewModel> {
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private final Provider<AppEvents> eventsProvider;

  private AppNavViewModel_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider, Provider<AppEvents> eventsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.eventsProvider = eventsProvider;
  }

  @Override
  public AppNavViewModel get() {
    // A new view model is made on each call, and the three dependencies are fetched again each
    // time.
    return newInstance(repositoryProvider.get(), taskRepositoryProvider.get(), eventsProvider.get());
  }

  public static AppNavViewModel_Factory create(Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider, Provider<AppEvents> eventsProvider) {
    return new AppNavViewModel_Factory(repositoryProvider, taskRepositoryProvider, eventsProvider);
  }

  /**
   * Lets callers build the view model directly from ready objects, without the providers. The
   * argument order follows the constructor.
   */
  public static AppNavViewModel newInstance(FamilyRepository repository,
      FamilyTaskRepository taskRepository, AppEvents events) {
    return new AppNavViewModel(repository, taskRepository, events);
  }
}
