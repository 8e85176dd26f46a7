package io.github.ixveren.jiarenxia.data

/** A home-visit plan: which members, at what interval. */
data class HomePlan(
  val id: String,
  val memberIds: List<String>,
  val intervalDays: Int,
  val createdAt: Long,
)
