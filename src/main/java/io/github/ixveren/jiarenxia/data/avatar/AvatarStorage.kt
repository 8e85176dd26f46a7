package io.github.ixveren.jiarenxia.data.avatar

import android.net.Uri
import java.io.File

/**
 * 头像文件的存储。
 */
interface AvatarStorage {

    /** 解码→EXIF 矫正→居中裁方→512→JPEG 写入私有文件，返回 files/ 下的相对路径。 */
    suspend fun import(personId: String, source: Uri): String

    /** files 目录下相对路径的绝对文件。 */
    fun resolve(relativePath: String): File

    /** 删除单个头像文件。 */
    fun delete(relativePath: String?)

    /** 全量清理头像目录。 */
    fun deleteAll()
}
