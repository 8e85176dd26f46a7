/*
 * Immutable set of medication fields that callers pass to MedicationRepository.save. The
 * repository answers with a FamilyResult wrapping a String.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage

data class MedicationDraft(
    val id: String?,
    val personId: String,
    val name: String,
    val dose: String?,
    val spec: String?,
    val meal: MedMeal?,
    val usage: MedUsage,
    val courseDays: Int?,
    val startEpochDay: Long,
    val purpose: String?,
    val note: String?,
    val refillEpochDay: Long?,
    val times: List<Int>,
)
