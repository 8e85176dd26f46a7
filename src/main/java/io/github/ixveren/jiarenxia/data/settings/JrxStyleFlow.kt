/*
 * Exposes a Preferences flow as a JrxStyle flow: each collect subscribes to upstream afresh
 * through a new JrxStyleCollector, emitting one style per snapshot, repeats included.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.Preferences
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class JrxStyleFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepositoryImpl
) : Flow<JrxStyle> {
    override suspend fun collect(collector: FlowCollector<JrxStyle>) {
        upstream.collect(JrxStyleCollector(collector, repository))
    }
}
