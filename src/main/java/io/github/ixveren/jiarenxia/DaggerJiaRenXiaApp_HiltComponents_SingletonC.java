/*
 * Builds and wires the app's object graph as a tree of containers. The root container is built
 * from the application context module. Below it are child containers for retained activity state,
 * activities, fragments, views, view models and services. Every child keeps a reference to the
 * root, so whatever it builds draws shared objects from one place. Objects come from
 * SwitchingProvider classes that map an integer id to one constructor call, and application-wide
 * ones are wrapped in DoubleCheck or SingleCheck so the first get() creates the instance and later
 * calls reuse it. View models are found by class through two 29-entry maps keyed by class name,
 * while the application, MainActivity and TapHostService get their fields through member-injection
 * methods. Each container assigns all of its provider fields inside its constructor, before any
 * get() can run.
 */
package io.github.ixveren.jiarenxia;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.BabyCelebrationRepositoryImpl;
import io.github.ixveren.jiarenxia.data.CallQuestionRepositoryImpl;
import io.github.ixveren.jiarenxia.data.ChecklistRepositoryImpl;
import io.github.ixveren.jiarenxia.data.ContactRepository;
import io.github.ixveren.jiarenxia.data.ContactRepositoryImpl;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepositoryImpl;
import io.github.ixveren.jiarenxia.data.HomeVisitRepositoryImpl;
import io.github.ixveren.jiarenxia.data.IdGenerator;
import io.github.ixveren.jiarenxia.data.MedicationRepositoryImpl;
import io.github.ixveren.jiarenxia.data.PersonFactRepositoryImpl;
import io.github.ixveren.jiarenxia.data.PregnancyRepositoryImpl;
import io.github.ixveren.jiarenxia.data.TimeSource;
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage;
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl;
import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore;
import io.github.ixveren.jiarenxia.data.db.AppDatabase;
import io.github.ixveren.jiarenxia.data.db.PersonDao;
import io.github.ixveren.jiarenxia.data.demo.DemoSeedImpl;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl;
import io.github.ixveren.jiarenxia.data.tap.RoomSpousePairingStore;
import io.github.ixveren.jiarenxia.data.update.UpdateChecker;
import io.github.ixveren.jiarenxia.data.update.UpdateDownloader;
import io.github.ixveren.jiarenxia.di.AppModule_ProvideApplicationScopeFactory;
import io.github.ixveren.jiarenxia.di.AppModule_ProvideDataStoreFactory;
import io.github.ixveren.jiarenxia.di.AppModule_ProvideDatabaseFactory;
import io.github.ixveren.jiarenxia.di.AppModule_ProvideIdGeneratorFactory;
import io.github.ixveren.jiarenxia.di.AppModule_ProvideKinshipEngineFactory;
import io.github.ixveren.jiarenxia.di.AppModule_ProvideLunarCalendarFactory;
import io.github.ixveren.jiarenxia.di.AppModule_ProvidePersonDaoFactory;
import io.github.ixveren.jiarenxia.di.AppModule_ProvideTimeSourceFactory;
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;
import io.github.ixveren.jiarenxia.navigation.AppNavViewModel;
import io.github.ixveren.jiarenxia.navigation.AppNavViewModel_HiltModules;
import io.github.ixveren.jiarenxia.navigation.AppNavViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.navigation.AppNavViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.navigation.StartViewModel;
import io.github.ixveren.jiarenxia.navigation.StartViewModel_HiltModules;
import io.github.ixveren.jiarenxia.navigation.StartViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.navigation.StartViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.nfc.TapHostService;
import io.github.ixveren.jiarenxia.nfc.TapHostService_MembersInjector;
import io.github.ixveren.jiarenxia.nfc.TapSession;
import io.github.ixveren.jiarenxia.reminder.AlarmManagerGateway;
import io.github.ixveren.jiarenxia.reminder.BirthdayReminderWorker;
import io.github.ixveren.jiarenxia.reminder.BirthdayReminderWorker_AssistedFactory;
import io.github.ixveren.jiarenxia.reminder.MedAlarmScheduler;
import io.github.ixveren.jiarenxia.reminder.ReminderSync;
import io.github.ixveren.jiarenxia.reminder.WorkManagerReminderScheduler;
import io.github.ixveren.jiarenxia.ui.addfamily.AddFamilyViewModel;
import io.github.ixveren.jiarenxia.ui.addfamily.AddFamilyViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.addfamily.AddFamilyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.addfamily.AddFamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.checklist.ChecklistViewModel;
import io.github.ixveren.jiarenxia.ui.checklist.ChecklistViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.checklist.ChecklistViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.checklist.ChecklistViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.elder.ElderPersonViewModel;
import io.github.ixveren.jiarenxia.ui.elder.ElderPersonViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.elder.ElderPersonViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.elder.ElderPersonViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.elder.ElderViewModel;
import io.github.ixveren.jiarenxia.ui.elder.ElderViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.elder.ElderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.elder.ElderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.family.FamilyViewModel;
import io.github.ixveren.jiarenxia.ui.family.FamilyViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.family.FamilyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.family.FamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.graph.GraphViewModel;
import io.github.ixveren.jiarenxia.ui.graph.GraphViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.graph.GraphViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.graph.GraphViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.launch.LaunchViewModel;
import io.github.ixveren.jiarenxia.ui.launch.LaunchViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.launch.LaunchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.launch.LaunchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.med.MedDoctorViewModel;
import io.github.ixveren.jiarenxia.ui.med.MedDoctorViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.med.MedDoctorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.med.MedDoctorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.med.MedEditViewModel;
import io.github.ixveren.jiarenxia.ui.med.MedEditViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.med.MedEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.med.MedEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.mine.MineViewModel;
import io.github.ixveren.jiarenxia.ui.mine.MineViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.mine.MineViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.mine.MineViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.mine.QuickSnapshotViewModel;
import io.github.ixveren.jiarenxia.ui.mine.QuickSnapshotViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.mine.QuickSnapshotViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.mine.QuickSnapshotViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.mine.UpdateViewModel;
import io.github.ixveren.jiarenxia.ui.mine.UpdateViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.mine.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.mine.UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.person.AddRelationViewModel;
import io.github.ixveren.jiarenxia.ui.person.AddRelationViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.person.AddRelationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.person.AddRelationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.person.PersonDetailViewModel;
import io.github.ixveren.jiarenxia.ui.person.PersonDetailViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.person.PersonDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.person.PersonDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.person.PersonEditViewModel;
import io.github.ixveren.jiarenxia.ui.person.PersonEditViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.person.PersonEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.person.PersonEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.pregnancy.BirthViewModel;
import io.github.ixveren.jiarenxia.ui.pregnancy.BirthViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.pregnancy.BirthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.pregnancy.BirthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.HomeVisitViewModel;
import io.github.ixveren.jiarenxia.ui.reminder.HomeVisitViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.reminder.HomeVisitViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.HomeVisitViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderSettingsViewModel;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderSettingsViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderViewModel;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.ReminderViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.TombSettingsViewModel;
import io.github.ixveren.jiarenxia.ui.reminder.TombSettingsViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.reminder.TombSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.reminder.TombSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.search.SearchViewModel;
import io.github.ixveren.jiarenxia.ui.search.SearchViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.share.ShareImportViewModel;
import io.github.ixveren.jiarenxia.ui.share.ShareImportViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.share.ShareImportViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.share.ShareImportViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.share.ShareScopeViewModel;
import io.github.ixveren.jiarenxia.ui.share.ShareScopeViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.share.ShareScopeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.share.ShareScopeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.tap.TapPayloadFactory;
import io.github.ixveren.jiarenxia.ui.tap.TapViewModel;
import io.github.ixveren.jiarenxia.ui.tap.TapViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.tap.TapViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.tap.TapViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.task.TaskEditViewModel;
import io.github.ixveren.jiarenxia.ui.task.TaskEditViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.task.TaskEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.task.TaskEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.welcome.IntroViewModel;
import io.github.ixveren.jiarenxia.ui.welcome.IntroViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.welcome.IntroViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.welcome.IntroViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.welcome.WelcomeViewModel;
import io.github.ixveren.jiarenxia.ui.welcome.WelcomeViewModel_HiltModules;
import io.github.ixveren.jiarenxia.ui.welcome.WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import io.github.ixveren.jiarenxia.ui.welcome.WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

