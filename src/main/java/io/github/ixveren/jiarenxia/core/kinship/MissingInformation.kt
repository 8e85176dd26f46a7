package io.github.ixveren.jiarenxia.core.kinship

// 称谓结果的降级原因：兄弟年龄序未知、无关联路径、缺出生日期。
enum class MissingInformation { SIBLING_AGE_ORDER, NO_PATH, BIRTH_DATES }
