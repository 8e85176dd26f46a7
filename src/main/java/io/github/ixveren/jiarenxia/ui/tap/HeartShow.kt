/*
 * Plays a synchronized unlocking animation on one of two phones placed side by side, each drawing
 * half of a shared heart centred on the seam between them. HeartShow owns the clock: every frame
 * it sets nowMs from the wall clock plus clockOffsetMs, tracks taps for the control bar and the
 * swap hint, and passes both to HeartShowFrame. HeartShowFrame puts a Canvas under Compose
 * overlays, and the Canvas calls drawFrame, which derives every visual from t = timeMs - startAt
 * alone, so any frame can be redrawn from the time. HeartShow and drawFrame both read the timing
 * constants and lastArrivalMs/steadyOffsetMs, so the hint window and the drawn burst line up only
 * while both count lines the same way.
 */
package io.github.ixveren.jiarenxia.ui.tap

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlinx.coroutines.delay

// 撞心开库画面：两部手机并排，各画半颗心，家人名字逐行飞入心中，
// 全部落定后心形爆开并进入心跳稳态。
// 逐帧只读时刻 t = timeMs - startAt：把 startAt 向后平移即整体等待。

private const val LABEL_FIRST_MS = 600L
private const val LABEL_GAP_MS = 600L
private const val LABEL_FLY_MS = 1800L
private const val BURST_DELAY_MS = 200L
private const val BURST_MS = 600L
/**
 * Period of the steady heartbeat; drawFrame takes its phase from timeMs, not from t.
 */
private const val BEAT_MS = 1200L
private const val HINT_SHOW_MS = 8_000L   // 心跳稳态后继续显示换边提示的时长
private const val CONTROLS_MS = 4_000L    // 点屏后控制条显示时长

// 径向渐变底色色阶。
private val BG_INNER = Color(0xFF9C1C3A)
private val BG_MID = Color(0xFF5A0B1E)
private val BG_OUTER = Color(0xFF2E0610)

private val HEART_TOP = Color(0xFFFF6B8B)
private val HEART_BOTTOM = Color(0xFFD81B60)
private val GOLD = Color(0xFFFFD54F)
private val CREAM = Color(0xFFFFF3E0)

// ---- 纯时间函数 ----

private fun displayCount(n: Int, more: Int): Int = n + if (more > 0) 1 else 0

// 最后一行飞入落定的时刻。n=0 时取心形填充渐变结束的时刻。
private fun lastArrivalMs(n: Int): Long =
    if (n <= 0) LABEL_FIRST_MS + 1000L
    else (n - 1) * LABEL_GAP_MS + LABEL_FIRST_MS + LABEL_FLY_MS

// 心跳稳态起点 = 最后落定 + 爆开延迟 + 爆开时长。
private fun steadyOffsetMs(n: Int): Long = lastArrivalMs(n) + BURST_DELAY_MS + BURST_MS

// 以 (cx, cy) 为中心的三次贝塞尔心形轮廓。
fun heartPath(w: Float, h: Float, cx: Float, cy: Float): Path =
    Path().apply {
        // Starts at the bottom tip 0.35h below the centre; the two cubics mirror each other about
        // x = cx and meet at the top notch 0.15h above it, so a heart centred on a screen edge
        // splits into two equal halves.
        moveTo(cx, cy + h * 0.35f)
        cubicTo(cx - w * 0.55f, cy - h * 0.05f, cx - w * 0.28f, cy - h * 0.50f, cx, cy - h * 0.15f)
        cubicTo(cx + w * 0.28f, cy - h * 0.50f, cx + w * 0.55f, cy - h * 0.05f, cx, cy + h * 0.35f)
        close()
    }

/**
 * Renders one frame without state of its own: all timing comes in through timeMs and startAt, and
 * the caller decides whether the hint and controls show.
 */
