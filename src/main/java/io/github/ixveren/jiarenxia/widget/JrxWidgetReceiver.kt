/*
 * Receives the platform's app-widget broadcasts and hands each update to JrxAppWidget for
 * rendering.
 */
package io.github.ixveren.jiarenxia.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class JrxWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = JrxAppWidget()
}
