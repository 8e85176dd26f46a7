/*
 * Models the share-scope flow's stages: picking people, setting a password, working, a ready file,
 * or a set of disconnected ids.
 */
package io.github.ixveren.jiarenxia.ui.share

import java.io.File

sealed interface ShareScopeStep {
    data object Picking : ShareScopeStep
    data object SetPassword : ShareScopeStep
    data object Working : ShareScopeStep
    data class Ready(val file: File) : ShareScopeStep
    data class Disconnected(val ids: Set<String>) : ShareScopeStep
}
