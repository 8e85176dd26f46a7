package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.PhoneLabel
import io.github.ixveren.jiarenxia.core.model.PhoneStatus

/**
 * 详情页“联系方式”区块一行电话的本地状态。
 *
 * @property rowKey Compose LazyList 用的稳定 key。
 * @property id 电话 ID；新增未保存时为 null。
 * @property number 电话号码本地值。
 * @property label 标签。
 * @property status 状态。
 * @property isPrimary 是否为本人主电话。
 * @property note 备注。
 * @property error 最近一次保存失败的错误。
 */
data class PhoneRowState(
    val rowKey: String = "",
    val id: String? = null,
    val number: String = "",
    val label: PhoneLabel = PhoneLabel.MOBILE,
    val status: PhoneStatus = PhoneStatus.ACTIVE,
    val isPrimary: Boolean = false,
    val note: String? = null,
    /** 最近一次保存失败的错误。 */
    val error: String? = null,
    /** 软提示，与 error 分开存放。 */
    val notice: String? = null,
) {
    /** 新增空行：无 ID、号码空、标签与状态为默认、非主电话且备注空。 */
    val isBlankNew: Boolean
        get() = id == null && number.isBlank() && label == PhoneLabel.MOBILE &&
            status == PhoneStatus.ACTIVE && !isPrimary && (note == null || note.isBlank())

    /** 号码为空但不是新增空行时，需要显示必填错误。 */
    fun needsNumberError(): Boolean = number.isBlank() && !isBlankNew
}