@Composable
fun HeartShowFrame(
    timeMs: Long,
    startAt: Long,
    selfName: String,
    peerName: String,
    leftHalf: Boolean,
    labels: List<TapUiState.FamilyLabel>,
    moreCount: Int,
    rehearsal: Boolean,
    date: LocalDate,
    modifier: Modifier = Modifier,
    hintVisible: Boolean = false,
    controlsVisible: Boolean = false,
    memorialLine: String? = null,
    weddingWords: Pair<String, String> = WeddingWords.DEFAULT,
    anniversary: Boolean = false,
    dateHint: String? = null,
    onReplay: (() -> Unit)? = null,
    onSwap: () -> Unit = {},
    onDone: () -> Unit = {},
    onRetry: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    // Sizes are in millimetres, so phones of different densities draw the heart at the same
    // physical size; with densityDpi 440, for example, xdpi is used only between 308 and 572.
    val dm = LocalResources.current.displayMetrics
    // 毫米换算优先用 xdpi；与 densityDpi 偏差过大时退回 densityDpi
    val dpi = if (dm.xdpi > dm.densityDpi * 0.7f && dm.xdpi < dm.densityDpi * 1.3f) dm.xdpi else dm.densityDpi.toFloat()
    Box(modifier = modifier.fillMaxSize().background(BG_OUTER)) {
        // clipToBounds cuts off the part of the heart, glow and particles that would fall past the
        // seam edge.
        Canvas(
            modifier = Modifier.fillMaxSize().clipToBounds()
                .semantics {
                    // The spoken text names both people, then either the memorial line or the
                    // phrase from weddingWords, the same choice drawFrame makes for its text
                    // branch.
                    contentDescription = "$selfName 与 $peerName" +
                        if (memorialLine != null) " 的纪念日：$memorialLine" else " ${WeddingWords.phrase(weddingWords)}"
                },
        ) {
            drawFrame(leftHalf, labels, moreCount, timeMs, startAt, anniversary,
                memorialLine, weddingWords, date, selfName, dpi,
            )
        }
        // 彩排徽章：贴在外侧上角。
        if (rehearsal) {
            // Outer corner: TopStart on the left half, whose seam is its right edge, and TopEnd
            // otherwise.
            Box(
                Modifier
                    .align(if (leftHalf) Alignment.TopStart else Alignment.TopEnd)
                    .padding(24.dp)
                    .background(Color(0x44FFD54F), RoundedCornerShape(50))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                Text("彩排", color = GOLD, style = MaterialTheme.typography.labelSmall)
            }
        }
        // Only placement is set here; HeartShow decides when the hint shows.
        if (hintVisible) {
            Text(
                "把两部手机并排，屏幕朝向镜头（新郎在左；站反了点屏幕选“换边”）",
                color = CREAM.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(horizontal = 24.dp, vertical = 32.dp),
            )
        }
        // 控制条隐藏时单独显示日期提示；控制条显示时它并入控制条。
        if (dateHint != null && !controlsVisible) {
            // Sits 96 dp up, above the spot where the 72 dp control bar would appear.
            Text(
                dateHint,
                color = CREAM.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(horizontal = 24.dp, vertical = 96.dp),
            )
        }
        // Control bar: a row of actions with the date hint beneath it.
        if (controlsVisible) {
            Column(
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(vertical = 72.dp)
                    .background(Color(0x99000000), RoundedCornerShape(50))
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                    Text("换边", color = CREAM, modifier = Modifier.clickable(onClick = onSwap))
                    // Replay appears only when a callback is given.
                    if (onReplay != null) {
                        Text("重播", color = CREAM, modifier = Modifier.clickable(onClick = onReplay))
                    }
                    // Rehearsal offers another try in place of the exit to the home view.
                    if (rehearsal) Text("再来一次", color = CREAM, modifier = Modifier.clickable(onClick = onRetry))
                    else Text("查看我们的家", color = CREAM, modifier = Modifier.clickable(onClick = onDone))
                    Text("完成", color = CREAM, modifier = Modifier.clickable(onClick = onBack))
                }
                if (dateHint != null) {
                    Text(
                        dateHint,
                        color = CREAM.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
        }
    }
}

/**
 * Millimetres to pixels at 25.4 mm per inch; at 400 dpi, 120 mm gives about 1890 px.
 */
private fun mmToPx(dpi: Float, mm: Float): Float = mm / 25.4f * dpi

// 一帧开库画面。t = timeMs - startAt：负值时只描金色心形线稿；
// 之后名字逐行飞入、心形逐步填充，最后爆开并进入心跳。
private fun DrawScope.drawFrame(
    leftHalf: Boolean,
    labels: List<TapUiState.FamilyLabel>,
    moreCount: Int,
    timeMs: Long,
    startAt: Long,
    anniversary: Boolean,
    memorialLine: String?,
    weddingWords: Pair<String, String>,
    date: LocalDate,
    selfName: String,
    dpi: Float,
) {
    val w = size.width
    val h = size.height
    val ix = if (leftHalf) w else 0f          // 并排线 x：左半屏在右缘，右半屏在左缘
    // Sign that points inward from the seam: negative on the left half, whose seam is its right
    // edge.
    val dir = if (leftHalf) -1f else 1f
    val cy = h / 2f
    // The heart is 120 × 110 mm whatever the screen size and is centred on the seam, so each phone
    // shows only its own half.
    val heartW = mmToPx(dpi, 120f)
    val heartH = mmToPx(dpi, 110f)
    val heart = heartPath(heartW, heartH, ix, cy)

    // 以并排线为中心的径向渐变底色。
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(BG_INNER, BG_MID, BG_OUTER),
            center = Offset(ix, cy),
            radius = mmToPx(dpi, 160f),
        ),
    )

    // 飞入的行：称谓 + 名字，多出的人合成「等 N 位家人」排末。
    val names = labels.map { "${it.title} ${it.name}" } +
        if (moreCount > 0) listOf("等 $moreCount 位家人") else emptyList()
    // Line count including the merged extra line; it must agree with displayCount in HeartShow.
    val n = names.size
    // Negative before the show starts; moving startAt later delays every phase together.
    val t = timeMs - startAt

    if (t < 0L) {
        // 尚未开始：只描一圈金色心形线稿。
        drawPath(path = heart, color = GOLD.copy(alpha = 0.45f), style = Stroke(width = mmToPx(dpi, 0.8f)))
    } else {
        // With 4 lines, for example, the last lands at 3 * 600 + 600 + 1800 = 4200 ms; the burst
        // runs from 4400 to 5000 ms and the heartbeat from 5000 ms.
        val lastArr = lastArrivalMs(n)
        val arrived = (0 until n).count { t >= LABEL_FIRST_MS + it * LABEL_GAP_MS + LABEL_FLY_MS }
        // 填充随落定行数从 0.18 升到 1.0；无行时按时间平滑升起。
        val fillAlpha = if (n == 0) {
            // With no lines the fill rises between 600 and 1600 ms, ending when lastArrivalMs(0)
            // does; with lines it steps at each landing, e.g. 2 of 4 landed gives 0.18 + 0.82 *
            // 0.5 = 0.59.
            val p = ((t - LABEL_FIRST_MS) / 1000f).coerceIn(0f, 1f)
            0.18f + p * 0.82f
        } else 0.18f + 0.82f * arrived / n
        // These defaults hold during the flight phase: the heart is unscaled and its outline
        // faint.
        var scale = 1f
        var strokeAlpha = 0.2f
        if (t >= lastArr + BURST_DELAY_MS + BURST_MS) {
            // 心跳稳态：双峰脉冲驱动缩放和描边亮度。
            val phase = (((timeMs % BEAT_MS) + BEAT_MS) % BEAT_MS).toFloat() / BEAT_MS
            // The double modulo keeps phase in [0, 1) even for a negative timeMs. The main peak
            // sits at phase 0 with a 0.6 echo at 0.2; at phase 0, beat ≈ 1, giving scale 1.05 and
            // outline alpha 0.60.
            val beat = gaussian(phase, 0f) + 0.6f * gaussian(phase, 0.2f)
            scale = 1f + 0.05f * beat
            strokeAlpha = 0.25f + 0.35f * beat
        } else if (t >= lastArr + BURST_DELAY_MS) {
            // 爆开：心形鼓起一次，并扩散一圈淡出的金色光环。
            val p = ((t - lastArr - BURST_DELAY_MS) / BURST_MS.toFloat()).coerceIn(0f, 1f)
            // The swell follows sin(πp), so it is zero at both ends and peaks at 1.12 at p = 0.5,
            // when the outline alpha is 0.75 and the ring has a 30 mm radius at alpha 0.25.
            scale = 1f + 0.12f * sin(p * PI).toFloat()
            strokeAlpha = 0.5f + 0.5f * (1f - p)
            drawCircle(GOLD.copy(alpha = 0.5f * (1f - p)), mmToPx(dpi, 10f) + mmToPx(dpi, 40f) * p,
                Offset(ix, cy))
        }
        // Fill and outline scale about the heart centre on the seam, so both phones' halves grow
        // together.
        withTransform({ scale(scale, scale, pivot = Offset(ix, cy)) }) {
            drawPath(
                path = heart,
                brush = Brush.verticalGradient(
                    listOf(HEART_TOP, HEART_BOTTOM),
                    startY = cy - heartH * 0.5f, endY = cy + heartH * 0.5f,
                ),
                alpha = fillAlpha.coerceIn(0f, 1f),
            )
            drawPath(path = heart, color = GOLD.copy(alpha = strokeAlpha.coerceIn(0f, 1f)),
                style = Stroke(width = mmToPx(dpi, 0.8f)))
        }

        // 逐行飞入：沿二次贝塞尔弧线从外侧飞向心内落点，越近越小。
        val paint = goldPaint(mmToPx(dpi, 6f)).apply { textAlign = Paint.Align.CENTER }
        // Each line is drawn only while 0 ≤ p ≤ 1; outside that window it leaves nothing but the
        // short ring after landing.
        names.forEachIndexed { i, text ->
            val start = LABEL_FIRST_MS + i * LABEL_GAP_MS
            val p = (t - start) / LABEL_FLY_MS.toFloat()
            // Every line lands on the same point, 22 mm inward and slightly above centre.
            val endX = ix + dir * mmToPx(dpi, 22f)
            val endY = cy - heartH * 0.05f
            if (p in 0f..1f) {
                val startX = ix + dir * mmToPx(dpi, 46f + (i % 4) * 14f)
                val startY = cy + mmToPx(dpi, -36f + (i % 5) * 18f)
                val ctrlX = (startX + endX) / 2f
                // The control point sits midway in x and 30 mm above the higher end, so every path
                // arcs upward.
                val ctrlY = min(startY, endY) - mmToPx(dpi, 30f)
                val u = 1f - p
                // Quadratic Bezier: (1−p)²·start + 2(1−p)p·ctrl + p²·end.
                val x = u * u * startX + 2 * u * p * ctrlX + p * p * endX
                val y = u * u * startY + 2 * u * p * ctrlY + p * p * endY
                val elapsed = p * LABEL_FLY_MS
                val a = when {  // 前 200ms 淡入，末 400ms 淡出
                    elapsed < 200f -> elapsed / 200f
                    // For example, elapsed 1600 ms gives alpha (1800 − 1600) / 400 = 0.5.
                    elapsed > LABEL_FLY_MS - 400f -> (LABEL_FLY_MS - elapsed) / 400f
                    else -> 1f
                }.coerceIn(0f, 1f)
                // Copies the shared paint so each line's alpha and size don't carry over to later
                // lines; text size shrinks from 6 mm to 2.4 mm at landing.
                val labelPaint = Paint(paint).apply {
                    alpha = (255 * a).toInt()
                    textSize = (1f - 0.6f * p) * mmToPx(dpi, 6f)
                }
                drawContext.canvas.nativeCanvas.drawText(text, x, y, labelPaint)
            }
            // 落定后 200ms：落点处一圈扩散淡出的金环。
            val sparkleAge = t - (start + LABEL_FLY_MS)
            // The range is half-open, so the ring lasts 200 ms after landing while its radius
            // grows from 0 to 8 mm and its alpha falls from 0.8 to 0.
            if (sparkleAge in 0L until 200L) {
                drawCircle(GOLD.copy(alpha = 0.8f * (1f - sparkleAge / 200f)),
                    radius = mmToPx(dpi, 8f) * sparkleAge / 200f,
                    center = Offset(endX, endY))
            }
        }

        // 纪念日：8 颗金色粒子绕心旋转（2.4s 一圈），各自错相闪烁。
        if (anniversary) {
            // Spin is taken from timeMs, so the orbit turns regardless of t.
            val spin = (timeMs % 2400L) / 2400f * 2f * PI.toFloat()
            for (k in 0 until 8) {
                val a = k * (PI / 4).toFloat() + spin
                val r = mmToPx(dpi, 46f) + mmToPx(dpi, 6f) * sin(a * 2f)
                // abs(cos) folds every particle onto this phone's inward side of the seam; the
                // radius wobbles between 40 and 52 mm.
                val qx = ix + dir * r * abs(cos(a))
                val qy = cy + sin(a) * r
                // Twinkle stays between 0.35 and 1.0, and each particle's phase is shifted by 0.9
                // rad from the previous one.
                val twinkle = (abs(sin(timeMs / 300.0 + k * 0.9)) * 0.65 + 0.35).toFloat()
                drawCircle(GOLD.copy(alpha = twinkle), mmToPx(dpi, 1.2f), Offset(qx, qy))
            }
        }

        // A memorial line takes the place of both the wedding phrase and the date.
        if (memorialLine != null) {
            // 纪念日文案：心下方居中逐行绘制。
            val memoryPaint = goldPaint(mmToPx(dpi, 6f)).apply { textAlign = Paint.Align.CENTER }
            // Each line is centred on the seam x, so each phone shows the half on its own side;
            // the first line sits 12 mm below the heart's tip and the rest follow every 8 mm.
            memorialLine.split('\n').forEachIndexed { i, line ->
                drawContext.canvas.nativeCanvas.drawText(line, ix,
                    cy + heartH * 0.35f + mmToPx(dpi, 12f) + i * mmToPx(dpi, 8f), memoryPaint)
            }
        } else {
            // 左半屏写前半句，右半屏写后半句；超过两字时按比例缩小。
            val word = if (leftHalf) weddingWords.first else weddingWords.second
            // Longer words shrink to about the width of two characters: 4 characters give 0.5,
            // i.e. 6 mm instead of 12 mm.
            val wordsK = if (word.length > 2) 2f / word.length else 1f
            val wordsPaint = goldPaint(mmToPx(dpi, 12f) * wordsK)
                .apply { textAlign = if (leftHalf) Paint.Align.RIGHT else Paint.Align.LEFT }
            // The word is aligned toward the seam and drawn 4 mm from it, so the two halves read
            // as one phrase across both phones.
            drawContext.canvas.nativeCanvas.drawText(word, ix + dir * mmToPx(dpi, 4f), cy + mmToPx(dpi, 4f), wordsPaint)
            val datePaint = goldPaint(mmToPx(dpi, 6f))
            val dateBaseline = cy + heartH * 0.35f + mmToPx(dpi, 10f)
            // The year goes on the left phone and month and day on the right, each aligned to the
            // seam 3 mm away.
            if (leftHalf) {
                datePaint.textAlign = Paint.Align.RIGHT
                drawContext.canvas.nativeCanvas.drawText("${date.year} 年", ix - mmToPx(dpi, 3f), dateBaseline, datePaint)
            } else {
                datePaint.textAlign = Paint.Align.LEFT
                drawContext.canvas.nativeCanvas.drawText(
                    "${date.monthValue} 月 ${date.dayOfMonth} 日", mmToPx(dpi, 3f) + ix, dateBaseline, datePaint)
            }
        }
    }

    // 本机名字：始终画在心形上方。
    val namePaint = goldPaint(mmToPx(dpi, 9f)).apply { textAlign = Paint.Align.CENTER }
    // Drawn for every t, including before the start: 26 mm inward and 6 mm above the heart's top.
    drawContext.canvas.nativeCanvas.drawText(selfName, ix + dir * mmToPx(dpi, 26f),
        cy - heartH * 0.5f - mmToPx(dpi, 6f), namePaint)
}

