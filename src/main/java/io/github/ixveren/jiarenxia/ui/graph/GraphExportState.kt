package io.github.ixveren.jiarenxia.ui.graph

import android.net.Uri

/**
 * 导出分享流程状态。
 */
sealed interface GraphExportState {
    /** 正在生成图片。 */
    data object Generating : GraphExportState

    /** 图片已生成，可供分享。 */
    data class ShareReady(val uri: Uri) : GraphExportState

    /** 已成功保存到相册。 */
    data object AlbumDone : GraphExportState

    /** 保存到相册失败。 */
    data object AlbumFailed : GraphExportState
}
