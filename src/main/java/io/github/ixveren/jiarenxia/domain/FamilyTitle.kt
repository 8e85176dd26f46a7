/*
 * Builds a family title from the user's own name: the surname followed by 家, or 家庭 when the name
 * is null, empty, or does not start with a Han character. The surname is the first two characters
 * when they are listed in COMPOUND_SURNAMES, and otherwise the first character.
 */
package io.github.ixveren.jiarenxia.domain

object FamilyTitle {

    // 常见复姓；名字以此开头 → 取首 2 字作姓。
    private val COMPOUND_SURNAMES = setOf(
        "欧阳",
        "太史",
        "端木",
        "上官",
        "司马",
        "东方",
        "独孤",
        "南宫",
        "万俟",
        "闻人",
        "夏侯",
        "诸葛",
        "尉迟",
        "公羊",
        "赫连",
        "澹台",
        "皇甫",
        "宗政",
        "濮阳",
        "公冶",
        "太叔",
        "申屠",
        "公孙",
        "慕容",
        "仲孙",
        "钟离",
        "长孙",
        "宇文",
        "司徒",
        "鲜于",
        "司空",
        "闾丘",
        "子车",
        "亓官",
        "司寇",
        "巫马",
        "公西",
        "颛孙",
        "壤驷",
        "公良",
        "漆雕",
        "乐正",
        "宰父",
        "谷梁",
        "拓跋",
        "夹谷",
        "轩辕",
        "令狐",
        "段干",
        "百里",
        "呼延",
        "东郭",
        "南门",
        "羊舌",
        "微生",
        "公户",
        "公玉",
        "公仪",
        "梁丘",
        "公仲",
        "公上",
        "公门",
        "公山",
        "公坚",
        "左丘",
        "公伯",
        "西门",
        "公祖",
        "第五",
        "公乘",
        "贯丘",
        "公皙",
        "南荣",
        "东里",
        "东宫",
        "仲长",
        "子书",
        "子桑",
        "即墨",
        "达奚",
        "褚师",
    )

    /**
     * Only the basic CJK Unified Ideographs block counts, so a name starting with a Latin letter
     * gets the generic title.
     */
    private fun isHanzi(c: Char) = c.code in 0x4E00..0x9FFF

    fun of(selfName: String?): String {
        // A null name is treated as empty, so it also returns 家庭.
        val n = selfName ?: ""
        val first = n.firstOrNull()
        if (first == null || !isHanzi(first)) return "家庭"
        // The length check keeps substring in range. For example, 欧阳修 gives 欧阳家 and 张三 gives 张家,
        // while a one-character name uses that character.
        val surname = if (n.length >= 2 && n.substring(0, 2) in COMPOUND_SURNAMES) {
            n.substring(0, 2)
        } else {
            first.toString()
        }
        return "${surname}家"
    }
}
