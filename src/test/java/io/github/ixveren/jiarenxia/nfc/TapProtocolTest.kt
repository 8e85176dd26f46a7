/*
 * Runs a reader and a card in-process: the Reader's transport hands each command straight to
 * TapSession.handleApdu, which answers for whichever TapCard has been activated. The card's
 * listener records the hello and payload it receives. The calls follow the protocol order: SELECT,
 * then the hello exchange, then putPayload and getPayload. pack and unpack add and check a digest.
 */
package io.github.ixveren.jiarenxia.nfc

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** APDU 分帧：选 AID、Hello 互换、多块载荷双向传送、封包校验；无卡时答 SW_NOT_FOUND。 */
class TapProtocolTest {

    /**
     * Fills all 16 nonce bytes with the given byte, so the two sides have different session nonces
     * but otherwise matching fields.
     */
    private fun hello(nonce: Byte, name: String) = TapProtocol.Hello(
        0, name, "id-$name", true, null, ByteArray(16) { nonce }, false, false, 3, "配偶",
        listOf(TapProtocol.DateWire(0, 2020, 5, 20, false, false)), 1L,
    )

    @Test
    fun readerAndCardExchangeHelloAndChunkedPayloads() {
        var gotHello: TapProtocol.Hello? = null
        var gotPayload: ByteArray? = null
        val card = TapProtocol.TapCard(object : TapProtocol.TapCard.Listener {
            override fun onHello(h: TapProtocol.Hello) { gotHello = h }
            override fun onPayload(bytes: ByteArray) { gotPayload = bytes }
            override fun onStatus(status: Byte) {}
            override fun onReject(code: Byte) {}
            override fun onCancel() {}
            override fun onShowStart(startAt: Long?) {}
            override fun onDeactivated() {}
        })
        val session = TapSession()
        // The transport is a direct call, so each command's response is whatever the session
        // returns for it.
        val reader = TapProtocol.Reader { session.handleApdu(it) }
        // 还没有卡：SELECT 被拒
        assertArrayEquals(TapProtocol.SW_NOT_FOUND, session.handleApdu(TapProtocol.selectCommand()))

        val cardPayload = TapProtocol.pack(ByteArray(1000) { (it * 7).toByte() })
        // The card's hello and payload are set before activate, so it can answer the reader from
        // its first command.
        card.hello = hello(2, "李娜"); card.payload = cardPayload
        session.activate(card)
        reader.select()
        val peer = reader.hello(hello(1, "张伟"))
        assertEquals("李娜", peer.name)
        assertEquals(TapProtocol.DateWire(0, 2020, 5, 20, false, false), peer.dates.single())
        assertEquals("张伟", gotHello!!.name)
        // derivePairingId gives the same id whichever order the two nonces are passed in, so both
        // sides agree without any further exchange.
        assertEquals(TapProtocol.derivePairingId(peer.sessionNonce, gotHello!!.sessionNonce),
            TapProtocol.derivePairingId(gotHello!!.sessionNonce, peer.sessionNonce))

        // Two full chunks of data plus the digest that pack adds go beyond two chunks, so the
        // transfer must span several blocks.
        val readerPayload = TapProtocol.pack(ByteArray(TapProtocol.CHUNK * 2) { it.toByte() })
        reader.putPayload(readerPayload)
        // The card receives the packed bytes unchanged; unpacking them is left to the receiver.
        assertArrayEquals(readerPayload, gotPayload)
        val pulled = reader.getPayload()!!
        assertArrayEquals(ByteArray(1000) { (it * 7).toByte() }, TapProtocol.unpack(pulled))
        // 一个字节被改：摘要对不上
        pulled[pulled.size - 1] = (pulled[pulled.size - 1] + 1).toByte()
        assertNull(TapProtocol.unpack(pulled))
    }
}
