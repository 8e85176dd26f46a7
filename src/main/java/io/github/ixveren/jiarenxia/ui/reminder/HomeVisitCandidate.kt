/*
 * Immutable, selectable person entry, flagged when that person is a parent.
 */
package io.github.ixveren.jiarenxia.ui.reminder

data class HomeVisitCandidate(
    val personId: String,
    val text: String,
    val isParent: Boolean,
)
