/*
 * Pulls shared payloads out of incoming intents: a single content URI, shared text, and a zip URI.
 * Each function branches on the intent action, and the Parcelable lookups also branch on SDK level
 * to pick the typed or deprecated overload. isZipShare looks only at the action and MIME type and
 * never reads the stream. zipUriOf does the URI extraction and delegates single-item cases to
 * shareUriOf.
 */
package io.github.ixveren.jiarenxia.navigation

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build

/**
 * 分享 intent 取值工具。
 */
object ShareIntents {

    /**
     * 取本次单条分享 URI：
     * ACTION_VIEW → intent.data；ACTION_SEND → EXTRA_STREAM。
     * 仅 content:// 视作分享文件交付。
     */
    fun shareUriOf(i: Intent): Uri? {
        // ACTION_SEND_MULTIPLE returns null here. Multi-stream intents are handled only by
        // zipUriOf.
        if (i.action != Intent.ACTION_VIEW && i.action != Intent.ACTION_SEND) return null
        val uri = if (i.action == Intent.ACTION_VIEW) i.data
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            i.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
            @Suppress("DEPRECATION") i.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        }
        return uri?.takeIf { it.scheme == ContentResolver.SCHEME_CONTENT }
    }

    /**
     * 取他人分享的文本内容：
     * EXTRA_TEXT 优先、EXTRA_SUBJECT 兜底。
     * SEND_MULTIPLE 把多段 TEXT 合并成一段文本；都取不到 / 空白返回 null。
     */
    fun sharedTextOf(i: Intent): String? {
        val cs: CharSequence? = when (i.action) {
            Intent.ACTION_SEND ->
                i.getCharSequenceExtra(Intent.EXTRA_TEXT) ?: i.getCharSequenceExtra(Intent.EXTRA_SUBJECT)
            // Multiple text extras are joined with newlines, so ["a", "b"] gives "a\nb". If that
            // list is absent, the subject is used.
            Intent.ACTION_SEND_MULTIPLE ->
                i.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT)?.joinToString("\n")
                    ?: i.getCharSequenceExtra(Intent.EXTRA_SUBJECT)
            else -> null
        }
        // Whitespace-only text such as "  " trims to empty and yields null.
        return cs?.toString()?.trim()?.takeUnless { it.isEmpty() }
    }

    /**
     * 本次 ACTION_SEND_MULTIPLE / ACTION_SEND 是否为 zip 类型的分享。
     */
    fun isZipShare(i: Intent): Boolean {
        if (i.action != Intent.ACTION_SEND_MULTIPLE && i.action != Intent.ACTION_SEND) return false
        val t = i.type
        return t == "application/zip" || t == "application/x-zip-compressed"
    }

    /**
     * 取本次分享的 zip：SEND_MULTIPLE → EXTRA_STREAM 首个，
     * 取不到退 [Intent.getClipData] 首项；其余走 [shareUriOf]。仅 content:// 返回。
     */
    fun zipUriOf(i: Intent): Uri? {
        val uri: Uri? = if (i.action == Intent.ACTION_SEND_MULTIPLE) {
            val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                i.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION") i.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
            }
            // Only the first stream is taken. If the stream list is missing or empty, the first
            // ClipData item is tried.
            list?.firstOrNull()
                ?: i.clipData?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.uri
        } else shareUriOf(i)
        // The scheme is checked again here because the SEND_MULTIPLE branch never passed through
        // shareUriOf.
        return uri?.takeIf { it.scheme == ContentResolver.SCHEME_CONTENT }
    }
}