/**
 * Creates a new Paint on each call, so callers can change alignment and size without affecting
 * each other.
 */
private fun goldPaint(sizePx: Float): Paint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.parseColor("#FFD54F")
        textSize = sizePx
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

// 环绕距离上的高斯脉冲（σ=0.06），用于心跳的双峰。
private fun gaussian(phi: Float, c: Float): Float {
    // Distance wraps around the unit cycle: from phi 0.95 to c 0 it is 0.05, giving
    // exp(-(0.05/0.06)²) ≈ 0.5.
    val d = abs(phi - c).let { if (it > 0.5f) 1f - it else it }
    return exp(-(d / 0.06f).pow(2))
}

/**
 * Wraps HeartShowFrame with state: a live clock and tap handling.
 */
@Composable
fun HeartShow(
    selfName: String,
    peerName: String,
    leftHalf: Boolean,
    labels: List<TapUiState.FamilyLabel>,
    moreCount: Int,
    rehearsal: Boolean,
    clockOffsetMs: Long,
    startAt: Long,
    onSwap: () -> Unit,
    onDone: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    date: LocalDate = LocalDate.now(),
    memorialLine: String? = null,
    weddingWords: Pair<String, String> = WeddingWords.DEFAULT,
    anniversary: Boolean = false,
    dateHint: String? = null,
    onReplay: (() -> Unit)? = null,
) {
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis() + clockOffsetMs) }
    // Keyed on clockOffsetMs, so a new offset restarts the loop; the loop suspends once per frame
    // and is cancelled when the composable leaves composition.
    LaunchedEffect(clockOffsetMs) {   // 每帧按校准后的墙钟刷新
        while (true) {
            withFrameMillis { nowMs = System.currentTimeMillis() + clockOffsetMs }
        }
    }
    // 换边提示在首次点屏前、稳态后 8s 内显示；点屏切换控制条的显示与隐藏。
    var controlsUntil by remember { mutableLongStateOf(0L) }
    var tapped by remember { mutableStateOf(false) }
    // displayCount adds one for the merged extra line to match n in drawFrame; 4 labels with
    // moreCount 3 give 5 lines, steady from startAt + 5600 ms.
    val steadyStart = startAt + steadyOffsetMs(displayCount(labels.size, moreCount))
    // Checked against the per-frame nowMs, so the bar disappears on the first frame after its
    // deadline.
    val controlsVisible = nowMs < controlsUntil
    // Also true before startAt; the first tap hides the hint for good.
    val hintVisible = !tapped && nowMs < steadyStart + HINT_SHOW_MS
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(clockOffsetMs) {
                // The pointerInput key restarts this with clockOffsetMs, so the handler reads the
                // current offset, taking a fresh clock reading instead of nowMs.
                detectTapGestures(onTap = {
                    tapped = true
                    val now = System.currentTimeMillis() + clockOffsetMs
                    // 控制条显示中再点则收起，否则显示 4s。
                    controlsUntil = if (now < controlsUntil) 0L else now + CONTROLS_MS
                })
            },
    ) {
        HeartShowFrame(
            timeMs = nowMs, startAt = startAt, selfName = selfName, peerName = peerName, leftHalf = leftHalf,
            labels = labels, moreCount = moreCount, rehearsal = rehearsal, date = date,
            hintVisible = hintVisible,
            controlsVisible = controlsVisible, memorialLine = memorialLine, weddingWords = weddingWords,
            anniversary = anniversary, dateHint = dateHint, onReplay = onReplay,
            onSwap = onSwap, onDone = onDone, onRetry = onRetry, onBack = onBack,
        )
    }
}

