/*
 * Room row for a home-visit plan: string id, visit interval in days, and creation and update
 * timestamps.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "home_visit_plans")
data class HomeVisitPlanEntity(
    @PrimaryKey val id: String,
    val intervalDays: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