/**
 * Holds only static entry points, and the private constructor prevents instances, so the graph is
 * reached only through builder().
 */
public final class DaggerJiaRenXiaApp_HiltComponents_SingletonC {
  private DaggerJiaRenXiaApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on every call. Two builders produce two independent root containers,
   * each with its own set of cached objects.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single module the root container needs, before the root is created.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called, and build() checks it.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a missing context module
     * fails here rather than later inside a provider. Calling this twice keeps the second module.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException if applicationContextModule(...) was never called. Otherwise it
     * creates a new root, whose constructor assigns every provider field before returning. Cached
     * objects are shared only within the one component returned here.
     */
    public JiaRenXiaApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the container for a view that lives inside a fragment. It carries all four ancestor
   * containers, so the built container can reach every level above it.
   */
  private static final class ViewWithFragmentCBuilder implements JiaRenXiaApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Set only through view(...). build() refuses to run while it is null.
     */
    private View view;

    /**
     * Private, because instances come only from FragmentCImpl.viewWithFragmentComponentBuilder(),
     * which passes its own ancestors plus itself.
     */
    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    /**
     * Null-checks and stores the view, then returns this builder so build() can be chained. A null
     * view throws NullPointerException here.
     */
    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Throws IllegalStateException when view(...) was skipped. Each call creates a separate
     * container that shares its ancestors with any sibling built from the same builder.
     */
    @Override
    public JiaRenXiaApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Container for a view inside a fragment. It declares no bindings or injection methods of its
   * own and keeps only the ancestors handed to it.
   */
  private static final class ViewWithFragmentCImpl extends JiaRenXiaApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    /**
     * Receives the view from the builder but stores only the ancestor containers. Nothing built at
     * this level is given the view.
     */
    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builds a fragment-level container. It is handed out by
   * ActivityCImpl.fragmentComponentBuilder(), so the activity and retained containers it carries
   * are those of the hosting activity.
   */
  private static final class FragmentCBuilder implements JiaRenXiaApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Set only through fragment(...). It is required before build().
     */
    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * Null-checks the fragment and returns this builder. Passing null throws NullPointerException.
     */
    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * Throws IllegalStateException if no fragment was supplied. Otherwise it creates a fragment
     * container tied to the activity and retained containers captured by this builder.
     */
    @Override
    public JiaRenXiaApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Fragment-level container. It adds no bindings of its own, forwards view-model factory requests
   * to its activity, and can create containers for views inside the fragment.
   */
  private static final class FragmentCImpl extends JiaRenXiaApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Lets viewWithFragmentComponentBuilder() pass this container down as the fragment ancestor of
     * the view containers it creates.
     */
    private final FragmentCImpl fragmentCImpl = this;

    /**
     * The fragment is checked non-null by the builder but is not stored. Only the three ancestors
     * are kept.
     */
    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity container, so a fragment resolves view models through the same
     * 29-name key set and the same retained container as its host activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Creates a new builder on each call. Every view container built from it shares this fragment,
     * activity, retained and root container.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Builds a container for a view attached directly to an activity rather than to a fragment, so
   * it carries no fragment ancestor.
   */
  private static final class ViewCBuilder implements JiaRenXiaApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Required before build(); null until view(...) is called.
     */
    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * Null-checks the view and returns this builder for chaining.
     */
    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Throws IllegalStateException if view(...) was never called. Otherwise it creates a view
     * container bound to this activity's containers.
     */
    @Override
    public JiaRenXiaApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Container for a view directly under an activity. It keeps its ancestors and declares no
   * bindings or injection methods of its own.
   */
  private static final class ViewCImpl extends JiaRenXiaApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    /**
     * The view passed in is not stored. Only the three ancestor references are kept.
     */
    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builds an activity container. It is handed out by
   * ActivityRetainedCImpl.activityComponentBuilder(), so the activity is paired with that retained
   * container.
   */
  private static final class ActivityCBuilder implements JiaRenXiaApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Required before build(); null until activity(...) is called.
     */
    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Null-checks the activity and returns this builder. A null activity throws
     * NullPointerException immediately.
     */
    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Throws IllegalStateException if no activity was supplied, then creates a new activity
     * container over the captured root and retained containers.
     */
    @Override
    public JiaRenXiaApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Activity-level container. It injects MainActivity, supplies the view-model factory inputs and
   * creates the fragment and view containers below it.
   */
  private static final class ActivityCImpl extends JiaRenXiaApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Passed to FragmentCBuilder and ViewCBuilder so the containers they build point back at this
     * activity.
     */
    private final ActivityCImpl activityCImpl = this;

