package io.github.ixveren.jiarenxia.ui.graph

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** 关系图图片的落地：存相册，或写进缓存目录 share/ 经 FileProvider 分享。 */
object GraphExport {
    private const val AUTHORITY = "io.github.ixveren.jiarenxia.fileprovider"

    /** 文件名：家人侠-关系图-yyyyMMdd.png。 */
    fun fileName(today: LocalDate): String =
        "家人侠-关系图-${today.format(DateTimeFormatter.BASIC_ISO_DATE)}.png"

    /** 存到相册的 Pictures/家人侠；失败返回 null。 */
    fun saveToAlbum(context: Context, bitmap: Bitmap, name: String): Uri? {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/家人侠")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val ok = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
        if (!ok) {
            resolver.delete(uri, null, null)
            return null
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
        }
        return uri
    }

    /** 写到 cacheDir/share/ 并返回可分享的 content:// Uri。 */
    fun writeCache(context: Context, bitmap: Bitmap, name: String): Uri {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        val file = File(dir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, AUTHORITY, file)
    }
}
