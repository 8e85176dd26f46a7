package io.github.ixveren.jiarenxia.ui.designsystem

/** 关系/身份胶囊的语义色调。*/
enum class ChipTone { CORE, OTHER, MUTED }
