/*
 * Closed set of update-check outcomes: already current, a newer release found, or failure with a
 * reason.
 */
package io.github.ixveren.jiarenxia.data.update

/** 更新检查的结果。 */
sealed interface CheckResult {
    data object UpToDate : CheckResult
    data class Update(val release: LatestRelease) : CheckResult
    data class Failed(val reason: String) : CheckResult
}
