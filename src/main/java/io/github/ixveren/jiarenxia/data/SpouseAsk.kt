package io.github.ixveren.jiarenxia.data

/** Pending spouse follow-up for the spouse dialog. */
data class SpouseAsk(
    val newPersonId: String,
    val newPersonName: String,
    val candidateId: String,
    val candidateName: String,
)
