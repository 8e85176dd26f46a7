package io.github.ixveren.jiarenxia.ui.graph

// 相机指令
internal data class CameraCmd(
    val scopeLabel: String?,      // 镜头范围标签，可为 null
    val seq: Long,                // 指令序号
    val target: String?,          // 目标 id，可为 null
    val restore: Boolean,         // 是否为恢复指令
)
