/*
 * Room join table recording which persons belong to which home-visit plan; the composite key
 * allows each person once per plan, and deleting either the plan or the person cascades to remove
 * the row.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "home_visit_members",
    primaryKeys = ["planId", "personId"],
    foreignKeys = [
        ForeignKey(
            entity = HomeVisitPlanEntity::class,
            parentColumns = ["id"],
            childColumns = ["planId"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = PersonEntity::class,
            parentColumns = ["id"],
            childColumns = ["personId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("personId")],
)
data class HomeVisitMemberEntity(
    val planId: String,
    val personId: String,
)
