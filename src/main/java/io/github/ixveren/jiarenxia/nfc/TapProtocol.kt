package io.github.ixveren.jiarenxia.nfc

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * 碰一碰的 APDU 协议：一方以 HCE 模拟卡（[TapCard]，经 TapHostService/TapSession 收命令），
 * 另一方以 NfcAdapter 读卡模式用 IsoDep 发命令（[Reader]）。
 *
 * 命令（CLA 0x80，短 APDU）：SELECT 按 AID → HELLO 互换 → PUT 分块推送读方载荷 / GET 分块拉取卡方载荷
 * → STATUS 互报状态字节（5 = 已确认）→ SHOW 告知展示起点；REJECT / CANCEL 随时可发。
 * 应答尾部为状态字 SW1SW2：9000 成功，6A82 无卡（[SW_NOT_FOUND]），6985 卡方载荷未就绪。
 */
object TapProtocol {
    /** 与 res/xml/apduservice.xml 的 aid-filter 一致。 */
    val AID: ByteArray = fromHex("F04A5258540001")

    val SW_OK: ByteArray = byteArrayOf(0x90.toByte(), 0x00)
    val SW_NOT_FOUND: ByteArray = byteArrayOf(0x6A, 0x82.toByte())
    val SW_NOT_READY: ByteArray = byteArrayOf(0x69, 0x85.toByte())
    val SW_WRONG_DATA: ByteArray = byteArrayOf(0x6A, 0x80.toByte())
    val SW_INS_UNKNOWN: ByteArray = byteArrayOf(0x6D, 0x00)

    private const val CLA = 0x80.toByte()
    const val INS_SELECT: Byte = 0xA4.toByte()
    const val INS_HELLO: Byte = 0x10
    const val INS_PUT: Byte = 0x20
    const val INS_PUT_END: Byte = 0x21
    const val INS_GET: Byte = 0x30
    const val INS_STATUS: Byte = 0x40
    const val INS_REJECT: Byte = 0x41
    const val INS_CANCEL: Byte = 0x42
    const val INS_SHOW: Byte = 0x50

    /** 每块载荷字节数，留出短 APDU 的头与状态字余量。 */
    const val CHUNK = 224

    /** 卡方 STATUS 应答里表示「我已拒绝」的标记，随后一字节为拒绝码。 */
    const val STATUS_REJECTED: Byte = 0x7F

    private const val VERSION: Byte = 1
    private val MAGIC = byteArrayOf(0x4A, 0x52)

    /** 重要日期的线上形式：kind 0/1/2 = 结婚/领证/恋爱；year ≤ 0 表示未填年份。 */
    data class DateWire(
        val kind: Int,
        val year: Int,
        val month: Int,
        val day: Int,
        val lunar: Boolean,
        val leapMonth: Boolean,
    ) {
        /** 同一天：历法、年月日与闰月都相同（不比较 kind）。 */
        fun sameAs(o: DateWire): Boolean =
            year == o.year && month == o.month && day == o.day && lunar == o.lunar && leapMonth == o.leapMonth
    }

    /** 互贴时首先交换的自我介绍。kind 0 = 夫妻，1 = 亲属。 */
    class Hello(
        val kind: Byte,
        val name: String,
        val selfId: String,
        val isMale: Boolean,
        /** 已有配对时为 pairing_id 的字节形式。 */
        val pairingId: ByteArray?,
        val sessionNonce: ByteArray,
        val wantUpdate: Boolean,
        val rehearsal: Boolean,
        val familyCount: Int,
        val spouseName: String?,
        val dates: List<DateWire>,
        /** 发送方本机时钟（毫秒），用于双方校准展示起点。 */
        val clock: Long,
    ) {
        /** 同一 Hello，时钟换成发送时刻 [at]。 */
        fun stamped(at: Long): Hello = Hello(kind, name, selfId, isMale, pairingId, sessionNonce, wantUpdate, rehearsal,
            familyCount, spouseName, dates, at)

        fun encode(): ByteArray {
            val out = ByteArrayOutputStream()
            fun str(s: String?) {
                val b = s?.toByteArray(Charsets.UTF_8)
                out.write(if (b == null) 0xFF else b.size.coerceAtMost(0xFE))
                if (b != null) out.write(b, 0, b.size.coerceAtMost(0xFE))
            }
            fun bytes(b: ByteArray?) { out.write(b?.size ?: 0xFF); if (b != null) out.write(b) }
            out.write(VERSION.toInt()); out.write(kind.toInt())
            str(name); str(selfId)
            out.write((if (isMale) 1 else 0) or (if (wantUpdate) 2 else 0) or (if (rehearsal) 4 else 0))
            bytes(pairingId); bytes(sessionNonce)
            out.write(ByteBuffer.allocate(12).putInt(familyCount).putLong(clock).array())
            str(spouseName)
            out.write(dates.size)
            dates.forEach { d ->
                out.write(d.kind); out.write(ByteBuffer.allocate(2).putShort(d.year.toShort()).array())
                out.write(d.month); out.write(d.day)
                out.write((if (d.lunar) 1 else 0) or (if (d.leapMonth) 2 else 0))
            }
            return out.toByteArray()
        }

        companion object {
            /** 解析失败（截断、版本不符）返回 null。 */
            fun decode(b: ByteArray): Hello? = runCatching {
                val buf = ByteBuffer.wrap(b)
                fun u8() = buf.get().toInt() and 0xFF
                fun str(): String? = u8().let { n ->
                    if (n == 0xFF) null else ByteArray(n).also { buf.get(it) }.toString(Charsets.UTF_8)
                }
                fun bytes(): ByteArray? = u8().let { n -> if (n == 0xFF) null else ByteArray(n).also { buf.get(it) } }
                if (buf.get() != VERSION) return null
                val kind = buf.get()
                val name = str().orEmpty(); val selfId = str().orEmpty()
                val flags = u8()
                val pid = bytes(); val nonce = bytes() ?: ByteArray(0)
                val count = buf.getInt(); val clock = buf.getLong()
                val spouse = str()
                val dates = (0 until u8()).map {
                    val k = u8(); val y = buf.getShort().toInt(); val m = u8(); val d = u8(); val f = u8()
                    DateWire(k, y, m, d, f and 1 != 0, f and 2 != 0)
                }
                Hello(kind, name, selfId, flags and 1 != 0, pid, nonce, flags and 2 != 0, flags and 4 != 0,
                    count, spouse, dates, clock)
            }.getOrNull()
        }
    }

