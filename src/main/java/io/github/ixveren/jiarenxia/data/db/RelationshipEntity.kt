/*
 * Room entity for one directed edge between two people, with indexes pairing each endpoint with
 * type to serve the DAO's per-person, per-type lookups.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder

/**
 * 关系表对应实体类（Room）。
 * 方向语义：PARENT_CHILD 中 sourcePersonId = 父母，targetPersonId = 子女。
 */
@Entity(
    tableName = "relationship",
    indices = [
        Index("sourcePersonId", "type"),
        Index("targetPersonId", "type")
    ]
)
/**
 * The DAO filters type with literal strings such as 'SPOUSE', so renaming an enum constant
 * silently breaks those queries.
 */
data class RelationshipEntity(
    @PrimaryKey val id: String,
    val sourcePersonId: String,
    val targetPersonId: String,
    val type: RelationshipType,
    val relativeAgeOrder: RelativeAgeOrder?,
    val createdAt: Long,
    val updatedAt: Long
)
