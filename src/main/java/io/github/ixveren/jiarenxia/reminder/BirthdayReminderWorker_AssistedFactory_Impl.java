/*
 * Implements the worker factory by passing the runtime context and worker parameters to
 * BirthdayReminderWorker_Factory, which supplies every other dependency. The two static methods
 * each wrap a new instance in a constant provider. They differ only in whether the result is typed
 * as javax.inject.Provider or as Dagger's internal Provider.
 */
package io.github.ixveren.jiarenxia.reminder;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class BirthdayReminderWorker_AssistedFactory_Impl implements BirthdayReminderWorker_AssistedFactory {
  private final BirthdayReminderWorker_Factory delegateFactory;

  BirthdayReminderWorker_AssistedFactory_Impl(BirthdayReminderWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public BirthdayReminderWorker create(Context appContext, WorkerParameters workerParams) {
    // The two runtime values pass straight through. All other constructor arguments are resolved
    // from the delegate's providers at this moment, not when this object was created.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<BirthdayReminderWorker_AssistedFactory> create(
      BirthdayReminderWorker_Factory delegateFactory) {
    // InstanceFactory returns the same wrapped instance on every get, so callers of the returned
    // provider share this one implementation.
    return InstanceFactory.create(new BirthdayReminderWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<BirthdayReminderWorker_AssistedFactory> createFactoryProvider(
      BirthdayReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new BirthdayReminderWorker_AssistedFactory_Impl(delegateFactory));
  }
}
