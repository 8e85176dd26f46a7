package io.github.ixveren.jiarenxia.domain

/** 头像所属的关系侧：本人、父系、母系、配偶、子孙或无。 */
enum class AvatarSide { SELF, PATERNAL, MATERNAL, SPOUSE, CHILDREN, NONE }
