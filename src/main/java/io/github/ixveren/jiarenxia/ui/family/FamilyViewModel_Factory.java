/*
 * Builds FamilyViewModel instances for Dagger. create stores one Provider per constructor
 * dependency. Each get call then asks every provider for a value and passes the eight results to
 * newInstance, which calls the constructor. The stored providers are the only state kept between
 * calls. Whether two view models share a repository or engine therefore depends on how each
 * provider is scoped, not on this class.
 */
package io.github.ixveren.jiarenxia.ui.family;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.CallQuestionRepository;
import io.github.ixveren.jiarenxia.data.ContactRepository;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.PregnancyRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

/**
 * Implements Dagger's Factory so the graph can use it wherever a source of FamilyViewModel is
 * needed.
 */
public final class FamilyViewModel_Factory implements Factory<FamilyViewModel> {
  /**
   * Each of the eight provider fields is final and set once by the constructor, in the same order
   * as the FamilyViewModel constructor parameters.
   */
  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private final Provider<AppEvents> appEventsProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<PregnancyRepository> pregnancyRepositoryProvider;

  private final Provider<CallQuestionRepository> callQuestionRepositoryProvider;

  private final Provider<KinshipEngine> engineProvider;

  /**
   * Private, so instances come only through create; no arguments are checked, so a null provider
   * fails only when get dereferences it.
   */
  private FamilyViewModel_Factory(Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<FamilyRepository> repositoryProvider, Provider<LunarCalendar> lunarProvider,
      Provider<AppEvents> appEventsProvider, Provider<ContactRepository> contactRepositoryProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<CallQuestionRepository> callQuestionRepositoryProvider,
      Provider<KinshipEngine> engineProvider) {
    this.observeOverviewProvider = observeOverviewProvider;
    this.repositoryProvider = repositoryProvider;
    this.lunarProvider = lunarProvider;
    this.appEventsProvider = appEventsProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.pregnancyRepositoryProvider = pregnancyRepositoryProvider;
    this.callQuestionRepositoryProvider = callQuestionRepositoryProvider;
    this.engineProvider = engineProvider;
  }

  @Override
  public FamilyViewModel get() {
    // Providers are read left to right in constructor order, and a fresh FamilyViewModel is built
    // on every call because nothing is cached here.
    return newInstance(observeOverviewProvider.get(), repositoryProvider.get(), lunarProvider.get(), appEventsProvider.get(), contactRepositoryProvider.get(), pregnancyRepositoryProvider.get(), callQuestionRepositoryProvider.get(), engineProvider.get());
  }

  public static FamilyViewModel_Factory create(
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<FamilyRepository> repositoryProvider, Provider<LunarCalendar> lunarProvider,
      Provider<AppEvents> appEventsProvider, Provider<ContactRepository> contactRepositoryProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<CallQuestionRepository> callQuestionRepositoryProvider,
      Provider<KinshipEngine> engineProvider) {
    return new FamilyViewModel_Factory(observeOverviewProvider, repositoryProvider, lunarProvider, appEventsProvider, contactRepositoryProvider, pregnancyRepositoryProvider, callQuestionRepositoryProvider, engineProvider);
  }

  /**
   * Static, so callers that already hold the dependencies can skip the providers; it adds nothing
   * beyond the constructor call.
   */
  public static FamilyViewModel newInstance(ObserveFamilyOverview observeOverview,
      FamilyRepository repository, LunarCalendar lunar, AppEvents appEvents,
      ContactRepository contactRepository, PregnancyRepository pregnancyRepository,
      CallQuestionRepository callQuestionRepository, KinshipEngine engine) {
    return new FamilyViewModel(observeOverview, repository, lunar, appEvents, contactRepository, pregnancyRepository, callQuestionRepository, engine);
  }
}
