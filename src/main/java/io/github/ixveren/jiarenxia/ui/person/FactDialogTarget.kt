/*
 * Pairs a fact category with an optional fact; fact defaults to null when none is given.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.FactCategory
import io.github.ixveren.jiarenxia.core.model.PersonFact

internal data class FactDialogTarget(val category: FactCategory, val fact: PersonFact? = null)
