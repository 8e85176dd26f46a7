package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * pregnancy 表对应实体。
 *
 * dueEpochDay / lmpEpochDay / endedEpochDay 为 epoch day（Long）。
 */
@Entity(tableName = "pregnancy")
data class PregnancyEntity(
    @PrimaryKey val id: String,
    val personId: String,
    /** 预产期 epoch day。 */
    val dueEpochDay: Long,
    val lmpEpochDay: Long?,
    /** 状态，以字符串形式存储 */
    val status: String,
    val endedEpochDay: Long?,
    val createdAt: Long,
    val updatedAt: Long,
)
