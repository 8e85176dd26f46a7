package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.runtime.Stable

/** 成员编辑页可定位的字段标识。 */
@Stable
enum class PersonEditField { NAME, GENDER, ANCHOR, ROLE, LINEAGE }
