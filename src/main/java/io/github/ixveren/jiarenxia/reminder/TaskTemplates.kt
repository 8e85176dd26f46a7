/*
 * Holds one default template per task kind and builds default titles. of looks a kind up in ALL,
 * and defaultTitle adds that kind's display name after a person prefix.
 */
package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat

/** 每类任务的默认值。 */
object TaskTemplates {

    data class Template(
        val kind: TaskKind,
        val displayName: String,
        val repeat: TaskRepeat,
        val offsets: Set<Int>,
        val hint: String,
    )

    /**
     * Offsets are the numbers of days before the due date on which a notification is sent,
     * matching the offsets check in dueNotifications.
     */
    val ALL: List<Template> = listOf(
        Template(TaskKind.INSURANCE_PREMIUM, "保险缴费", TaskRepeat.YEARLY, setOf(15, 3, 0), ""),
        Template(TaskKind.MEDICAL_INSURANCE, "居民医保缴费", TaskRepeat.YEARLY, setOf(7, 0), "各地缴费期不同，请按当地通知填写日期"),
        Template(TaskKind.PENSION_CERT, "养老金资格认证", TaskRepeat.YEARLY, setOf(30, 7), "按当地社保要求填写"),
        Template(TaskKind.ID_EXPIRY, "证件到期", TaskRepeat.NONE, setOf(60, 30, 7), ""),
        Template(TaskKind.CHECKUP, "体检", TaskRepeat.YEARLY, setOf(7, 1), ""),
        Template(TaskKind.CUSTOM, "自定义", TaskRepeat.NONE, setOf(1, 0), ""),
    )

    /**
     * Throws NoSuchElementException for a kind that is not in ALL.
     */
    fun of(kind: TaskKind): Template = ALL.first { it.kind == kind }

    /** 默认标题：本人为「我的…」，否则以称呼（无称呼时用名字）开头；未传名字时仅为类型名。 */
    fun defaultTitle(kind: TaskKind, personName: String?, personTitle: String?, isSelf: Boolean): String =
        if (kind == TaskKind.CUSTOM) "" else {
            val type = of(kind).displayName
            when {
                // The name is checked before isSelf, so a self task with no name gets only the
                // type name.
                personName == null -> type
                isSelf -> "我的$type"
                else -> "${personTitle ?: personName}的$type"
            }
        }

    /** 产检提醒的默认标题。 */
    fun prenatalTitle(personLabel: String?, isSelf: Boolean): String = when {
        // isSelf takes priority over any label.
        isSelf -> "我的产检"
        personLabel.isNullOrEmpty() -> "产检"
        else -> "${personLabel}的产检"
    }
}
