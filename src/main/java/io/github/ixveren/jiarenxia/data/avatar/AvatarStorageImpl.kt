/*
 * Turns an image from a content Uri into a 512-pixel square JPEG under the app's private avatars
 * directory, and resolves or deletes such files by relative path. import runs on the IO
 * dispatcher: it reads the bounds, picks a power-of-two sample size, decodes, crops the centre
 * square, scales and writes through a temporary file. On API 28+ decoding uses ImageDecoder;
 * otherwise it uses BitmapFactory plus manual EXIF rotation. The returned "avatars/<name>" path is
 * relative to filesDir, which is the form resolve and delete expect.
 */
package io.github.ixveren.jiarenxia.data.avatar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AvatarStorageImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : AvatarStorage {

    /**
     * Rebuilt on each access, so the directory may not exist until import calls mkdirs.
     */
    private val avatarDir: File get() = File(context.filesDir, "avatars")

    override suspend fun import(personId: String, source: Uri): String = withContext(Dispatchers.IO) {
        // 两遍解码：先量边界算 2^k 采样倍数（保留边长 ≥1024），避免大图全分辨率进内存
        val bounds = decodeBounds(source)
        // E.g. 4000x3000: 4000/2 ≥ 1024 gives sample 2, then 4000/4 and 3000/4 are both below
        // 1024, so decoding yields about 2000x1500.
        val sample = sampleSizeFor(bounds, 1024)
        val decoded = decode(source, sample)

        // 居中裁方 → 缩 512（EXIF 矫正已在 decode 内完成）
        val square = centerCrop(decoded)
        val scaled = Bitmap.createScaledBitmap(square, TARGET_SIZE, TARGET_SIZE, true)

        avatarDir.mkdirs()
        // The timestamp gives every import a new name, and an earlier avatar file is left in
        // place.
        val fileName = "${personId}_${System.currentTimeMillis()}.jpg"
        val target = File(avatarDir, fileName)
        // JPEG 不需要 alpha；先写 .tmp 再 rename，避免半写文件
        val tmp = File(avatarDir, "$fileName.tmp")
        try {
            FileOutputStream(tmp).use { out ->
                scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
            }
            // renameTo reports failure by returning false instead of throwing, so copying is the
            // fallback.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }
        } finally {
            // Runs even when compress or copy throws, so no .tmp file is left behind.
            if (tmp.exists()) tmp.delete()
        }
        "avatars/${target.name}"
    }

    override fun resolve(relativePath: String): File = File(context.filesDir, relativePath)

    override fun delete(relativePath: String?) {
        // A blank path would resolve to filesDir itself, so null and blank are ignored.
        if (relativePath.isNullOrBlank()) return
        resolve(relativePath).delete()
    }

    override fun deleteAll() {
        avatarDir.deleteRecursively()
    }

    private fun decodeBounds(source: Uri): Pair<Int, Int> {
        // Only fills outWidth and outHeight, without allocating pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(source)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, opts)
        }
        // A missing stream or unreadable data leaves the dimensions non-positive.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) throw IllegalArgumentException("无法解码图片")
        return opts.outWidth to opts.outHeight
    }

    private fun sampleSizeFor(bounds: Pair<Int, Int>, target: Int): Int {
        var sample = 1
        val (w, h) = bounds
        while (w / (sample * 2) >= target || h / (sample * 2) >= target) sample *= 2
        return sample
    }

    private fun decode(source: Uri, sample: Int): Bitmap {
        // API28+ ImageDecoder 原生应用 EXIF；低版本兜底手工读 + Matrix 旋转。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Any ImageDecoder failure falls through to the BitmapFactory path.
            try {
                return ImageDecoder.decodeBitmap(
                    ImageDecoder.createSource(context.contentResolver, source)
                ) { decoder, _, _ ->
                    decoder.setTargetSampleSize(sample)
                    // Asks for a mutable bitmap, which rules out a hardware-backed one.
                    decoder.isMutableRequired = true
                }
            } catch (_: Exception) {
                // fall through
            }
        }
        // 兜底：BitmapFactory 抽样解码，EXIF 手工矫正
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        // A null stream and a null decode result both end in the same exception.
        val bmp = context.contentResolver.openInputStream(source)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, opts)
        } ?: throw IllegalArgumentException("无法解码图片")
        return rotateByExif(source, bmp)
    }

    private fun rotateByExif(source: Uri, bmp: Bitmap): Bitmap {
        // A fresh stream is opened because the decode stream is already consumed.
        val orientation = context.contentResolver.openInputStream(source)?.use { s ->
            ExifInterface(s).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        // Only the three plain rotations are applied; any other orientation returns the bitmap
        // unchanged.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bmp
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    }

    private fun centerCrop(bmp: Bitmap): Bitmap {
        val size = minOf(bmp.width, bmp.height)
        // E.g. 2000x1500 gives size 1500, x 250, y 0.
        val x = (bmp.width - size) / 2
        val y = (bmp.height - size) / 2
        return Bitmap.createBitmap(bmp, x, y, size, size)
    }

    private companion object {
        /**
         * Edge length in pixels of every stored avatar.
         */
        const val TARGET_SIZE = 512
    }
}
