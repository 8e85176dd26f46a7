/*
 * A directed relationship request that has no id or timestamps yet.
 */
package io.github.ixveren.jiarenxia.core.model

data class RelationshipSpec(
    val sourcePersonId: String,
    val targetPersonId: String,
    val type: RelationshipType,
    val relativeAgeOrder: RelativeAgeOrder?,
)
