/*
 * Tells the UI, after a restore, whether the backup named a self.
 */
package io.github.ixveren.jiarenxia.ui.restore

enum class RestoreOutcome {
    /** 已恢复；备份摘要中含"自己"。 */
    RESTORED_WITH_SELF,

    /** 已恢复；备份摘要中不含"自己"。 */
    RESTORED_WITHOUT_SELF,
}