    /** 载荷封包：魔数 + 版本 + SHA-256 + 原文，收方据此校验完整性。 */
    fun pack(payload: ByteArray): ByteArray =
        MAGIC + byteArrayOf(VERSION) + sha256(payload) + payload

    /** [pack] 的逆；魔数、版本或摘要不符时为 null。 */
    fun unpack(packed: ByteArray): ByteArray? {
        if (packed.size < 35 || packed[0] != MAGIC[0] || packed[1] != MAGIC[1] || packed[2] != VERSION) return null
        val body = packed.copyOfRange(35, packed.size)
        return body.takeIf { sha256(it).contentEquals(packed.copyOfRange(3, 35)) }
    }

    fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)

    fun toHex(b: ByteArray): String = b.joinToString("") { "%02x".format(it.toInt() and 0xFF) }

    fun fromHex(s: String): ByteArray =
        ByteArray(s.length / 2) { i -> s.substring(2 * i, 2 * i + 2).toInt(16).toByte() }

    /** 首贴 pairing_id：两个 nonce 按无符号字典序排好后取 SHA-256 前 16 字节，与谁先谁后无关。 */
    fun derivePairingId(a: ByteArray, b: ByteArray): String {
        val (lo, hi) = if (compareUnsigned(a, b) <= 0) a to b else b to a
        return toHex(sha256(lo + hi).copyOf(16))
    }

    /** 本次会话号：同样由双方 nonce 派生，双方一致；不为 0。 */
    fun deriveSession(a: ByteArray, b: ByteArray): Int {
        val (lo, hi) = if (compareUnsigned(a, b) <= 0) a to b else b to a
        return ByteBuffer.wrap(sha256(hi + lo)).int.let { if (it == 0) 1 else it }
    }

    private fun compareUnsigned(a: ByteArray, b: ByteArray): Int {
        for (i in 0 until minOf(a.size, b.size)) {
            val c = (a[i].toInt() and 0xFF) - (b[i].toInt() and 0xFF)
            if (c != 0) return c
        }
        return a.size - b.size
    }

    fun command(ins: Byte, p1: Int = 0, p2: Int = 0, data: ByteArray = ByteArray(0)): ByteArray {
        val head = byteArrayOf(if (ins == INS_SELECT) 0x00 else CLA, ins, p1.toByte(), p2.toByte())
        return if (data.isEmpty()) head + 0.toByte() else head + data.size.toByte() + data + 0.toByte()
    }

    fun selectCommand(): ByteArray = command(INS_SELECT, 0x04, 0x00, AID)

    private fun isOk(r: ByteArray) = r.size >= 2 && r[r.size - 2] == 0x90.toByte() && r[r.size - 1] == 0x00.toByte()
    private fun body(r: ByteArray) = r.copyOfRange(0, r.size - 2)

    /**
     * 卡方：按命令回应。本机的 [hello]、[payload]、[status] 由 ViewModel 事先备好；
     * 对方送来的内容经 [Listener] 交回 ViewModel。
     */
    class TapCard(private val listener: Listener) {
        interface Listener {
            fun onHello(h: Hello)
            fun onPayload(bytes: ByteArray)
            fun onStatus(status: Byte)
            fun onReject(code: Byte)
            fun onCancel()
            fun onShowStart(startAt: Long?)
            fun onDeactivated()
        }

        @Volatile var hello: Hello? = null
        /** 已 [pack] 的本机载荷；null 表示尚未备好。 */
        @Volatile var payload: ByteArray? = null
        @Volatile var status: Byte = 0
        /** 非 0 时本机已拒绝，STATUS 应答带上此拒绝码。 */
        @Volatile var rejectCode: Byte = 0
        /** 当前会话号（双方 nonce 派生）；未握手为 0。 */
        @Volatile var session: Int = 0

        private var selected = false
        private val incoming = ByteArrayOutputStream()

        fun handle(cmd: ByteArray): ByteArray? {
            if (cmd.size < 4) return SW_WRONG_DATA
            val ins = cmd[1]
            val p1p2 = ((cmd[2].toInt() and 0xFF) shl 8) or (cmd[3].toInt() and 0xFF)
            val data = if (cmd.size > 5) cmd.copyOfRange(5, 5 + (cmd[4].toInt() and 0xFF)) else ByteArray(0)
            if (ins == INS_SELECT) {
                selected = data.contentEquals(AID)
                return if (selected) SW_OK else SW_NOT_FOUND
            }
            if (!selected) return SW_NOT_FOUND
            return when (ins) {
                INS_HELLO -> {
                    val peer = Hello.decode(data) ?: return SW_WRONG_DATA
                    val own = hello ?: return SW_NOT_READY
                    session = deriveSession(own.sessionNonce, peer.sessionNonce)
                    incoming.reset()
                    listener.onHello(peer)
                    own.stamped(System.currentTimeMillis()).encode() + SW_OK
                }
                INS_PUT -> {
                    if (p1p2 == 0) incoming.reset()
                    incoming.write(data); SW_OK
                }
                INS_PUT_END -> {
                    val total = ByteBuffer.wrap(data).int
                    val got = incoming.toByteArray()
                    if (got.size != total) SW_WRONG_DATA
                    else { listener.onPayload(got); SW_OK }
                }
                INS_GET -> {
                    val p = payload ?: return SW_NOT_READY
                    val from = p1p2 * CHUNK
                    if (from > p.size) SW_WRONG_DATA
                    else p.copyOfRange(from, minOf(p.size, from + CHUNK)) + SW_OK
                }
                INS_STATUS -> {
                    listener.onStatus(cmd[2])
                    (if (rejectCode != 0.toByte()) byteArrayOf(STATUS_REJECTED, rejectCode) else byteArrayOf(status)) + SW_OK
                }
                INS_REJECT -> { listener.onReject(cmd[2]); SW_OK }
                INS_CANCEL -> { listener.onCancel(); SW_OK }
                INS_SHOW -> {
                    listener.onShowStart(if (data.size >= 8) ByteBuffer.wrap(data).long else null); SW_OK
                }
                else -> SW_INS_UNKNOWN
            }
        }

        fun onDeactivated() {
            selected = false
            listener.onDeactivated()
        }
    }

    /** 读方与对方卡之间的链路：在真机上是 IsoDep.transceive。 */
    fun interface Link {
        fun transceive(cmd: ByteArray): ByteArray
    }

    /** 拒绝、未就绪或格式错误时抛出，[sw] 为对方应答的状态字。 */
    class TapException(message: String, val sw: ByteArray? = null) : java.io.IOException(message)

    /** 读方：对 [Link] 依次发命令并解析应答。 */
    class Reader(private val link: Link) {
        private fun send(cmd: ByteArray): ByteArray {
            val r = link.transceive(cmd)
            if (!isOk(r)) throw TapException("card answered ${toHex(r.takeLast(2).toByteArray())}", r.takeLast(2).toByteArray())
            return body(r)
        }

        fun select() { send(selectCommand()) }

        fun hello(own: Hello): Hello =
            Hello.decode(send(command(INS_HELLO, data = own.encode()))) ?: throw TapException("bad hello")

        fun putPayload(packed: ByteArray) {
            var i = 0
            while (i * CHUNK < packed.size || i == 0) {
                send(command(INS_PUT, i shr 8, i and 0xFF, packed.copyOfRange(i * CHUNK, minOf(packed.size, (i + 1) * CHUNK))))
                i++
            }
            send(command(INS_PUT_END, data = ByteBuffer.allocate(4).putInt(packed.size).array()))
        }

        /** 拉取卡方载荷；卡方未就绪时返回 null，由调用方稍后再试。 */
        fun getPayload(): ByteArray? {
            val out = ByteArrayOutputStream()
            var i = 0
            while (true) {
                val r = link.transceive(command(INS_GET, i shr 8, i and 0xFF))
                if (!isOk(r)) {
                    if (i == 0 && r.size >= 2 && r.takeLast(2).toByteArray().contentEquals(SW_NOT_READY)) return null
                    throw TapException("payload chunk $i failed", r.takeLast(2).toByteArray())
                }
                val chunk = body(r)
                out.write(chunk)
                if (chunk.size < CHUNK) return out.toByteArray()
                i++
            }
        }

        /** 报本机状态，返回对方状态应答（1 字节，或 [STATUS_REJECTED] + 拒绝码）。 */
        fun status(own: Byte): ByteArray = send(command(INS_STATUS, own.toInt() and 0xFF))

        fun reject(code: Byte) { send(command(INS_REJECT, code.toInt() and 0xFF)) }

        fun cancel() { send(command(INS_CANCEL)) }

        fun show(startAt: Long?) {
            send(command(INS_SHOW, data = startAt?.let { ByteBuffer.allocate(8).putLong(it).array() } ?: ByteArray(0)))
        }
    }
}
