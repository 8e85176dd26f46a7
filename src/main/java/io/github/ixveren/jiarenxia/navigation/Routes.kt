/*
 * Defines the app's navigation route strings. Constants holding {name} placeholders are the
 * patterns destinations register under, and the function beside each fills those placeholders to
 * build a concrete route. A builder must use the same path and query keys as its pattern, or the
 * route will not match it. Most builders always emit every query key, even with empty values. The
 * graph and shareImport builders instead drop the query when it is blank or null.
 */
package io.github.ixveren.jiarenxia.navigation

import android.net.Uri

object Routes {
    const val LAUNCH = "launch"
    const val INTRO = "intro?fromMine={fromMine}"
    fun intro(fromMine: Boolean = false) = "intro?fromMine=$fromMine"
    const val ONBOARD_SELF = "onboarding/self"
    const val WELCOME = "welcome"
    const val ONBOARD_FAMILY = "onboarding/family"
    const val ADD_FAMILY = "add-family"
    const val MAIN = "main"
    const val GRAPH = "graph?focus={focus}"
    /**
     * A blank focus yields plain "graph", leaving focus at its default. Otherwise focus is
     * Uri-encoded, so graph("a b") gives "graph?focus=a%20b".
     */
    fun graph(focus: String = "") = "graph" + (if (focus.isBlank()) "" else "?focus=${Uri.encode(focus)}")
    const val PERSON = "person/{personId}"
    /**
     * The id is inserted verbatim, e.g. person("p1") gives "person/p1".
     */
    fun person(id: String) = "person/$id"
    const val PERSON_EDIT = "person/{personId}/edit"
    fun personEdit(id: String) = "person/$id/edit"
    const val PERSON_RELATE = "person/{personId}/relate"
    fun personRelate(id: String) = "person/$id/relate"
    const val PERSON_NEW = "person/new?anchorId={anchorId}&roles={roles}&anchors={anchors}"
    /**
     * Lists are comma-joined and not encoded, so roles = ["a", "b"] gives "roles=a,b&anchors=".
     * Elements must not contain commas if the receiver is to split them back apart.
     */
    fun personNew(anchorId: String = "", roles: List<String> = emptyList(), anchors: List<String> = emptyList()) =
        "person/new?anchorId=$anchorId&roles=${roles.joinToString(",")}&anchors=${anchors.joinToString(",")}"
    const val SETTINGS_APPEARANCE = "settings/appearance"
    const val SETTINGS_MODULES = "settings/modules"
    const val SETTINGS_DATA = "settings/data"
    const val SETTINGS_REMINDERS = "settings/reminders"
    const val SETTINGS_TOMB = "settings/tomb"
    /** 自定义首页卡片。 */
    const val SETTINGS_HOME = "settings/home"
    const val PRIVACY = "privacy"
    const val SETTINGS_ABOUT = "settings/about"
    const val SEARCH = "search"
    const val CHECKLIST = "checklist/{checklistId}"
    fun checklist(id: String) = "checklist/$id"
    const val BIRTH = "pregnancy/{pregnancyId}/birth?append={append}"
    /**
     * append defaults to false and is written as the literal "true" or "false".
     */
    fun birth(pregnancyId: String, append: Boolean = false) = "pregnancy/$pregnancyId/birth?append=$append"
    /** 用药记录 */
    const val MED_EDIT = "med/edit?medId={medId}&personId={personId}"
    /**
     * medId defaults to empty, so medEdit(personId = "p1") gives "med/edit?medId=&personId=p1".
     * personId has no default and must be supplied.
     */
    fun medEdit(medId: String = "", personId: String) = "med/edit?medId=$medId&personId=$personId"
    const val MED_DOCTOR = "med/doctor/{personId}"
    fun medDoctor(personId: String) = "med/doctor/$personId"
    /**
     * 分享接收导入：uri 为分享文档的 URI，为 null 时不带参数。
     */
    const val SHARE_IMPORT = "share/import?uri={uri}"
    /**
     * A null uri yields bare "share/import", leaving the uri argument at its default. The uri is
     * Uri-encoded.
     */
    fun shareImport(uri: String?) = "share/import" + (uri?.let { "?uri=${Uri.encode(it)}" } ?: "")
    const val SHARE_CONNECT = "share/connect"
    /**
     * 分享范围选择。
     */
    const val SHARE_SCOPE = "share/scope?branch={branch}"
    /**
     * branch is inserted unencoded and may be empty, giving "share/scope?branch=".
     */
    fun shareScope(branch: String = "") = "share/scope?branch=$branch"

    /** 任务编辑 */
    const val TASK_EDIT = "task/edit?taskId={taskId}&kind={kind}&personId={personId}&shared={shared}&pregnancyId={pregnancyId}"
    /**
     * Every argument defaults to empty, so taskEdit() gives
     * "task/edit?taskId=&kind=&personId=&shared=&pregnancyId=" with all five keys present.
     */
    fun taskEdit(taskId: String = "", kind: String = "", personId: String = "", shared: String = "", pregnancyId: String = "") =
        "task/edit?taskId=$taskId&kind=$kind&personId=$personId&shared=$shared&pregnancyId=$pregnancyId"

    const val TAP = "tap?kind={kind}"
    /**
     * The Int is written in decimal, e.g. tap(2) gives "tap?kind=2".
     */
    fun tap(kind: Int) = "tap?kind=$kind"
    const val TAP_HEART = "tap/heart?left={left}"
    fun tapHeart(left: Boolean) = "tap/heart?left=$left"

    const val ELDER_HOME = "elder/home"
    const val ELDER_PERSON = "elder/person/{personId}"
    fun elderPerson(id: String) = "elder/person/$id"
}
