package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.Relationship

/** 关系一行：关系、对端成员及其角色标签。 */
data class RelationRow(val relationship: Relationship, val other: Person, val label: String)
