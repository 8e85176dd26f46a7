package io.github.ixveren.jiarenxia.ui.graph

/** 连线上的关系字：取布线给出的标注点，去掉空字与同一位置的重复字。 */
object GraphEdgeLabels {
    fun compute(routing: GraphEdgeRouting.Routing): List<GraphEdgeRouting.RoutedLabel> =
        routing.labels.filter { it.text.isNotBlank() }.distinct()
}
