/*
 * Links a pregnancy to a baby, who is a person row, with a composite key on both ids so that each
 * pair is stored at most once.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting either the pregnancy or the baby person cascades and removes the link. baby_person_id
 * gets its own index because the composite key leads with pregnancy_id.
 */
@Entity(
    tableName = "pregnancy_babies",
    primaryKeys = ["pregnancy_id", "baby_person_id"],
    foreignKeys = [
        ForeignKey(entity = PregnancyEntity::class, parentColumns = ["id"], childColumns = ["pregnancy_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = PersonEntity::class, parentColumns = ["id"], childColumns = ["baby_person_id"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index("baby_person_id")],
)
data class PregnancyBabyEntity(
    @ColumnInfo(name = "pregnancy_id") val pregnancyId: String,
    @ColumnInfo(name = "baby_person_id") val babyPersonId: String,
    // 出生分钟，可为空。
    @ColumnInfo(name = "birth_minute") val birthMinute: Int? = null,
)
