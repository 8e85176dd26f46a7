/*
 * Bundles a group name, card title and optional person id.
 */
package io.github.ixveren.jiarenxia.ui.checklist

internal data class AddTarget(
    val groupName: String,
    val cardTitle: String,
    val personId: String?,
)
