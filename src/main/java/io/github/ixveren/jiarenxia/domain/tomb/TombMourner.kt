/*
 * Carries one person's id, optional title, name and default reminder switch for tomb-sweeping
 * reminders.
 */
package io.github.ixveren.jiarenxia.domain.tomb

/** 祭扫提醒涉及的一位家人；label 优先取称谓，没有称谓时用姓名。 */
data class TombMourner(
    val personId: String,
    val title: String?,
    val name: String,
    val defaultOn: Boolean = false,
) {
    val label: String get() = title ?: name
}