// 预览：每 12s 重新开始一次完整开库。
@Preview(showBackground = true)
@Composable
fun HeartShowPreview(leftHalf: Boolean = true, weddingWords: Pair<String, String> = WeddingWords.DEFAULT) {
    var cycle by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        while (true) { delay(12_000L); cycle++ }
    }
    // Recomputed only when cycle changes; each run starts 500 ms later, leaving a brief
    // outline-only frame, and 12 s covers the 5000 ms to the heartbeat with time to spare.
    val startAt = remember(cycle) { System.currentTimeMillis() + 500L }
    val labels = if (leftHalf) listOf(
        TapUiState.FamilyLabel("妻子", "李雪"), TapUiState.FamilyLabel("岳父", "李国强"),
        TapUiState.FamilyLabel("岳母", "周淑芬"), TapUiState.FamilyLabel("小姨子", "李晴"),
    ) else listOf(
        TapUiState.FamilyLabel("丈夫", "杨明"), TapUiState.FamilyLabel("公公", "杨建国"),
        TapUiState.FamilyLabel("婆婆", "王秀兰"), TapUiState.FamilyLabel("大姑子", "杨婷"),
    )
    // Each side gets its own name as selfName and the other side's as peerName.
    HeartShow(selfName = if (leftHalf) "杨明" else "李雪", peerName = if (leftHalf) "李雪" else "杨明",
        leftHalf = leftHalf, labels = labels, moreCount = 0, rehearsal = false, clockOffsetMs = 0L,
        startAt = startAt, weddingWords = weddingWords, onSwap = {}, onDone = {}, onRetry = {}, onBack = {})
}
