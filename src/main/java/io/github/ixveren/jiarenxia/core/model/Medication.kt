package io.github.ixveren.jiarenxia.core.model

/** A medication plan for a person. */
data class Medication(
    val id: String,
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
    val stoppedEpochDay: Long?,
    val times: List<Int> = emptyList(),
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)
