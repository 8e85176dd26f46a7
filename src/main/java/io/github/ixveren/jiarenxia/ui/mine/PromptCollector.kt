/*
 * Forwards each latest-release value from a flow into Compose state, so anything reading that
 * state sees the newest one.
 */
package io.github.ixveren.jiarenxia.ui.mine

// Writes every emitted release into the prompt state.
internal class PromptCollector(
    private val promptState: androidx.compose.runtime.MutableState<io.github.ixveren.jiarenxia.data.update.LatestRelease?>,
) : kotlinx.coroutines.flow.FlowCollector<io.github.ixveren.jiarenxia.data.update.LatestRelease?> {
    override suspend fun emit(value: io.github.ixveren.jiarenxia.data.update.LatestRelease?) {
        // A null emission is stored too, replacing any release held before; the last emitted value
        // is the one kept.
        promptState.value = value
    }
}
