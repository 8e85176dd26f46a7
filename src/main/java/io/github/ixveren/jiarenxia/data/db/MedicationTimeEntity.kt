/*
 * Declares the Room row type for medication_times, which the DAO inserts with INSERT OR REPLACE
 * and reads back ordered by minuteOfDay.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * 用药时间：一条药可绑定多个时间。
 *
 * - [minuteOfDay]：一天中的分钟数（hour * 60 + minute），范围 0..1439。
 * - 联合主键 (medicationId, minuteOfDay)——同一药重复录入相同时刻会被合并，
 *   INSERT OR REPLACE 也能直接覆写。
 * - 外键 ON DELETE CASCADE：删除药品时级联删除所有时间行，无需手动清理。
 */
@Entity(
    tableName = "medication_times",
    primaryKeys = ["medication_id", "minute_of_day"],
    foreignKeys = [
        ForeignKey(
            entity = MedicationEntity::class,
            parentColumns = ["id"],
            childColumns = ["medication_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * Both fields are key columns, so two equal instances describe the same stored row.
 */
data class MedicationTimeEntity(
    @ColumnInfo(name = "medication_id") val medicationId: String,
    @ColumnInfo(name = "minute_of_day") val minuteOfDay: Int
)
