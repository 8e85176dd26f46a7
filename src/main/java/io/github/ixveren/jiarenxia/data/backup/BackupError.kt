package io.github.ixveren.jiarenxia.data.backup

/**
 * 备份 / 共享文件读不出来的原因；[message] 直接给用户看。
 */
sealed class BackupError(val message: String) {
    /** 密码不对（加密包的认证标签对不上）。 */
    data object WrongPassword : BackupError("密码不对，请重新输入")

    /** 不是家人侠的 .jrxb 文件，或包里没有 backup.json。 */
    data object NotABackup : BackupError("这不是家人侠的备份或共享文件")

    /** 由更新版本的家人侠生成，本机版本读不了。 */
    data object UnsupportedVersion : BackupError("文件来自更新版本的家人侠，请先升级")

    /** 解开了但内容不合规；[reason] 只用于排查，不展示。 */
    data class InvalidContent(val reason: String) : BackupError("备份文件内容无效")
}
