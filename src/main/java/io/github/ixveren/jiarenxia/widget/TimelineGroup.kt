package io.github.ixveren.jiarenxia.widget

/**
 * Items shown together under one label; used by the widget content.
 */
internal data class TimelineGroup(val label: String, val items: List<WidgetItem>)
