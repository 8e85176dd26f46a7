@file:JvmName("FamilyTaskKt")

package io.github.ixveren.jiarenxia.core.model

/** 可选提醒偏移（天） */
val TASK_OFFSETS = setOf(0, 1, 3, 7, 15, 30, 60)
