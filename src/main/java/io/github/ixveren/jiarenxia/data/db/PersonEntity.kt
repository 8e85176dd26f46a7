/*
 * Describes one row of the Room table "persons". Each property maps to the column named in its
 * annotation, the String id is the primary key, and each nullable property is a column that may
 * hold NULL.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus

@Entity(tableName = "persons")
data class PersonEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "gender") val gender: Gender,
    @ColumnInfo(name = "avatar_path") val avatarPath: String?,
    @ColumnInfo(name = "note") val note: String?,
    @ColumnInfo(name = "living_status") val livingStatus: LivingStatus,
    @ColumnInfo(name = "is_self") val isSelf: Boolean,
    @ColumnInfo(name = "sibling_rank") val siblingRank: Int? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
