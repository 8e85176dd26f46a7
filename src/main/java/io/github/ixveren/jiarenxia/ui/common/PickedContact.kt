package io.github.ixveren.jiarenxia.ui.common

/** 从系统通讯录选中的联系人：显示名（可能缺失）与第一号码。 */
data class PickedContact(val name: String?, val number: String)
