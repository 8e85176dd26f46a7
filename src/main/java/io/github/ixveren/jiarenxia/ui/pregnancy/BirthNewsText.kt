package io.github.ixveren.jiarenxia.ui.pregnancy

/**
 * 新生儿信息文案生成。
 *
 *   body：`欢迎宝宝来到我们家！`+ 各自分句拼接 + `。`
 *   各自分句：`${name}于 ${month}月${day}日 ${hh}:${mm} 出生${suffix}`
 *     时间未知时省略 ` hh:mm`；suffix = `，体重 X`（体重非空）/ `""`（空）
 *   多宝用 `，` 拼接；体重取 trim 后的值。
 */
object BirthNewsText {
  /**
   * 摘要卡「新生儿信息」块/复制源文本。
   * @param weight 体重文本（null/trim 后为空 → 不拼体重）
   */
  fun body(babies: List<DoneBaby>, weight: String?): String {
    val trimmed = weight?.trim()?.takeIf { it.isNotEmpty() }
    // One shared weight suffix is appended to every baby's clause.
    val suffix = if (trimmed != null) "，体重 $trimmed" else ""
    val clauses = babies.map { b ->
      val name = b.name
      val month = b.birthDate.monthValue
      val day = b.birthDate.dayOfMonth
      // birthMinute counts minutes from midnight, so 545 gives " 09:05"; null drops the time and
      // its leading space.
      val timeText = b.birthMinute?.let { " %02d:%02d".format(it / 60, it % 60) }.orEmpty()
      "${name}于 ${month}月${day}日${timeText} 出生$suffix"
    }
    return "欢迎宝宝来到我们家！${clauses.joinToString("，")}。"
  }
}
