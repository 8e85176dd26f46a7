/*
 * Says whether the fact editor is adding a new fact or editing an existing one.
 */
package io.github.ixveren.jiarenxia.ui.person

enum class FactEditorMode {
    ADD,
    EDIT,
}
