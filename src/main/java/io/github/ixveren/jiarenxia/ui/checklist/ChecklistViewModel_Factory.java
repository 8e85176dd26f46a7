/*
 * Builds a ChecklistViewModel for Dagger from four providers: a SavedStateHandle, a
 * ChecklistRepository, a FamilyTaskRepository and an ObserveFamilyOverview. create stores the
 * providers once and never resolves them. Each later get call pulls one value from every provider
 * and passes them to newInstance, which invokes the constructor directly.
 */
package io.github.ixveren.jiarenxia.ui.checklist;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.ChecklistRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class ChecklistViewModel_Factory implements Factory<ChecklistViewModel> {
  /**
   * The provider fields are resolved only inside get, so creating the factory builds none of the
   * dependencies.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChecklistRepository> repositoryProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private ChecklistViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChecklistRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
  }

  @Override
  public ChecklistViewModel get() {
    // The provider get calls run left to right in constructor order, so the saved-state handle is
    // obtained first. Each returns whatever its binding yields, whether new or shared.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), taskRepositoryProvider.get(), observeOverviewProvider.get());
  }

  public static ChecklistViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChecklistRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    return new ChecklistViewModel_Factory(savedStateHandleProvider, repositoryProvider, taskRepositoryProvider, observeOverviewProvider);
  }

  /**
   * Being static, newInstance lets callers that already hold the four dependencies build the view
   * model without any providers.
   */
  public static ChecklistViewModel newInstance(SavedStateHandle savedStateHandle,
      ChecklistRepository repository, FamilyTaskRepository taskRepository,
      ObserveFamilyOverview observeOverview) {
    return new ChecklistViewModel(savedStateHandle, repository, taskRepository, observeOverview);
  }
}
