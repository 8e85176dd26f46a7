/*
 * Single helper that filters phone input one character at a time.
 */
package io.github.ixveren.jiarenxia.data

/** 剥离 UI 格式符（空格、`-`、括号），得到存储/查询用归一化串。 */
internal fun normalizePhone(number: String): String =
    buildString {
        // Every other character is kept, so "+1 (555) 123-4567" becomes "+15551234567".
        for (c in number) if (c != ' ' && c != '-' && c != '(' && c != ')') append(c)
    }
