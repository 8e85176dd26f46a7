package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 家务 / 待办任务定义。
 */
@Entity(tableName = "family_tasks")
data class FamilyTaskEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "person_id") val personId: String?,
    val kind: String,                     // 任务类型
    val title: String,
    @ColumnInfo(name = "anchor_epoch_day") val anchorEpochDay: Long,             // 锚点日（epoch day）
    val repeat: String,                   // 重复周期
    @ColumnInfo(name = "period_index") val periodIndex: Int = 0,             // 当前周期序号
    @ColumnInfo(name = "last_done_epoch_day") val lastDoneEpochDay: Long?,          // 上次完成日
    val done: Boolean = false,            // 完成标记
    @ColumnInfo(name = "amount_fen") val amountFen: Long?,                 // 金额（分）
    val note: String?,
    val enabled: Boolean = true,          // 是否启用
    @ColumnInfo(name = "remind_minutes") val remindMinutes: Int? = null,       // 提醒时间（分钟）
    @ColumnInfo(name = "pregnancy_id") val pregnancyId: String? = null,      // 所属孕期
    val archived: Boolean = false,        // 是否归档
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
