/*
 * Collects a person's fields before saving: only name and gender are required, and every other
 * field defaults to null, ALIVE, empty birthdays or no phones.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays

data class PersonDraft(
    val name: String,
    val gender: Gender,
    val note: String? = null,
    val livingStatus: LivingStatus = LivingStatus.ALIVE,
    val siblingRank: Int? = null,
    val birthdays: PersonBirthdays = PersonBirthdays(),
    val phones: List<PhoneDraft> = emptyList(),
)
