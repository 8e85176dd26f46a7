package io.github.ixveren.jiarenxia.core.kinship

// 称谓结果的类别：自己、衍生关系、路径称谓、无关联。
enum class KinshipKind { SELF, DERIVED, STRUCTURAL, UNRELATED }
