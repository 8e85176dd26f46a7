/*
 * Shares bitmaps process-wide by string key; past 64 entries, the least recently used one is
 * evicted.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import android.graphics.Bitmap
import android.util.LruCache

object AvatarCache {
    private val cache = LruCache<String, Bitmap>(64)
    fun get(key: String): Bitmap? = cache.get(key)
    fun put(key: String, bmp: Bitmap) { cache.put(key, bmp) }
}
