package io.github.ixveren.jiarenxia.core.kinship

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.Relationship

// 称谓计算的输入：persons=全部人物节点；relationships=关系边；birthdays/birthdayValues 为可选的生日数据。
data class FamilyGraph(
    val persons: List<Person>,
    val relationships: List<Relationship>,
    val birthdays: Map<String, PartialDate> = emptyMap(),
    val birthdayValues: Map<String, List<BirthdayValue>> = emptyMap(),
)
