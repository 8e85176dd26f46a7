package io.github.ixveren.jiarenxia.core.kinship

// 核心称呼分组（父母/祖父母/配偶/子女）+ "配偶的父母"。
enum class CoreGroup { PARENTS, GRANDPARENTS, SPOUSE, CHILDREN, SPOUSE_PARENTS }
