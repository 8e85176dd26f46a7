/*
 * Adds the BirthdayReminderWorker assisted factory to a Dagger map of worker factories, keyed by
 * the worker's fully qualified class name.
 */
package io.github.ixveren.jiarenxia.reminder;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface BirthdayReminderWorker_HiltModule {
  /**
   * The key must equal the worker class's full name exactly. A mismatch leaves the map with no
   * factory under the name used to look this worker up.
   */
  @Binds
  @IntoMap
  @StringKey("io.github.ixveren.jiarenxia.reminder.BirthdayReminderWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      BirthdayReminderWorker_AssistedFactory factory);
}
