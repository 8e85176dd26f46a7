/*
 * Describes one medication_person_prefs row keyed by person id; onTimeEnabled may be null, which
 * is stored as SQL NULL, unlike courseRefillEnabled.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "medication_person_prefs")
data class MedicationPersonPrefsEntity(
    @PrimaryKey
    @ColumnInfo(name = "person_id")
    val personId: String,
    @ColumnInfo(name = "course_refill_enabled")
    val courseRefillEnabled: Boolean,
    @ColumnInfo(name = "on_time_enabled")
    val onTimeEnabled: Boolean?
)
