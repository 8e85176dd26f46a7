/*
 * A manifest fetch yields either a LatestRelease or an error reason string.
 */
package io.github.ixveren.jiarenxia.data.update

/** manifest 获取的结果。 */
sealed interface ManifestFetch {
    data class Ok(val release: LatestRelease) : ManifestFetch
    data class Error(val reason: String) : ManifestFetch
}
