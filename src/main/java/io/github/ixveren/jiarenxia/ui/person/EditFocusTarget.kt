/*
 * Five constants name the edit page sections, from name through lineage, that focus can move to.
 */
package io.github.ixveren.jiarenxia.ui.person

/** 编辑页的焦点目标。 */
enum class EditFocusTarget {
    NAME,
    GENDER,
    ANCHOR,
    ROLE,
    LINEAGE,
}
