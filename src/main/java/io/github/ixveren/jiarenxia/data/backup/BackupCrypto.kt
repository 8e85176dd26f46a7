/*
 * Seals and opens password-protected backup bytes. encrypt builds a fresh header and appends the
 * GCM output. decrypt validates the header, rebuilds the same key from the stored salt, and
 * authenticates header and body together. Both sides share the constants below, so changing any of
 * them makes earlier files unreadable.
 */
package io.github.ixveren.jiarenxia.data.backup

import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * `.jrxb` 文件：密码加密的备份 zip。
 *
 * 布局：`JRXB` | 版本(1 字节) | salt(16) | iv(12) | AES-256-GCM 密文（含 16 字节标签）。
 * 密钥由密码 + salt 经 PBKDF2-HMAC-SHA256 派生；文件头作为附加认证数据，改动任一字节都解不开。
 */
object BackupCrypto {
    /** 读写备份时的失败，带上 [BackupError]。 */
    class BackupFailure(error: BackupError) : BackupException(error)

    private val MAGIC = byteArrayOf('J'.code.toByte(), 'R'.code.toByte(), 'X'.code.toByte(), 'B'.code.toByte())
    private const val VERSION: Byte = 1
    private const val SALT_LEN = 16
    private const val IV_LEN = 12
    private const val TAG_BITS = 128
    /**
     * The header is 4 + 1 + 16 + 12 = 33 bytes, so the ciphertext starts at offset 33.
     */
    private const val HEADER_LEN = 4 + 1 + SALT_LEN + IV_LEN
    private const val ITERATIONS = 120_000
    private const val KEY_BITS = 256

    fun encrypt(plain: ByteArray, password: CharArray): ByteArray {
        val random = SecureRandom()
        // A fresh random salt per file means the same password gives a different key each time.
        val salt = ByteArray(SALT_LEN).also { random.nextBytes(it) }
        val iv = ByteArray(IV_LEN).also { random.nextBytes(it) }
        val header = ByteBuffer.allocate(HEADER_LEN).put(MAGIC).put(VERSION).put(salt).put(iv).array()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), GCMParameterSpec(TAG_BITS, iv))
        cipher.updateAAD(header)
        // The output is the 33-byte header followed by the ciphertext and the 16-byte tag, so even
        // an empty input yields 49 bytes.
        return header + cipher.doFinal(plain)
    }

    /** 解开 [encrypt] 的输出；密码不对抛 WrongPassword，不是 .jrxb 抛 NotABackup。 */
    fun decrypt(data: ByteArray, password: CharArray): ByteArray {
        // 49 bytes is the smallest valid file: the header plus the tag of an empty body.
        if (data.size < HEADER_LEN + TAG_BITS / 8 || !data.copyOfRange(0, 4).contentEquals(MAGIC)) {
            throw BackupFailure(BackupError.NotABackup)
        }
        if (data[4] != VERSION) throw BackupFailure(BackupError.UnsupportedVersion)
        val salt = data.copyOfRange(5, 5 + SALT_LEN)
        // Bytes 21 to 32 hold the IV.
        val iv = data.copyOfRange(5 + SALT_LEN, HEADER_LEN)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), GCMParameterSpec(TAG_BITS, iv))
        cipher.updateAAD(data, 0, HEADER_LEN)
        return try {
            cipher.doFinal(data, HEADER_LEN, data.size - HEADER_LEN)
        } catch (_: AEADBadTagException) {
            // A wrong password and any edited byte both surface here as a failed tag, so both are
            // reported as WrongPassword.
            throw BackupFailure(BackupError.WrongPassword)
        }
    }

    private fun deriveKey(password: CharArray, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(password, salt, ITERATIONS, KEY_BITS)
        try {
            val raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            return SecretKeySpec(raw, "AES")
        } finally {
            // Clears the spec's copy of the password whether or not derivation fails; the caller's
            // array is left for the caller to clear.
            spec.clearPassword()
        }
    }
}
