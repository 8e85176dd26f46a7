package io.github.ixveren.jiarenxia.core.model

enum class RelativeAgeOrder {
    OLDER,   // source is older than target
    YOUNGER, // source is younger than target
    SAME,
    ;

    /**
     * Gives the order as seen from the target, for reading an edge backwards.
     */
    fun inverse(): RelativeAgeOrder = when (this) {
        OLDER -> YOUNGER
        YOUNGER -> OLDER
        SAME -> SAME
    }
}
