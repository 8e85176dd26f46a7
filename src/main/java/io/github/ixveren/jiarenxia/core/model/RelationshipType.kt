package io.github.ixveren.jiarenxia.core.model

/**
 * RelationRole only ever produces PARENT, SPOUSE and SIBLING.
 */
enum class RelationshipType {
    PARENT,     // source is parent of target
    CHILD,
    SPOUSE,
    SIBLING,
    COUSIN,
}