    /**
     * The activity is checked by the builder but not stored. Nothing constructed at this level
     * takes it.
     */
    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Public injection entry for MainActivity. It hands the work to the private helper that writes
     * the fields.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Builds a new InternalFactoryFactory on every call from the view-model key map and a new
     * ViewModelCBuilder. That builder holds the root and retained containers but not this
     * activity, so view models reach shared and retained objects only, never activity-level state.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Wraps the String-keyed map in LazyClassKeyMap, so a lookup by a view-model Class is answered
     * through that class's name. A Class with no entry yields no value.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    /**
     * Creates a new ViewModelCBuilder on each call, bound to the same retained container as
     * getHiltInternalFactoryFactory() uses.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Each call returns a new builder that captures this activity as the parent of the fragment
     * container it will build.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Each call returns a new builder for a view container whose parent is this activity.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Writes two shared objects into MainActivity: the settings repository and the medication
     * alarm scheduler. Both providers are DoubleCheck-wrapped, so every MainActivity gets the same
     * instances the rest of the graph uses. The first call may also create the scheduler's
     * dependencies: medication repository, settings, alarm gateway, time source and a new
     * ObserveFamilyOverview.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectSettings(instance, singletonCImpl.settingsRepositoryImplProvider.get());
      MainActivity_MembersInjector.injectMedAlarmScheduler(instance, singletonCImpl.medAlarmSchedulerProvider.get());
      return instance;
    }

    /**
     * Maps 29 view-model class names to the Boolean from each KeyModule.provide(). The names come
     * from the KeyModule *_LazyMapKey holders, so keys are strings. Entries are in alphabetical
     * order of simple class name, and the 29 passed to newMapBuilder equals the number of put
     * calls. The Binds key names map to providers in ViewModelCImpl in the same order.
     */
    Map keySetMapOfClassOfAndBooleanBuilder() {
      return MapBuilder.<String, Boolean>newMapBuilder(29).put(AddFamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AddFamilyViewModel_HiltModules.KeyModule.provide()).put(AddRelationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AddRelationViewModel_HiltModules.KeyModule.provide()).put(AppNavViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppNavViewModel_HiltModules.KeyModule.provide()).put(BirthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BirthViewModel_HiltModules.KeyModule.provide()).put(ChecklistViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChecklistViewModel_HiltModules.KeyModule.provide()).put(ElderPersonViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ElderPersonViewModel_HiltModules.KeyModule.provide()).put(ElderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ElderViewModel_HiltModules.KeyModule.provide()).put(FamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FamilyViewModel_HiltModules.KeyModule.provide()).put(GraphViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GraphViewModel_HiltModules.KeyModule.provide()).put(HomeVisitViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeVisitViewModel_HiltModules.KeyModule.provide()).put(IntroViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, IntroViewModel_HiltModules.KeyModule.provide()).put(LaunchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LaunchViewModel_HiltModules.KeyModule.provide()).put(MedDoctorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MedDoctorViewModel_HiltModules.KeyModule.provide()).put(MedEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MedEditViewModel_HiltModules.KeyModule.provide()).put(MineViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MineViewModel_HiltModules.KeyModule.provide()).put(PersonDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PersonDetailViewModel_HiltModules.KeyModule.provide()).put(PersonEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PersonEditViewModel_HiltModules.KeyModule.provide()).put(QuickSnapshotViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, QuickSnapshotViewModel_HiltModules.KeyModule.provide()).put(ReminderSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReminderSettingsViewModel_HiltModules.KeyModule.provide()).put(ReminderViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReminderViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(ShareImportViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ShareImportViewModel_HiltModules.KeyModule.provide()).put(ShareScopeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ShareScopeViewModel_HiltModules.KeyModule.provide()).put(StartViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StartViewModel_HiltModules.KeyModule.provide()).put(TapViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TapViewModel_HiltModules.KeyModule.provide()).put(TaskEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TaskEditViewModel_HiltModules.KeyModule.provide()).put(TombSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TombSettingsViewModel_HiltModules.KeyModule.provide()).put(UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateViewModel_HiltModules.KeyModule.provide()).put(WelcomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WelcomeViewModel_HiltModules.KeyModule.provide()).build();
    }

    /**
     * Collects the two inputs needed for one view-model request. Both are mandatory, and nothing
     * here reads the activity container.
     */
    private static final class ViewModelCBuilder implements JiaRenXiaApp_HiltComponents.ViewModelC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      /**
       * The handle given to the view model being created. It ends up in ViewModelCImpl and is
       * passed to the view models that take one.
       */
      private SavedStateHandle savedStateHandle;

      /**
       * Required by build(), but ViewModelCImpl does not keep it after construction.
       */
      private ViewModelLifecycle viewModelLifecycle;

      private ViewModelCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      /**
       * Null-checks and stores the handle, then returns this builder. Null throws
       * NullPointerException.
       */
      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      /**
       * Null-checks the lifecycle object and returns this builder. Null throws
       * NullPointerException.
       */
      @Override
      public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
        return this;
      }

      /**
       * Throws IllegalStateException naming whichever of the two inputs was skipped, checking the
       * handle first. Each call yields a new ViewModelCImpl, so its providers and handle belong to
       * that request only.
       */
      @Override
      public JiaRenXiaApp_HiltComponents.ViewModelC build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
      }
    }

    /**
     * Container for one view-model request. It holds that request's SavedStateHandle and one
     * provider per view model. A class-keyed map picks the provider, and the provider builds the
     * view model from root objects plus, for some, this handle.
     */
    private static final class ViewModelCImpl extends JiaRenXiaApp_HiltComponents.ViewModelC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      /**
       * Read by SwitchingProvider only for the 13 view models whose constructors take a
       * SavedStateHandle: ids 1, 3, 4, 5, 8, 12, 13, 15, 16, 21, 22, 24 and 25. The other view
       * models never see it.
       */
      private final SavedStateHandle savedStateHandle;

      private final ViewModelCImpl viewModelCImpl = this;

      /**
       * The view-model provider fields are plain SwitchingProviders with no DoubleCheck or
       * SingleCheck. Each get() therefore constructs a new view model, and no instance is cached
       * inside this container.
       */
      Provider<AddFamilyViewModel> addFamilyViewModelProvider;

      Provider<AddRelationViewModel> addRelationViewModelProvider;

      Provider<AppNavViewModel> appNavViewModelProvider;

      Provider<BirthViewModel> birthViewModelProvider;

      Provider<ChecklistViewModel> checklistViewModelProvider;

      Provider<ElderPersonViewModel> elderPersonViewModelProvider;

      Provider<ElderViewModel> elderViewModelProvider;

      Provider<FamilyViewModel> familyViewModelProvider;

      Provider<GraphViewModel> graphViewModelProvider;

      Provider<HomeVisitViewModel> homeVisitViewModelProvider;

      Provider<IntroViewModel> introViewModelProvider;

      Provider<LaunchViewModel> launchViewModelProvider;

      Provider<MedDoctorViewModel> medDoctorViewModelProvider;

      Provider<MedEditViewModel> medEditViewModelProvider;

      Provider<MineViewModel> mineViewModelProvider;

      Provider<PersonDetailViewModel> personDetailViewModelProvider;

      Provider<PersonEditViewModel> personEditViewModelProvider;

      Provider<QuickSnapshotViewModel> quickSnapshotViewModelProvider;

      Provider<ReminderSettingsViewModel> reminderSettingsViewModelProvider;

      Provider<ReminderViewModel> reminderViewModelProvider;

      Provider<SearchViewModel> searchViewModelProvider;

      Provider<ShareImportViewModel> shareImportViewModelProvider;

      Provider<ShareScopeViewModel> shareScopeViewModelProvider;

      Provider<StartViewModel> startViewModelProvider;

      Provider<TapViewModel> tapViewModelProvider;

      Provider<TaskEditViewModel> taskEditViewModelProvider;

      Provider<TombSettingsViewModel> tombSettingsViewModelProvider;

      Provider<UpdateViewModel> updateViewModelProvider;

      Provider<WelcomeViewModel> welcomeViewModelProvider;

      /**
       * Stores the handle before the providers are created, then assigns all 29 provider fields.
       * The map built by getHiltViewModelMap() reads these fields directly, so it can only be
       * built safely after this constructor returns.
       */
      ViewModelCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
          ViewModelLifecycle viewModelLifecycleParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.savedStateHandle = savedStateHandleParam;
        initialize(savedStateHandleParam, viewModelLifecycleParam);
        initialize2(savedStateHandleParam, viewModelLifecycleParam);

      }

      /**
       * Assigns ids 0 to 24 in the same alphabetical order as the key maps. Each field's id must
       * equal the case in SwitchingProvider.get() that builds its type. If they differ, the
       * unchecked cast there hands back the wrong type and the caller fails with
       * ClassCastException.
       */
      @SuppressWarnings("unchecked")
      private void initialize(final SavedStateHandle savedStateHandleParam,
          final ViewModelLifecycle viewModelLifecycleParam) {
        this.addFamilyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
        this.addRelationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
        this.appNavViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
        this.birthViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
        this.checklistViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
        this.elderPersonViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
        this.elderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
        this.familyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
        this.graphViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
        this.homeVisitViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
        this.introViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
        this.launchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
        this.medDoctorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
        this.medEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
        this.mineViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
        this.personDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
        this.personEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
        this.quickSnapshotViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
        this.reminderSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
        this.reminderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
        this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
        this.shareImportViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
        this.shareScopeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
        this.startViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
        this.tapViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      }

      /**
       * Assigns the last four providers, ids 25 to 28. The constructor calls this straight after
       * initialize, so together they cover ids 0 to 28 once each.
       */
      @SuppressWarnings("unchecked")
      private void initialize2(final SavedStateHandle savedStateHandleParam,
          final ViewModelLifecycle viewModelLifecycleParam) {
        this.taskEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
        this.tombSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
        this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
        this.welcomeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      }

      /**
       * Builds a new class-keyed map on every call from the current provider fields. Looking up a
       * view-model Class returns its provider, and each get() on that provider constructs a new
       * instance.
       */
      @Override
      public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
        return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
      }

      /**
       * Always empty, so no view model here is created through an assisted factory. Every one
       * comes from getHiltViewModelMap().
       */
      @Override
      public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.<Class<?>, Object>emptyMap();
      }

      /**
       * Keys are the Binds_LazyMapKey class names and values are the provider fields, 29 of each
       * in the same order as the Boolean key map. The raw Map return type lets the String-keyed
       * map be wrapped by LazyClassKeyMap as a Class-keyed one.
       */
      Map hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder() {
        return MapBuilder.<String, Object>newMapBuilder(29).put(AddFamilyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, addFamilyViewModelProvider).put(AddRelationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, addRelationViewModelProvider).put(AppNavViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, appNavViewModelProvider).put(BirthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, birthViewModelProvider).put(ChecklistViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, checklistViewModelProvider).put(ElderPersonViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, elderPersonViewModelProvider).put(ElderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, elderViewModelProvider).put(FamilyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, familyViewModelProvider).put(GraphViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, graphViewModelProvider).put(HomeVisitViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, homeVisitViewModelProvider).put(IntroViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, introViewModelProvider).put(LaunchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, launchViewModelProvider).put(MedDoctorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, medDoctorViewModelProvider).put(MedEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, medEditViewModelProvider).put(MineViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mineViewModelProvider).put(PersonDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, personDetailViewModelProvider).put(PersonEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, personEditViewModelProvider).put(QuickSnapshotViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, quickSnapshotViewModelProvider).put(ReminderSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, reminderSettingsViewModelProvider).put(ReminderViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, reminderViewModelProvider).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider).put(ShareImportViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, shareImportViewModelProvider).put(ShareScopeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, shareScopeViewModelProvider).put(StartViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, startViewModelProvider).put(TapViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tapViewModelProvider).put(TaskEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, taskEditViewModelProvider).put(TombSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tombSettingsViewModelProvider).put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, updateViewModelProvider).put(WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, welcomeViewModelProvider).build();
      }

      /**
       * One provider class serves all 29 view models: the id given at construction selects the
       * constructor that get() calls. Dependencies are read from the root container at get() time,
       * so shared objects are created on first need.
       */
      private static final class SwitchingProvider<T> implements Provider<T> {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ViewModelCImpl viewModelCImpl;

        /**
         * Fixed at construction and meaningful only from 0 to 28. Any other value reaches the
         * default branch and throws AssertionError carrying the id.
         */
        private final int id;

        SwitchingProvider(SingletonCImpl singletonCImpl,
            ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
          this.singletonCImpl = singletonCImpl;
          this.activityRetainedCImpl = activityRetainedCImpl;
          this.viewModelCImpl = viewModelCImpl;
          this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          switch (id) {
            case 0: // io.github.ixveren.jiarenxia.ui.addfamily.AddFamilyViewModel 
            // Needs only a new ObserveFamilyOverview, which in turn fetches the shared family
            // repository and kinship engine.
            return (T) new AddFamilyViewModel(singletonCImpl.observeOverview());

            case 1: // io.github.ixveren.jiarenxia.ui.person.AddRelationViewModel 
            // The handle comes from this request's container, so values stored in it belong to
            // this view model alone, while the family repository is the shared instance.
            return (T) new AddRelationViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.observeOverview());

            case 2: // io.github.ixveren.jiarenxia.navigation.AppNavViewModel 
            // Gets the same AppEvents instance as the Family, Mine, PersonDetail, Reminder,
            // ShareImport and Welcome view models.
            return (T) new AppNavViewModel(singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.familyTaskRepositoryImplProvider.get(), singletonCImpl.appEventsProvider.get());

            case 3: // io.github.ixveren.jiarenxia.ui.pregnancy.BirthViewModel 
            // Takes the kinship engine directly as well as through ObserveFamilyOverview. Both
            // references come from provideKinshipEngineProvider, so they are one object.
            return (T) new BirthViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.pregnancyRepositoryImplProvider.get(), singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideKinshipEngineProvider.get());

            case 4: // io.github.ixveren.jiarenxia.ui.checklist.ChecklistViewModel 
            // Combines the checklist and task repositories with this request's handle and a new
            // overview object.
            return (T) new ChecklistViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.checklistRepositoryImplProvider.get(), singletonCImpl.familyTaskRepositoryImplProvider.get(), singletonCImpl.observeOverview());

            case 5: // io.github.ixveren.jiarenxia.ui.elder.ElderPersonViewModel 
            // Uses the handle plus the family repository and lunar calendar, both shared with the
            // other elder and person view models.
            return (T) new ElderPersonViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get());

            case 6: // io.github.ixveren.jiarenxia.ui.elder.ElderViewModel 
            // Five shared objects and a new overview, with no SavedStateHandle, so nothing
            // per-request goes into it.
            return (T) new ElderViewModel(singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get(), singletonCImpl.medicationRepositoryImplProvider.get());

            case 7: // io.github.ixveren.jiarenxia.ui.family.FamilyViewModel 
            // Eight arguments, all shared except the overview object, which is new.
            return (T) new FamilyViewModel(singletonCImpl.observeOverview(), singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.provideLunarCalendarProvider.get(), singletonCImpl.appEventsProvider.get(), singletonCImpl.contactRepositoryImplProvider.get(), singletonCImpl.pregnancyRepositoryImplProvider.get(), singletonCImpl.callQuestionRepositoryImplProvider.get(), singletonCImpl.provideKinshipEngineProvider.get());

            case 8: // io.github.ixveren.jiarenxia.ui.graph.GraphViewModel 
            // provideContext returns the application Context held by ApplicationContextModule, so
            // this view model gets no activity context. The handle is passed last.
            return (T) new GraphViewModel(singletonCImpl.observeOverview(), singletonCImpl.provideKinshipEngineProvider.get(), singletonCImpl.backupManagerProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle);

            case 9: // io.github.ixveren.jiarenxia.ui.reminder.HomeVisitViewModel 
            // Uses both the home-visit and contact repositories, the same instances ReminderSync
            // and the reminder view models use.
            return (T) new HomeVisitViewModel(singletonCImpl.homeVisitRepositoryImplProvider.get(), singletonCImpl.contactRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.settingsRepositoryImplProvider.get());

            case 10: // io.github.ixveren.jiarenxia.ui.welcome.IntroViewModel 
            // Depends only on the settings repository, which creation of the DataStore singleton
            // precedes.
            return (T) new IntroViewModel(singletonCImpl.settingsRepositoryImplProvider.get());

            case 11: // io.github.ixveren.jiarenxia.ui.launch.LaunchViewModel 
            // Needs the family and settings repositories only; both are shared instances.
            return (T) new LaunchViewModel(singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get());

            case 12: // io.github.ixveren.jiarenxia.ui.med.MedDoctorViewModel 
            // Combines the handle with medication and family data and the lunar calendar.
            return (T) new MedDoctorViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.medicationRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get());

            case 13: // io.github.ixveren.jiarenxia.ui.med.MedEditViewModel 
            // Same dependencies as MedDoctorViewModel minus the family repository.
            return (T) new MedEditViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.medicationRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get());

            case 14: // io.github.ixveren.jiarenxia.ui.mine.MineViewModel 
            // Seven shared objects, including ClearAllDataUseCase and DemoSeedImpl, which
            // themselves hold the family repository, settings and, for DemoSeedImpl,
            // BackupManager. Building it can therefore trigger creation of the scheduler,
            // snapshot, pairing and backup objects.
            return (T) new MineViewModel(singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.workManagerReminderSchedulerProvider.get(), singletonCImpl.clearAllDataUseCaseProvider.get(), singletonCImpl.backupManagerProvider.get(), singletonCImpl.appEventsProvider.get(), singletonCImpl.demoSeedImplProvider.get());

            case 15: // io.github.ixveren.jiarenxia.ui.person.PersonDetailViewModel 
            // The widest constructor in this file, with fifteen arguments. It uses every
            // repository except the home-visit one, so the first PersonDetailViewModel forces
            // creation of all of them and of the database they share.
            return (T) new PersonDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.contactRepositoryImplProvider.get(), singletonCImpl.appEventsProvider.get(), singletonCImpl.familyTaskRepositoryImplProvider.get(), singletonCImpl.provideKinshipEngineProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get(), singletonCImpl.personFactRepositoryImplProvider.get(), singletonCImpl.pregnancyRepositoryImplProvider.get(), singletonCImpl.checklistRepositoryImplProvider.get(), singletonCImpl.babyCelebrationRepositoryImplProvider.get(), singletonCImpl.medicationRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.callQuestionRepositoryImplProvider.get());

            case 16: // io.github.ixveren.jiarenxia.ui.person.PersonEditViewModel 
            // Uses the handle, the family repository, a new overview and the lunar calendar.
            return (T) new PersonEditViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get());

            case 17: // io.github.ixveren.jiarenxia.ui.mine.QuickSnapshotViewModel 
            // Shares BackupManager with QuickSnapshotStore, which also holds it, so both work
            // through one backup object.
            return (T) new QuickSnapshotViewModel(singletonCImpl.quickSnapshotStoreProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.clearAllDataUseCaseProvider.get(), singletonCImpl.backupManagerProvider.get());

            case 18: // io.github.ixveren.jiarenxia.ui.reminder.ReminderSettingsViewModel 
            // Uses the same settings and home-visit instances as HomeVisitViewModel.
            return (T) new ReminderSettingsViewModel(singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.homeVisitRepositoryImplProvider.get());

            case 19: // io.github.ixveren.jiarenxia.ui.reminder.ReminderViewModel 
            // Nine arguments, mixing shared repositories, AppEvents and a new overview object.
            return (T) new ReminderViewModel(singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.familyTaskRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get(), singletonCImpl.appEventsProvider.get(), singletonCImpl.contactRepositoryImplProvider.get(), singletonCImpl.homeVisitRepositoryImplProvider.get(), singletonCImpl.callQuestionRepositoryImplProvider.get());

            case 20: // io.github.ixveren.jiarenxia.ui.search.SearchViewModel 
            // Needs only a new overview object.
            return (T) new SearchViewModel(singletonCImpl.observeOverview());

            case 21: // io.github.ixveren.jiarenxia.ui.share.ShareImportViewModel 
            // Receives the database directly as well as BackupManager, which was built with the
            // same cached database, so both refer to one database object.
            return (T) new ShareImportViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.backupManagerProvider.get(), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.appEventsProvider.get(), singletonCImpl.provideKinshipEngineProvider.get(), singletonCImpl.provideLunarCalendarProvider.get(), viewModelCImpl.savedStateHandle);

            case 22: // io.github.ixveren.jiarenxia.ui.share.ShareScopeViewModel 
            // Gets the application Context, a new overview, the shared BackupManager and this
            // request's handle.
            return (T) new ShareScopeViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.observeOverview(), singletonCImpl.backupManagerProvider.get(), viewModelCImpl.savedStateHandle);

            case 23: // io.github.ixveren.jiarenxia.navigation.StartViewModel 
            // Shares the family repository and DemoSeedImpl with MineViewModel.
            return (T) new StartViewModel(singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.demoSeedImplProvider.get());

            case 24: // io.github.ixveren.jiarenxia.ui.tap.TapViewModel 
            // Gets the cached TapSession, the same instance ServiceCImpl injects into
            // TapHostService, so the service and this view model hold one session object. The
            // pairing store, payload factory and database are also shared instances.
            return (T) new TapViewModel(singletonCImpl.backupManagerProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.tapSessionProvider.get(), singletonCImpl.provideKinshipEngineProvider.get(), singletonCImpl.provideLunarCalendarProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.roomSpousePairingStoreProvider.get(), singletonCImpl.tapPayloadFactoryProvider.get(), singletonCImpl.provideDatabaseProvider.get(), viewModelCImpl.savedStateHandle);

            case 25: // io.github.ixveren.jiarenxia.ui.task.TaskEditViewModel 
            // Uses the handle with the task and family repositories and a new overview.
            return (T) new TaskEditViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.familyTaskRepositoryImplProvider.get(), singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.observeOverview());

            case 26: // io.github.ixveren.jiarenxia.ui.reminder.TombSettingsViewModel 
            // Needs settings and a new overview only.
            return (T) new TombSettingsViewModel(singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.observeOverview());

            case 27: // io.github.ixveren.jiarenxia.ui.mine.UpdateViewModel 
            // The UpdateChecker is the same instance injected into the application by
            // injectJiaRenXiaApp2, while UpdateDownloader is used only here among the shown
            // consumers.
            return (T) new UpdateViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.updateCheckerProvider.get(), singletonCImpl.updateDownloaderProvider.get());

            case 28: // io.github.ixveren.jiarenxia.ui.welcome.WelcomeViewModel 
            // Shares the BackupManager, AppEvents and database instances with the other consumers
            // above.
            return (T) new WelcomeViewModel(singletonCImpl.backupManagerProvider.get(), singletonCImpl.appEventsProvider.get(), singletonCImpl.provideDatabaseProvider.get());

            // Reached only when a provider was made with an id outside 0 to 28; it throws
            // AssertionError carrying that id.
            default: throw new AssertionError(id);
          }
        }
      }
    }
  }

  /**
   * Builds the retained container and requires a SavedStateHandleHolder.
   * SingletonCImpl.retainedComponentBuilder() returns a new one per call.
   */
  private static final class ActivityRetainedCBuilder implements JiaRenXiaApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Must be set before build(); the built container does not keep it.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Null-checks the holder and returns this builder. A null holder throws NullPointerException.
     */
    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Throws IllegalStateException if no holder was given, then creates a new retained container
     * under the root.
     */
    @Override
    public JiaRenXiaApp_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Container that outlives single activity instances. It owns one ActivityRetainedLifecycle and
   * is the parent of activity containers and of every ViewModelCBuilder created for them.
   */
  private static final class ActivityRetainedCImpl extends JiaRenXiaApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    /**
     * Passed to ActivityCBuilder and to this container's SwitchingProvider so they point back at
     * this retained container.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Cached provider for the lifecycle object. Its value is created on the first
     * getActivityRetainedLifecycle() call.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    /**
     * The holder reaches initialize but is not stored. Only the lifecycle provider is created.
     */
    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    /**
     * DoubleCheck caches the lifecycle, so every getActivityRetainedLifecycle() on one container
     * returns the same object, while a new retained container gets its own.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Each call returns a new ActivityCBuilder tied to this retained container and the root.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Returns the cached lifecycle, creating it on the first call.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Dispatcher for this container's single binding. Id 0 is the only valid value.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Delegates to the library's lifecycle factory. The DoubleCheck wrapper in initialize
          // ensures it runs at most once per container.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 throws AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds a service container. SingletonCImpl.serviceComponentBuilder() returns a new one per
   * call.
   */
  private static final class ServiceCBuilder implements JiaRenXiaApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required before build(); null until service(...) is called.
     */
    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Null-checks the service and returns this builder. Null throws NullPointerException.
     */
    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * Throws IllegalStateException when no service was given, then creates a container under the
     * root.
     */
    @Override
    public JiaRenXiaApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Container created per service request. Its only work here is member injection of
   * TapHostService.
   */
  private static final class ServiceCImpl extends JiaRenXiaApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    /**
     * The service is checked by the builder but not stored. Only the root reference is kept.
     */
    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    /**
     * Public injection entry for TapHostService. It delegates to the private helper.
     */
    @Override
    public void injectTapHostService(TapHostService tapHostService) {
      injectTapHostService2(tapHostService);
    }

    /**
     * Writes the cached TapSession into the service. Because the provider is DoubleCheck-wrapped,
     * the service and every TapViewModel share one session object for the life of the root
     * container.
     */
    private TapHostService injectTapHostService2(TapHostService instance) {
      TapHostService_MembersInjector.injectSession(instance, singletonCImpl.tapSessionProvider.get());
      return instance;
    }
  }

  /**
   * Root container. It keeps the application context module and one provider field per
   * application-wide object. All but the worker factory are DoubleCheck-wrapped, so each is
   * created once, on first get(), and shared by every child container.
   */
  private static final class SingletonCImpl extends JiaRenXiaApp_HiltComponents.SingletonC {
    /**
     * Source of the application Context for every object that takes one. It is read through
     * ApplicationContextModule_ProvideContextFactory at each construction and not copied into
     * another field.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Handed to every SwitchingProvider and child builder so they can read the provider fields
     * below.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Declaration order is not creation order. Objects are built when first requested, and the ids
     * assigned in initialize do not follow this order.
     */
    Provider<AppDatabase> provideDatabaseProvider;

    Provider<AvatarStorageImpl> avatarStorageImplProvider;

    Provider<IdGenerator> provideIdGeneratorProvider;

    Provider<TimeSource> provideTimeSourceProvider;

    Provider<LunarCalendar> provideLunarCalendarProvider;

    Provider<FamilyRepositoryImpl> familyRepositoryImplProvider;

    Provider<FamilyTaskRepositoryImpl> familyTaskRepositoryImplProvider;

    Provider<ContactRepositoryImpl> contactRepositoryImplProvider;

    Provider<HomeVisitRepositoryImpl> homeVisitRepositoryImplProvider;

    Provider<PregnancyRepositoryImpl> pregnancyRepositoryImplProvider;

    Provider<ChecklistRepositoryImpl> checklistRepositoryImplProvider;

    Provider<BabyCelebrationRepositoryImpl> babyCelebrationRepositoryImplProvider;

    Provider<MedicationRepositoryImpl> medicationRepositoryImplProvider;

    Provider<DataStore<Preferences>> provideDataStoreProvider;

    Provider<SettingsRepositoryImpl> settingsRepositoryImplProvider;

    Provider<BirthdayReminderWorker_AssistedFactory> birthdayReminderWorker_AssistedFactoryProvider;

    Provider<WorkManagerReminderScheduler> workManagerReminderSchedulerProvider;

    Provider<AlarmManagerGateway> alarmManagerGatewayProvider;

    Provider<MedAlarmScheduler> medAlarmSchedulerProvider;

    Provider<CoroutineScope> provideApplicationScopeProvider;

    Provider<ReminderSync> reminderSyncProvider;

    Provider<UpdateChecker> updateCheckerProvider;

    Provider<KinshipEngine> provideKinshipEngineProvider;

    Provider<AppEvents> appEventsProvider;

    Provider<CallQuestionRepositoryImpl> callQuestionRepositoryImplProvider;

    Provider<BackupManager> backupManagerProvider;

    Provider<RoomSpousePairingStore> roomSpousePairingStoreProvider;

    Provider<QuickSnapshotStore> quickSnapshotStoreProvider;

    Provider<ClearAllDataUseCase> clearAllDataUseCaseProvider;

    Provider<DemoSeedImpl> demoSeedImplProvider;

    Provider<PersonFactRepositoryImpl> personFactRepositoryImplProvider;

    Provider<TapSession> tapSessionProvider;

    Provider<TapPayloadFactory> tapPayloadFactoryProvider;

    Provider<UpdateDownloader> updateDownloaderProvider;

    /**
     * Stores the module, then assigns every provider field in two steps. No get() can run before
     * both finish, so no provider field is null when first read.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Ids are not sequential: familyRepositoryImplProvider (id 1) is assigned after ids 2 to 6,
     * and settings (14) after its DataStore (15). Assignment order does not matter, because
     * SwitchingProvider reads the fields only inside get(). What matters is that every field is
     * set before any get(), which holds because both initialize methods run in the constructor.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 2));
      this.avatarStorageImplProvider = DoubleCheck.provider(new SwitchingProvider<AvatarStorageImpl>(singletonCImpl, 3));
      this.provideIdGeneratorProvider = DoubleCheck.provider(new SwitchingProvider<IdGenerator>(singletonCImpl, 4));
      this.provideTimeSourceProvider = DoubleCheck.provider(new SwitchingProvider<TimeSource>(singletonCImpl, 5));
      this.provideLunarCalendarProvider = DoubleCheck.provider(new SwitchingProvider<LunarCalendar>(singletonCImpl, 6));
      this.familyRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<FamilyRepositoryImpl>(singletonCImpl, 1));
      this.familyTaskRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<FamilyTaskRepositoryImpl>(singletonCImpl, 7));
      this.contactRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ContactRepositoryImpl>(singletonCImpl, 8));
      this.homeVisitRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<HomeVisitRepositoryImpl>(singletonCImpl, 9));
      this.pregnancyRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<PregnancyRepositoryImpl>(singletonCImpl, 10));
      this.checklistRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ChecklistRepositoryImpl>(singletonCImpl, 11));
      this.babyCelebrationRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<BabyCelebrationRepositoryImpl>(singletonCImpl, 12));
      this.medicationRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<MedicationRepositoryImpl>(singletonCImpl, 13));
      this.provideDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 15));
      this.settingsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepositoryImpl>(singletonCImpl, 14));
      // SingleCheck caches the first factory without locking, so concurrent first calls may each
      // build one. The factory keeps no fields of its own beyond its link to the root, so any of
      // them creates workers the same way.
      this.birthdayReminderWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<BirthdayReminderWorker_AssistedFactory>(singletonCImpl, 0));
      this.workManagerReminderSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<WorkManagerReminderScheduler>(singletonCImpl, 17));
      this.alarmManagerGatewayProvider = DoubleCheck.provider(new SwitchingProvider<AlarmManagerGateway>(singletonCImpl, 19));
      this.medAlarmSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<MedAlarmScheduler>(singletonCImpl, 18));
      this.provideApplicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 20));
      // ReminderSync (id 16) depends on the scheduler, alarm and scope providers assigned just
      // above and below it. Its position here is irrelevant for the same lazy-read reason.
      this.reminderSyncProvider = DoubleCheck.provider(new SwitchingProvider<ReminderSync>(singletonCImpl, 16));
      this.updateCheckerProvider = DoubleCheck.provider(new SwitchingProvider<UpdateChecker>(singletonCImpl, 21));
      this.provideKinshipEngineProvider = DoubleCheck.provider(new SwitchingProvider<KinshipEngine>(singletonCImpl, 22));
      this.appEventsProvider = DoubleCheck.provider(new SwitchingProvider<AppEvents>(singletonCImpl, 23));
      this.callQuestionRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<CallQuestionRepositoryImpl>(singletonCImpl, 24));
    }

    /**
     * Assigns the remaining nine providers. ClearAllDataUseCase (26) needs the pairing store (27)
     * and snapshot store (28), which are assigned before it here, though only their presence
     * before any get() matters.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.backupManagerProvider = DoubleCheck.provider(new SwitchingProvider<BackupManager>(singletonCImpl, 25));
      this.roomSpousePairingStoreProvider = DoubleCheck.provider(new SwitchingProvider<RoomSpousePairingStore>(singletonCImpl, 27));
      this.quickSnapshotStoreProvider = DoubleCheck.provider(new SwitchingProvider<QuickSnapshotStore>(singletonCImpl, 28));
      this.clearAllDataUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ClearAllDataUseCase>(singletonCImpl, 26));
      this.demoSeedImplProvider = DoubleCheck.provider(new SwitchingProvider<DemoSeedImpl>(singletonCImpl, 29));
      this.personFactRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<PersonFactRepositoryImpl>(singletonCImpl, 30));
      this.tapSessionProvider = DoubleCheck.provider(new SwitchingProvider<TapSession>(singletonCImpl, 31));
      this.tapPayloadFactoryProvider = DoubleCheck.provider(new SwitchingProvider<TapPayloadFactory>(singletonCImpl, 32));
      this.updateDownloaderProvider = DoubleCheck.provider(new SwitchingProvider<UpdateDownloader>(singletonCImpl, 33));
    }

    /**
     * Always an empty set. No flag is contributed, so the library's behaviour for an empty set
     * applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Returns a new retained builder on each call. Each retained container it builds gets its own
     * lifecycle but shares this root's objects.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Returns a new service builder per call, bound to this root.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Public injection entry for the application object. It delegates to the private helper.
     */
    @Override
    public void injectJiaRenXiaApp(JiaRenXiaApp jiaRenXiaApp) {
      injectJiaRenXiaApp2(jiaRenXiaApp);
    }

    /**
     * Sets five fields on the application: a new HiltWorkerFactory, the ReminderSync,
     * UpdateChecker and settings instances, and a PersonDao from the database. Fetching
     * ReminderSync creates the reminder scheduler, alarm scheduler, application coroutine scope
     * and most repositories, since all are among its dependencies.
     */
    private JiaRenXiaApp injectJiaRenXiaApp2(JiaRenXiaApp instance) {
      JiaRenXiaApp_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      JiaRenXiaApp_MembersInjector.injectReminderSync(instance, reminderSyncProvider.get());
      JiaRenXiaApp_MembersInjector.injectUpdateChecker(instance, updateCheckerProvider.get());
      JiaRenXiaApp_MembersInjector.injectSettings(instance, settingsRepositoryImplProvider.get());
      JiaRenXiaApp_MembersInjector.injectPersonDao(instance, personDao());
      return instance;
    }

    /**
     * Exposes the cached scheduler to code outside this graph. It is the same instance
     * MainActivity and ReminderSync hold.
     */
    @Override
    public MedAlarmScheduler medAlarmScheduler() {
      return medAlarmSchedulerProvider.get();
    }

    /**
     * Returns the cached settings object. settings() below returns that same instance under
     * another name.
     */
    @Override
    public SettingsRepository settingsRepository() {
      return settingsRepositoryImplProvider.get();
    }

    /**
     * Returns the cached avatar storage, the same instance the family repository was built with.
     */
    @Override
    public AvatarStorage avatarStorage() {
      return avatarStorageImplProvider.get();
    }

    /**
     * Exposes the shared family repository, the instance every view model and worker receives.
     */
    @Override
    public FamilyRepository familyRepository() {
      return familyRepositoryImplProvider.get();
    }

    /**
     * Exposes the shared task repository, the instance AppNavViewModel, ReminderSync and the
     * reminder scheduler use.
     */
    @Override
    public FamilyTaskRepository taskRepository() {
      return familyTaskRepositoryImplProvider.get();
    }

    /**
     * Exposes the shared contact repository, the instance the reminder and person view models use.
     */
    @Override
    public ContactRepository contactRepository() {
      return contactRepositoryImplProvider.get();
    }

    /**
     * Not cached, so every call returns a new ObserveFamilyOverview, though each one is built from
     * the same family repository and kinship engine.
     */
    @Override
    public ObserveFamilyOverview observeOverview() {
      return new ObserveFamilyOverview(familyRepositoryImplProvider.get(), provideKinshipEngineProvider.get());
    }

    /**
     * Returns the cached lunar calendar shared by repositories, view models and the worker.
     */
    @Override
    public LunarCalendar lunarCalendar() {
      return provideLunarCalendarProvider.get();
    }

    /**
     * Returns the single cached database object.
     */
    @Override
    public AppDatabase database() {
      return provideDatabaseProvider.get();
    }

    /**
     * Same instance as settingsRepository(). Both read settingsRepositoryImplProvider.
     */
    @Override
    public SettingsRepository settings() {
      return settingsRepositoryImplProvider.get();
    }

    /**
     * Not cached: each call asks the DAO factory for a PersonDao from the shared database. The
     * database itself is still created only once.
     */
    PersonDao personDao() {
      return AppModule_ProvidePersonDaoFactory.providePersonDao(provideDatabaseProvider.get());
    }

    /**
     * Maps the worker's fully qualified class name to the cached assisted-factory provider. The
     * raw javax.inject.Provider cast fits the typed provider into the map's wildcard value type.
     * The map is a singletonMap with exactly one entry, so any other worker class name finds no
     * assisted factory here.
     */
    Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf() {
      return Collections.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>singletonMap("io.github.ixveren.jiarenxia.reminder.BirthdayReminderWorker", ((javax.inject.Provider) birthdayReminderWorker_AssistedFactoryProvider));
    }

    /**
     * Builds a new factory from the one-entry map on each call. injectJiaRenXiaApp2 calls it once
     * per injection.
     */
    HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * Dispatcher for the 34 root-level objects, ids 0 to 33. Each case fetches its dependencies
     * through the root's provider fields, so shared objects come from their caches.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // For example, id 16 builds ReminderSync. Its get() fetches ten shared objects, and the
        // first fetch of each runs that object's own case, such as id 17 for the scheduler and id
        // 20 for the coroutine scope.
        switch (id) {
          case 0: // io.github.ixveren.jiarenxia.reminder.BirthdayReminderWorker_AssistedFactory 
          // Each create() builds a new worker with the Context and WorkerParameters passed in,
          // plus eleven cached objects and a new ObserveFamilyOverview. The repositories are
          // fetched per create but return the same instances after the first.
          return (T) new BirthdayReminderWorker_AssistedFactory() {
            @Override
            public BirthdayReminderWorker create(Context appContext, WorkerParameters params) {
              return new BirthdayReminderWorker(appContext, params, singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.familyTaskRepositoryImplProvider.get(), singletonCImpl.contactRepositoryImplProvider.get(), singletonCImpl.homeVisitRepositoryImplProvider.get(), singletonCImpl.pregnancyRepositoryImplProvider.get(), singletonCImpl.checklistRepositoryImplProvider.get(), singletonCImpl.babyCelebrationRepositoryImplProvider.get(), singletonCImpl.medicationRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.provideLunarCalendarProvider.get(), singletonCImpl.provideTimeSourceProvider.get());
            }
          };

          case 1: // io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl 
          // Built from the database, avatar storage, id generator, time source and lunar calendar.
          // Nearly every consumer, including each observeOverview() call, needs it, so it is
          // usually among the first objects created.
          return (T) new FamilyRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.avatarStorageImplProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get(), singletonCImpl.provideLunarCalendarProvider.get());

          case 2: // io.github.ixveren.jiarenxia.data.db.AppDatabase 
          // Built from the application context. The DoubleCheck wrapper on id 2 means one database
          // object per root container, shared by every repository, BackupManager, the stores and
          // the DAO.
          return (T) AppModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl 
          // Receives only the application context; the family repository is its only consumer
          // among these cases.
          return (T) new AvatarStorageImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4: // io.github.ixveren.jiarenxia.data.IdGenerator 
          // No dependencies; the factory result is cached and handed to every repository that
          // stamps records.
          return (T) AppModule_ProvideIdGeneratorFactory.provideIdGenerator();

          case 5: // io.github.ixveren.jiarenxia.data.TimeSource 
          // No dependencies; one cached time source serves the repositories, the alarm scheduler
          // and the worker.
          return (T) AppModule_ProvideTimeSourceFactory.provideTimeSource();

          case 6: // io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar 
          // No dependencies; one cached calendar instance is shared across the graph.
          return (T) AppModule_ProvideLunarCalendarFactory.provideLunarCalendar();

          case 7: // io.github.ixveren.jiarenxia.data.FamilyTaskRepositoryImpl 
          // Built from the same database, id generator and time source as the contact, home-visit,
          // checklist, medication, call-question and person-fact repositories.
          return (T) new FamilyTaskRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 8: // io.github.ixveren.jiarenxia.data.ContactRepositoryImpl 
          return (T) new ContactRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 9: // io.github.ixveren.jiarenxia.data.HomeVisitRepositoryImpl 
          return (T) new HomeVisitRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 10: // io.github.ixveren.jiarenxia.data.PregnancyRepositoryImpl 
          // Unlike the other data repositories, it also takes the family repository, so creating
          // it first creates that repository if needed.
          return (T) new PregnancyRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get(), singletonCImpl.familyRepositoryImplProvider.get());

          case 11: // io.github.ixveren.jiarenxia.data.ChecklistRepositoryImpl 
          return (T) new ChecklistRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 12: // io.github.ixveren.jiarenxia.data.BabyCelebrationRepositoryImpl 
          // Takes only the database, with no id generator or time source.
          return (T) new BabyCelebrationRepositoryImpl(singletonCImpl.provideDatabaseProvider.get());

          case 13: // io.github.ixveren.jiarenxia.data.MedicationRepositoryImpl 
          return (T) new MedicationRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 14: // io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl 
          // Built from the DataStore (id 15) alone, so the first settings request creates the
          // DataStore as well.
          return (T) new SettingsRepositoryImpl(singletonCImpl.provideDataStoreProvider.get());

          case 15: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          // Built from the application context. Being cached, a single DataStore object backs the
          // settings repository.
          return (T) AppModule_ProvideDataStoreFactory.provideDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 16: // io.github.ixveren.jiarenxia.reminder.ReminderSync 
          // Ten dependencies, ending with the application coroutine scope. Fetching it pulls in
          // both schedulers and seven repositories.
          return (T) new ReminderSync(singletonCImpl.workManagerReminderSchedulerProvider.get(), singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.familyTaskRepositoryImplProvider.get(), singletonCImpl.contactRepositoryImplProvider.get(), singletonCImpl.homeVisitRepositoryImplProvider.get(), singletonCImpl.babyCelebrationRepositoryImplProvider.get(), singletonCImpl.medicationRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.medAlarmSchedulerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 17: // io.github.ixveren.jiarenxia.reminder.WorkManagerReminderScheduler 
          // Takes the application context, settings and task repository. ReminderSync,
          // MineViewModel and ClearAllDataUseCase share this one scheduler.
          return (T) new WorkManagerReminderScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.familyTaskRepositoryImplProvider.get());

          case 18: // io.github.ixveren.jiarenxia.reminder.MedAlarmScheduler 
          // Gets a new ObserveFamilyOverview of its own. The other five arguments are the shared
          // context, medication repository, settings, alarm gateway and time source.
          return (T) new MedAlarmScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.medicationRepositoryImplProvider.get(), singletonCImpl.observeOverview(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.alarmManagerGatewayProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 19: // io.github.ixveren.jiarenxia.reminder.AlarmManagerGateway 
          // Takes only the application context and is used solely by MedAlarmScheduler among these
          // cases.
          return (T) new AlarmManagerGateway(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // kotlinx.coroutines.CoroutineScope 
          // One cached CoroutineScope for the root container. ReminderSync is its only consumer
          // among these cases.
          return (T) AppModule_ProvideApplicationScopeFactory.provideApplicationScope();

          case 21: // io.github.ixveren.jiarenxia.data.update.UpdateChecker 
          // Takes only the settings repository. The application and UpdateViewModel receive this
          // same instance.
          return (T) new UpdateChecker(singletonCImpl.settingsRepositoryImplProvider.get());

          case 22: // io.github.ixveren.jiarenxia.core.kinship.KinshipEngine 
          // No dependencies. One cached engine backs every ObserveFamilyOverview and every view
          // model that takes it directly.
          return (T) AppModule_ProvideKinshipEngineFactory.provideKinshipEngine();

          case 23: // io.github.ixveren.jiarenxia.data.AppEvents 
          // Built with no arguments and cached, so all seven view models that take AppEvents share
          // one object.
          return (T) new AppEvents();

          case 24: // io.github.ixveren.jiarenxia.data.CallQuestionRepositoryImpl 
          // Same three dependencies as the other record repositories.
          return (T) new CallQuestionRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 25: // io.github.ixveren.jiarenxia.data.backup.BackupManager 
          // Built from the application context, database and settings. The snapshot store, demo
          // seed, payload factory and several view models share it.
          return (T) new BackupManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get());

          case 26: // io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase 
          // Six dependencies, including the task scheduler and both stores. Fetching it first can
          // create the pairing store, snapshot store and BackupManager.
          return (T) new ClearAllDataUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.workManagerReminderSchedulerProvider.get(), singletonCImpl.roomSpousePairingStoreProvider.get(), singletonCImpl.quickSnapshotStoreProvider.get());

          case 27: // io.github.ixveren.jiarenxia.data.tap.RoomSpousePairingStore 
          // Takes only the database. ClearAllDataUseCase, TapPayloadFactory and TapViewModel share
          // this instance.
          return (T) new RoomSpousePairingStore(singletonCImpl.provideDatabaseProvider.get());

          case 28: // io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore 
          // Takes BackupManager, so the first snapshot-store request also creates BackupManager if
          // it does not exist yet.
          return (T) new QuickSnapshotStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.backupManagerProvider.get());

          case 29: // io.github.ixveren.jiarenxia.data.demo.DemoSeedImpl 
          // Depends on ClearAllDataUseCase as well as the family repository, BackupManager,
          // settings and database. Its first creation can pull in most of the backup and reminder
          // objects.
          return (T) new DemoSeedImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.familyRepositoryImplProvider.get(), singletonCImpl.backupManagerProvider.get(), singletonCImpl.settingsRepositoryImplProvider.get(), singletonCImpl.clearAllDataUseCaseProvider.get(), singletonCImpl.provideDatabaseProvider.get());

          case 30: // io.github.ixveren.jiarenxia.data.PersonFactRepositoryImpl 
          // Same three dependencies as the other record repositories. Only PersonDetailViewModel
          // uses it among the shown consumers.
          return (T) new PersonFactRepositoryImpl(singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.provideIdGeneratorProvider.get(), singletonCImpl.provideTimeSourceProvider.get());

          case 31: // io.github.ixveren.jiarenxia.nfc.TapSession 
          // No arguments. The cached instance is the one both TapHostService and TapViewModel
          // receive.
          return (T) new TapSession();

          case 32: // io.github.ixveren.jiarenxia.ui.tap.TapPayloadFactory 
          // Built from the shared BackupManager, pairing store and database, the same instances
          // TapViewModel also receives directly.
          return (T) new TapPayloadFactory(singletonCImpl.backupManagerProvider.get(), singletonCImpl.roomSpousePairingStoreProvider.get(), singletonCImpl.provideDatabaseProvider.get());

          case 33: // io.github.ixveren.jiarenxia.data.update.UpdateDownloader 
          // Takes only the application context, and UpdateViewModel is its sole consumer here.
          return (T) new UpdateDownloader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only for an id outside 0 to 33; it throws AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
