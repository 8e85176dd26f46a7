/*
 * Shows a person's avatar in Compose: a photo decoded at reduced resolution off the main thread,
 * or a gradient tile with the name's first character when no image loads. PersonAvatar gets
 * AvatarStorage through a Hilt entry point, resolves the stored path to a file, checks AvatarCache
 * under a key of path plus pixel size, and otherwise decodes and caches the result. Deceased
 * people get a grayscale photo and lower opacity, and an optional ring enlarges the outer box.
 * PickedAvatar previews a content Uri without caching, and both fall back to AvatarPlaceholder.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dagger.hilt.android.EntryPointAccessors

import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Passes the application context because EntryPointAccessors.fromApplication looks up the Hilt
 * application component, so a caller may pass an Activity context.
 */
private fun avatarStorage(context: Context): AvatarStorage {
    val app = context.applicationContext
    return EntryPointAccessors.fromApplication(app, AvatarEntryPoint::class.java).avatarStorage()
}

/**
 * 头像组件：照片(缓存+下采样解码) + 首字母渐变占位 + 逝世黑白+色彩锁定环。
 */
@Composable
fun PersonAvatar(
    path: String?,
    name: String,
    size: Dp,
    modifier: Modifier = Modifier,
    ring: Color? = null,
    deceased: Boolean = false,
    shape: Shape = CircleShape,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val sizePx = with(density) { size.roundToPx() }

    val key = path?.let { "$it$sizePx" }
    // The initial value reads the cache synchronously, so a cached photo appears on the first
    // frame instead of the placeholder. The key joins path and pixel size with no separator, so
    // "a.jpg" at 96 px caches as "a.jpg96" and each size is stored apart. The producer restarts
    // when path or sizePx changes.
    val bitmap by produceState<Bitmap?>(initialValue = key?.let { AvatarCache.get(it) }, path, sizePx) {
        if (path == null) { value = null; return@produceState }
        val cacheKey = "$path$sizePx"
        AvatarCache.get(cacheKey)?.let { value = it; return@produceState }
        value = withContext(Dispatchers.IO) {
            runCatching {
                val file = avatarStorage(context).resolve(path)
                // A missing file gives null and the placeholder shows. getOrNull also turns any
                // exception from resolve or decoding into null.
                if (!file.exists()) return@runCatching null
                // 按需下采样，避免解码原图吃内存
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, opts)
                var sample = 1
                // Doubles the sample while the next halving still leaves at least twice the target
                // width. Only width is checked. For a 4000 px wide file and sizePx 200, the loop
                // goes 1→2→4→8 and stops because 4000/16=250<400, giving a 500 px decode.
                while (opts.outWidth / (sample * 2) >= sizePx * 2) sample *= 2
                // Only a successful decode is cached, so a failed load is retried on the next
                // composition.
                BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
                    ?.also { AvatarCache.put(cacheKey, it) }
            }.getOrNull()
        }
    }

    // 有色彩锁定环时外框加 10dp，总尺寸 = size + 环宽
    val ringPad = if (ring != null) 10.dp else 0.dp
    // The ring is a 3 dp border on the enlarged box, leaving a gap around the content, which stays
    // at size.
    Box(modifier = modifier.size(size + ringPad), contentAlignment = Alignment.Center) {
        if (ring != null) {
            Box(Modifier.fillMaxSize().border(3.dp, ring, shape))
        }
        // The 0.75 alpha for deceased applies to the photo and to the placeholder alike.
        val contentModifier = Modifier.size(size).clip(shape).alpha(if (deceased) 0.75f else 1f)
        val img = bitmap
        if (img != null) {
            val filter = if (deceased) {
                // Saturation 0 renders the photo in grayscale.
                ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })
            } else null
            Image(
                bitmap = img.asImageBitmap(),
                contentDescription = name,
                modifier = contentModifier,
                colorFilter = filter,
            )
        } else {
            AvatarPlaceholder(name = name, size = size, modifier = contentModifier, deceased = deceased, shape = shape)
        }
    }
}

@Composable
fun AvatarPlaceholder(
    name: String,
    size: Dp,
    modifier: Modifier = Modifier,
    deceased: Boolean = false,
    shape: Shape = CircleShape,
) {
    // The two gradient colours come from AvatarPalette, chosen from the name and the deceased
    // flag.
    val (c1, c2) = AvatarPalette.gradient(name, deceased)
    val brush = Brush.verticalGradient(listOf(c1, c2))
    Box(
        modifier = modifier.size(size).clip(shape).background(brush),
        contentAlignment = Alignment.Center,
    ) {
        // An empty name shows the full-width question mark.
        val text = name.firstOrNull()?.toString() ?: "？"
        // The glyph is scaled to 40% of the tile, so a 48 dp avatar gets 19.2 sp text.
        Text(
            text = text,
            color = Color.White,
            fontSize = (size.value * 0.4f).sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** 选中的本地图片 Uri 的圆形预览。 */
@Composable
fun PickedAvatar(uri: Uri, size: Dp, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val sizePx = with(density) { size.roundToPx() }
    // Keyed only on uri and never cached, so the image is decoded again each time this enters
    // composition. The placeholder shows until decoding ends.
    val bitmap by produceState<Bitmap?>(initialValue = null, uri) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // A second stream is opened below because this bounds-only pass has already
                // consumed the first one.
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                var sample = 1
                while (opts.outWidth / (sample * 2) >= sizePx * 2) sample *= 2
                context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                }
            }.getOrNull()
        }
    }
    val img = bitmap
    if (img != null) {
        Image(
            bitmap = img.asImageBitmap(),
            contentDescription = null,
            modifier = modifier.size(size).clip(CircleShape),
        )
    } else {
        // Failure or loading shows the ASCII "?" tile in the non-deceased palette.
        AvatarPlaceholder("?", size, modifier)
    }
}
