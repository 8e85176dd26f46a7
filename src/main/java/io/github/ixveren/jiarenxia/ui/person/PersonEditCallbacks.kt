package io.github.ixveren.jiarenxia.ui.person

import android.net.Uri
import androidx.compose.runtime.Immutable
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.ui.common.PickedContact

/**
 * 页面级回调容器。
 *
 * 递归会话相关回调归入 [lineage]；导航/保存为页面级。所有回调默认为空操作。
 */
@Immutable
class PersonEditCallbacks(
    // --- 基础字段 ---
    val onName: (String) -> Unit = {},
    val onGender: (Gender) -> Unit = {},
    val onDeceased: (Boolean) -> Unit = {},
    val onSolarBirthday: (BirthdayFormState) -> Unit = {},
    val onLunarBirthday: (BirthdayFormState) -> Unit = {},
    val onConvert: (CalendarType) -> Unit = {},
    val onNote: (String) -> Unit = {},
    val onSiblingRank: (String) -> Unit = {},
    // --- 电话 ---
    val onAddPhone: () -> Unit = {},
    val onImportContact: (PickedContact) -> Unit = {},
    val onPickPhoneForRow: (String, PickedContact) -> Unit = { _, _ -> },
    val onUpdatePhone: (String, PhoneRowState) -> Unit = { _, _ -> },
    val onRemovePhone: (String) -> Unit = {},
    val onSetPrimary: (String) -> Unit = {},
    // --- 跳转焦点 ---
    val onFocusHandled: () -> Unit = {},
    // --- 缺项图钉 ---
    val onMissingClick: () -> Unit = {},
    // --- 页级 ---
    val onAnchor: (String) -> Unit = {},
    val onRole: (RelationRole) -> Unit = {},
    val onRemoveAvatar: () -> Unit = {},
    val onPickAvatar: (Uri) -> Unit = {},
    val onSave: () -> Unit = {},
    val onSaveAndContinue: () -> Unit = {},
    // --- 递归会话 ---
    val lineage: LineageCallbacks = LineageCallbacks(),
)
