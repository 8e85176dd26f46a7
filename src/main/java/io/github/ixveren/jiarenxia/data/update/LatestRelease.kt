package io.github.ixveren.jiarenxia.data.update

/** 最新发布版本的信息。 */
data class LatestRelease(
    val versionCode: Int,
    val versionName: String,
    val sizeBytes: Long,
    val sha256: String,
    val url: String,
    val notes: String,
)
