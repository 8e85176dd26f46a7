package io.github.ixveren.jiarenxia.data.backup

/** 带 [BackupError] 的失败；inspect 的 Result 里装的就是它。 */
open class BackupException(val error: BackupError) : Exception(error.message)
