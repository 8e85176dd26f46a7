package io.github.ixveren.jiarenxia.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 远端 personId ↔ 本机 personId 映射。
 */
@Entity(tableName = "person_alias")
data class PersonAliasEntity(
    @PrimaryKey @ColumnInfo(name = "remote_person_id") val remotePersonId: String,
    @ColumnInfo(name = "local_person_id") val localPersonId: String,
    @ColumnInfo(name = "created_at") val createdAt: Long
)
