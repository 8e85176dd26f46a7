/*
 * Marks the type that builds BirthdayReminderWorker from an application context and
 * WorkerParameters.
 */
package io.github.ixveren.jiarenxia.reminder;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface BirthdayReminderWorker_AssistedFactory extends WorkerAssistedFactory<BirthdayReminderWorker> {
}
