/*
 * Supplies TaskEditViewModel instances to Dagger from four providers: saved state, task
 * repository, family repository and family overview. create stores them, and each get resolves all
 * four in constructor order and hands them to newInstance, which calls the constructor. It has the
 * same shape as TapViewModel_Factory, except that the saved state comes first here rather than
 * last.
 */
package io.github.ixveren.jiarenxia.ui.task;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class TaskEditViewModel_Factory implements Factory<TaskEditViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  /**
   * Private, so the only way to build one is create, which keeps the four providers fixed for this
   * factory.
   */
  private TaskEditViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    this.savedStateProvider = savedStateProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.repositoryProvider = repositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
  }

  @Override
  public TaskEditViewModel get() {
    // The providers run left to right on every get and nothing is cached here, so whether
    // repositories are shared between view models is decided by their bindings.
    return newInstance(savedStateProvider.get(), taskRepositoryProvider.get(), repositoryProvider.get(), observeOverviewProvider.get());
  }

  public static TaskEditViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    return new TaskEditViewModel_Factory(savedStateProvider, taskRepositoryProvider, repositoryProvider, observeOverviewProvider);
  }

  /**
   * Parameter order must match the TaskEditViewModel constructor; the four types all differ, so
   * placing arguments in the wrong order would not compile.
   */
  public static TaskEditViewModel newInstance(SavedStateHandle savedState,
      FamilyTaskRepository taskRepository, FamilyRepository repository,
      ObserveFamilyOverview observeOverview) {
    return new TaskEditViewModel(savedState, taskRepository, repository, observeOverview);
  }
}
