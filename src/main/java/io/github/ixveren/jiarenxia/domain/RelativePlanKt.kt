@file:JvmName("RelativePlanKt")

package io.github.ixveren.jiarenxia.domain

/** 「新建人员」占位编号 */
const val NEW_PERSON = "__new_person__"
