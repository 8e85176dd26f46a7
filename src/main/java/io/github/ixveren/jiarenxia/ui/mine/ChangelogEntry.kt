/*
 * Immutable value pairing a version label with its date and notes, all plain strings.
 */
package io.github.ixveren.jiarenxia.ui.mine

internal data class ChangelogEntry(val version: String, val date: String, val notes: String)
