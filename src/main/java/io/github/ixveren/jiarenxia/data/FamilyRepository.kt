package io.github.ixveren.jiarenxia.data

import android.net.Uri

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder

import kotlinx.coroutines.flow.Flow

/**
 * Writes report errors as FamilyResult values, while the getters, the two candidate lookups and
 * clearAllData return plain values or Unit.
 */
interface FamilyRepository {
    fun observeFamilyGraph(): Flow<FamilyGraph>
    fun observeSelf(): Flow<Person?>
    fun observePersonDetail(personId: String): Flow<PersonDetail?>
    fun observeDefaultNumbers(): Flow<Map<String, String>>
    /** Observable custom titles keyed by target id. */
    fun observeCustomTitles(): Flow<Map<String, String>>

    suspend fun createSelf(draft: PersonDraft): FamilyResult<String>
    /** Creates a relative attached to [anchorId] through a single role. */
    suspend fun createRelative(
        draft: PersonDraft,
        anchorId: String,
        role: RelationRole,
    ): FamilyResult<String>
    /**
     * Creates a new person together with the relationships described by [specs].
     * [customTitle], when given, is applied as a custom title.
     */
    suspend fun createRelative(
        draft: PersonDraft,
        specs: List<RelationshipSpec>,
        customTitle: String? = null,
    ): FamilyResult<String>
    suspend fun updatePerson(personId: String, draft: PersonDraft): FamilyResult<Unit>
    suspend fun removeRelationship(relationshipId: String): FamilyResult<Unit>
    /** Adds a relationship of [role] between two existing people. */
    suspend fun addRelationship(
        personId: String,
        otherId: String,
        role: RelationRole,
    ): FamilyResult<String>
    /** Adds several relationships; [customTitleFor]/[customTitle] optionally set a custom title. */
    suspend fun addRelationships(
        specs: List<RelationshipSpec>,
        customTitleFor: String? = null,
        customTitle: String? = null,
    ): FamilyResult<Unit>
    /**
     * An empty list, not a failure result, is what callers get when nothing matches.
     */
    suspend fun commonChildCandidates(firstId: String, secondId: String): List<CommonChildCandidate>
    suspend fun coParentCandidate(personId: String): Person?
    suspend fun setCustomTitle(targetId: String, title: String?): FamilyResult<Unit>
    /**
     * The order is given for subjectId within the relationship identified by relationshipId.
     */
    suspend fun setSiblingAgeOrder(
        relationshipId: String,
        subjectId: String,
        order: RelativeAgeOrder?,
    ): FamilyResult<Unit>
    suspend fun deletePerson(personId: String): FamilyResult<Unit>
    suspend fun clearAllData()

    suspend fun setAvatar(personId: String, source: Uri): FamilyResult<Unit>
    suspend fun removeAvatar(personId: String): FamilyResult<Unit>
    suspend fun setBirthday(
        personId: String,
        calendar: CalendarType,
        value: BirthdayValue,
    ): FamilyResult<Unit>
    suspend fun setWeddingAnniversary(
        personId: String,
        value: BirthdayValue?,
    ): FamilyResult<Unit>

    /**
     * One-shot snapshot of the same list that observeDateEntries emits.
     */
    suspend fun getDateEntries(): List<DateEntry>
    fun observeDateEntries(): Flow<List<DateEntry>>
    /** Links [spouseId] as spouse of [personId] and sets their wedding anniversary. */
    suspend fun linkSpouseAndSetWeddingAnniversary(
        personId: String,
        spouseId: String,
        value: BirthdayValue,
    ): FamilyResult<Unit>

    /**
     * Sets a couple anniversary. Only the wedding anniversary is supported;
     * any other type fails with [FamilyError.InvalidDateType].
     */
    suspend fun setCoupleAnniversary(
        personId: String,
        type: ImportantDateType,
        value: BirthdayValue?,
    ): FamilyResult<Unit> = when (type) {
        // Only the wedding anniversary is routed to a setter; every other type returns
        // InvalidDateType and nothing is stored.
        ImportantDateType.WEDDING_ANNIVERSARY -> setWeddingAnniversary(personId, value)
        else -> FamilyResult.Failure(FamilyError.InvalidDateType)
    }

    /**
     * Death anniversaries are set here because setCoupleAnniversary rejects every type except the
     * wedding anniversary.
     */
    suspend fun setDeathAnniversary(
        personId: String,
        value: BirthdayValue?,
    ): FamilyResult<Unit>

    /** Turns the reminder for one important date on or off. */
    suspend fun setReminderEnabled(
        personId: String,
        enabled: Boolean,
        type: ImportantDateType,
    ): FamilyResult<Unit>

    /** Replaces the reminder offsets for one important date. */
    suspend fun setReminderOffsets(
        personId: String,
        offsets: Set<Int>,
        type: ImportantDateType,
    ): FamilyResult<Unit>

    /**
     * One-shot snapshot of the same list that observeBirthdayEntries emits.
     */
    suspend fun getBirthdayEntries(): List<BirthdayEntry>
    fun observeBirthdayEntries(): Flow<List<BirthdayEntry>>
}
