/*
 * Chooses which reminder time is edited, one entry per ReminderSettingsUi minute field.
 */
package io.github.ixveren.jiarenxia.ui.reminder

internal enum class ReminderTimeTarget {
    BIRTHDAY,
    TASK,
    CONTACT,
    TOMB,
    MED,
}
