package io.github.ixveren.jiarenxia.domain.tomb

/**
 * 祭扫日：清明 / 中元 / 寒衣 / 除夕 / 冬至，以及忌日与居丧。
 */
enum class TombDay {
    QINGMING,
    ZHONGYUAN,
    HANYI,
    CHUXI,
    DONGZHI,
    /**
     * With empty advanceDays this day is never due for a reminder.
     */
    DEATH_DAY,
    MOURNING,
}
