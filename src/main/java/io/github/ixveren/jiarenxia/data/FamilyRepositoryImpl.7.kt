package io.github.ixveren.jiarenxia.data

import androidx.room.withTransaction
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDate
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.Relationship
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.data.db.toBirthdayValue
import io.github.ixveren.jiarenxia.data.db.toModel
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val clock: TimeSource,
) : FamilyRepository {

    companion object {
        fun defaultOffsets(type: ImportantDateType): Set<Int> =
            ReminderPreference.defaultOffsetsFor(type)
    }

    override suspend fun linkSpouseAndSetWeddingAnniversary(
        personId: String,
        spouseId: String,
        value: BirthdayValue,
    ): FamilyResult<Unit> {
        // Read the time once, before the transaction, so the preference's updatedAt reflects the
        // call time.
        val now = clock.now()
        val t = ImportantDateType.WEDDING_ANNIVERSARY
        return guardWrite {
            var error: FamilyError? = null
            db.withTransaction {
                // The spouse check and the existence checks run inside the same transaction as the
                // inserts. This stops a second spouse link from slipping in between check and
                // write. Only one spouse relationship may exist.
                val existing = relDao.selfSpouse()
                if (existing != null) {
                    error = FamilyError.ValidationError("Already have a spouse relationship")
                } else if (personDao.getById(personId) == null) {
                    error = FamilyError.ValidationError("Person $personId not found")
                } else if (personDao.getById(spouseId) == null) {
                    error = FamilyError.ValidationError("Person $spouseId not found")
                } else {
                    relDao.insert(
                        RelationshipEntity.fromRelationship(
                            Relationship(
                                id = UUID.randomUUID().toString(),
                                sourcePersonId = personId,
                                targetPersonId = spouseId,
                                type = RelationshipType.SPOUSE,
                            )
                        )
                    )
                    // The same id is stored on the date and referenced by its preference.
                    // Otherwise the preference would not attach to this anniversary.
                    val dateId = UUID.randomUUID().toString()
                    dateDao.insert(
                        ImportantDateEntity.fromDate(
                            ImportantDate(
                                id = dateId,
                                personId = personId,
                                type = t,
                                value = value,
                            )
                        )
                    )
                    val pref = ReminderPreference(
                        id = UUID.randomUUID().toString(),
                        importantDateId = dateId,
                        enabled = true,
                        updatedAt = now
                    )
                    prefDao.insert(
                        ReminderPreferenceEntity.fromPreference(
                            pref
                        )
                    )
                    // Offsets are derived from pref, so they are keyed to the preference inserted
                    // just above.
                    offsetDao.insertAll(
                        ReminderOffsetEntity.fromOffsets(pref, defaultOffsets(t))
                    )
                }
            }
            // The outcome is built only after the transaction block returns. A validation failure
            // just skips the writes, so the transaction ends without changing anything, and the
            // stored error becomes the Failure.
            error?.let { FamilyResult.Failure(it) } ?: FamilyResult.Success(Unit)
        }
    }

    // ---- Important Date entries ----

    override fun observeDateEntries(): Flow<List<DateEntry>> {
        // combine emits nothing until all five sources have emitted once. After that it recomputes
        // on any change to any table.
        return kotlinx.coroutines.flow.combine(
            personDao.observeAll(),
            dateDao.observeAllDates(),
            prefDao.observeAll(),
            offsetDao.observeAll(),
            relDao.observeAll()
        ) { persons, dates, prefs, allOffsets, relationships ->
            dateEntries(persons, dates, prefs, allOffsets, relationships)
        }
    }

    override suspend fun getDateEntries(): List<DateEntry> {
        return dateEntries(
            personDao.getAll(),
            dateDao.getAllDates(),
            prefDao.getAll(),
            offsetDao.getAll(),
            relDao.getAll()
        )
    }

    private fun dateEntries(
        personsList: List<PersonEntity>,
        datesList: List<ImportantDateEntity>,
        prefsList: List<ReminderPreferenceEntity>,
        offsetsList: List<ReminderOffsetEntity>,
        relationshipsList: List<RelationshipEntity>,
    ): List<DateEntry> {
        val personMap = personsList.associateBy { it.id }
        val prefMap = prefsList.associateBy { it.importantDateId }
        val offsetsByPref = offsetsList.groupBy { it.reminderPreferenceId }
        val coupleRelations = relationshipsList.filter { it.type == RelationshipType.SPOUSE }

        return datesList.mapNotNull { date ->
            val holder = personMap[date.personId] ?: return@mapNotNull null
            val pref = prefMap[date.id]
            val offsets = pref?.let { p ->
                offsetsByPref[p.id]?.map { it.daysBefore }?.toSet()
            }

            // 家庭共用日期：关联另一位配偶
            var spouseId: String? = null
            var spouseName: String? = null
            var spouseIsSelf = false
            if (date.type.isCoupleShared) {
                // Relationships are matched in either direction. If several touch the holder, the
                // first in list order wins.
                val coupleRel = coupleRelations.firstOrNull {
                    it.sourcePersonId == holder.id || it.targetPersonId == holder.id
                }
                if (coupleRel != null) {
                    val otherId = if (coupleRel.sourcePersonId == holder.id)
                        coupleRel.targetPersonId else coupleRel.sourcePersonId
                    // If the other person is missing, the spouse fields stay null and false.
                    personMap[otherId]?.let {
                        spouseId = it.id
                        spouseName = it.name
                        spouseIsSelf = it.isSelf
                    }
                }
            }

            // With no preference, the reminder is off but the type's default offsets are still
            // shown. A preference without offset rows also falls back to those defaults.
            DateEntry(
                type = date.type,
                person = holder.toModel(),
                value = date.toBirthdayValue(),
                reminderEnabled = pref?.enabled ?: false,
                reminderOffsets = offsets ?: defaultOffsets(date.type),
                spouseId = spouseId,
                spouseName = spouseName,
                spouseIsSelf = spouseIsSelf,
            )
        }
    }
}
