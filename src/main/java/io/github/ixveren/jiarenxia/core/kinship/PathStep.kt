/*
 * Holds one path step: a relationship type, person id and implicit flag.
 */
package io.github.ixveren.jiarenxia.core.kinship

import io.github.ixveren.jiarenxia.core.model.RelationshipType

data class PathStep(
    val type: RelationshipType,
    val personId: String,
    val implicit: Boolean = false,
)
