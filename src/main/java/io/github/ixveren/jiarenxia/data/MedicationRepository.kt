/*
 * Contract for medication storage. The observe methods expose Flows of medication lists and
 * per-person preferences, while get and getAll are one-off suspend reads. Writes report their
 * outcome through FamilyResult rather than by throwing.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.core.model.MedicationPersonPrefs

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow

interface MedicationRepository {
    fun observeForPerson(personId: String): Flow<List<Medication>>

    fun observeAll(): Flow<List<Medication>>

    fun observePrefs(): Flow<List<MedicationPersonPrefs>>

    suspend fun get(id: String): Medication?
    suspend fun getAll(): List<Medication>

    suspend fun save(draft: MedicationDraft): FamilyResult<String>

    /**
     * The caller supplies today, so the repository does not decide the stop date itself.
     */
    suspend fun markStopped(id: String, today: LocalDate): FamilyResult<Unit>

    suspend fun clearStopped(id: String): FamilyResult<Unit>

    suspend fun delete(id: String): FamilyResult<Unit>

    /**
     * These toggles are keyed by person, not by medication, and match the per-person entries
     * emitted by observePrefs.
     */
    suspend fun setOnTimeEnabled(personId: String, enabled: Boolean): FamilyResult<Unit>

    suspend fun setCourseRefillEnabled(personId: String, enabled: Boolean): FamilyResult<Unit>
}
