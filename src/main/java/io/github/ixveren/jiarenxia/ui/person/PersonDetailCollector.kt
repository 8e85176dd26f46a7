/*
 * Takes each combined snapshot of one person's data and writes it into the view model's UI state.
 * For every emission it first builds relation rows by finding the other party of each relationship
 * in the family graph. Then it replaces most state fields in a single atomic update. Person id,
 * relation engine, repository and lunar setting all come from the model. Any value computed from
 * today's date is recomputed on each emission.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PregnancyStatus
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.ParentCompletion
import io.github.ixveren.jiarenxia.domain.AgeMath
import io.github.ixveren.jiarenxia.domain.ask.AskText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import java.time.LocalDate

/**
 * Every emission reads model.personId, so one collector serves exactly one person.
 */
internal class PersonDetailCollector(
    private val model: PersonDetailViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<PersonDetailCombine> {
    override suspend fun emit(value: PersonDetailCombine) {
        val comb = value
        val detail = comb.detail
        val overview = comb.overview
        val tasks = comb.tasks
        // The graph is null whenever the overview is null, and then every relationship is dropped
        // from the rows below.
        val graph = overview?.graph
        // The current person may sit on either end of a relationship. If it is the source, the
        // other party is the target; otherwise it is the source.
        val rows = (detail?.relationships ?: emptyList()).mapNotNull { relationship ->
            val otherId = if (relationship.sourcePersonId == model.personId) relationship.targetPersonId else relationship.sourcePersonId
            // A relationship whose other party is missing from the graph produces no row.
            val other = graph?.persons?.firstOrNull { it.id == otherId } ?: return@mapNotNull null
            // A failing label lookup falls back to an empty string, so one bad relationship does
            // not abort the whole state update.
            val label = try {
                model.engine.directRelationLabel(graph, model.personId, relationship)
            } catch (e: Exception) {
                ""
            }
            RelationRow(relationship, other, label)
        }
        val person = detail?.person
        // A null person counts as not self.
        val isSelf = person?.isSelf == true
        // The co-parent candidate is looked up only for the self person; for anyone else both
        // weddingCandidate fields become null.
        val wedding = if (isSelf) model.repository.coParentCandidate(model.personId) else null
        // update applies copy to the current state atomically, and the first snapshot clears
        // loading.
        model._ui.update {
            // associateBy keeps the last entry per key, both for couple dates by type and for
            // checklists by pregnancy id; checklists without a pregnancy id are skipped. Without a
            // saved preference, course refill defaults to true and on-time defaults to whether the
            // person is self. canRecordPregnancy needs a living female with no active pregnancy
            // who is either self or joined to self by a spouse relation. The menu flag drops that
            // self/spouse condition, so a living female sibling enables the menu but not
            // canRecordPregnancy.
            it.copy(
                loading = false,
                detail = detail,
                overview = overview?.byId?.get(model.personId),
                familyById = overview?.byId ?: emptyMap(),
                relationRows = rows,
                relatedIds = (detail?.relationships ?: emptyList())
                    .flatMap { relationship -> listOf(relationship.sourcePersonId, relationship.targetPersonId) }.toSet(),
                tasks = tasks,
                coupleDates = comb.dateEntries.filter { entry ->
                    entry.type.isCoupleShared && (entry.person.id == model.personId || entry.partnerId == model.personId)
                }.associateBy { entry -> entry.type },
                deathDate = comb.dateEntries.firstOrNull { entry ->
                    entry.type == ImportantDateType.DEATH_ANNIVERSARY && entry.person.id == model.personId
                },
                contactPlanDays = comb.contactPlans[model.personId],
                contactLogs = comb.contactLogs,
                facts = comb.facts,
                pregnancies = comb.pregnancies,
                birthBagByPregnancy = comb.checklists
                    .filter { it.checklist.kind == ChecklistKind.BIRTH_BAG && it.checklist.pregnancyId != null }
                    .associateBy { it.checklist.pregnancyId!! },
                postnatalByPregnancy = comb.checklists
                    .filter { it.checklist.kind == ChecklistKind.POSTNATAL && it.checklist.pregnancyId != null }
                    .associateBy { it.checklist.pregnancyId!! },
                newbornCard = model.newbornCardOf(detail, comb),
                medications = comb.medications,
                medCourseRefillEnabled = comb.medPrefs.firstOrNull { it.personId == model.personId }?.courseRefillEnabled ?: true,
                medOnTimeSwitchOn = comb.medPrefs.firstOrNull { it.personId == model.personId }?.onTimeEnabled
                    ?: person?.isSelf == true,
                medOnTimeEffective = comb.medRemindersOn && comb.medOnTimeOn,
                callQuestions = comb.callQuestions,
                canRecordPregnancy = person?.gender == Gender.FEMALE && person.livingStatus == LivingStatus.ALIVE &&
                    (person.isSelf || overview?.self?.person?.id?.let { selfId ->
                        detail?.relationships?.any { relation ->
                            relation.type == RelationshipType.SPOUSE && setOf(relation.sourcePersonId, relation.targetPersonId) == setOf(model.personId, selfId)
                        }
                    } == true) &&
                    comb.pregnancies.none { pregnancy -> pregnancy.status == PregnancyStatus.ACTIVE },
                canRecordPregnancyMenu = person?.gender == Gender.FEMALE && person.livingStatus == LivingStatus.ALIVE &&
                    comb.pregnancies.none { pregnancy -> pregnancy.status == PregnancyStatus.ACTIVE },
                weddingCandidateId = wedding?.id,
                weddingCandidateName = wedding?.name,
                parentCompletion = graph?.let { familyGraph -> ParentCompletion.ask(familyGraph, model.personId) },
                ageText = person?.let { detailed ->
                    AgeMath.ageText(
                        overview?.byId?.get(model.personId)?.birthdays ?: emptyList(),
                        detailed.livingStatus,
                        comb.dateEntries.firstOrNull { entry ->
                            entry.type == ImportantDateType.DEATH_ANNIVERSARY && entry.person.id == model.personId
                        }?.date,
                        LocalDate.now(),
                        lunar = model.lunar,
                    )
                },
                askPerson = overview?.byId?.get(model.personId)?.let { AskText.personAsk(it, it.birthdays, LocalDate.now(), model.lunar) },
            )
        }
    }
}
