package io.github.ixveren.jiarenxia.ui.med

import io.github.ixveren.jiarenxia.core.model.Medication

/** 郎中 tab 的状态：当前长辈 + 在册（未停药）药品。 */
data class MedDoctorUiState(
    val loading: Boolean = true,
    val personName: String = "",
    val ageText: String? = null,
    val medications: List<Medication> = emptyList(),
)
