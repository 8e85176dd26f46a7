package io.github.ixveren.jiarenxia.data

/** 待产清单 id + 新生儿 id 列表。 */
data class BirthResult(val checklistId: String, val babyIds: List<String>)
