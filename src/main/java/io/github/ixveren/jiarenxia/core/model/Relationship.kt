/*
 * A stored directed link between two people, with optional relative age order and timestamps that
 * default to zero.
 */
package io.github.ixveren.jiarenxia.core.model

data class Relationship(
    val id: String,
    val sourcePersonId: String,
    val targetPersonId: String,
    val type: RelationshipType,
    val relativeAgeOrder: RelativeAgeOrder? = null,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
)
