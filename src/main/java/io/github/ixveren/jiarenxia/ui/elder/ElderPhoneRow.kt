package io.github.ixveren.jiarenxia.ui.elder

/** 大字电话行。 */
data class ElderPhoneRow(val number: String, val isPrimary: Boolean)
