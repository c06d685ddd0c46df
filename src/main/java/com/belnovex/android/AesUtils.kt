/*
 * Encrypts and decrypts strings with a Cipher whose key, algorithm name, IV and transformation all
 * come from FPConstants.getNative(). Both directions rebuild the same key and IV, so text
 * encrypted here round-trips through decrypt.
 */
package com.belnovex.android

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesUtils {

    /**
     * Encrypts the UTF-8 bytes of the text and returns Base64 with DEFAULT flags, which inserts
     * line breaks. Any key or cipher error propagates to the caller.
     */
    @JvmStatic
    fun encrypt(textToEncrypt: String): String {
        val key: ByteArray = FPConstants.getNative().eak().toByteArray()
        val spec = SecretKeySpec(key, FPConstants.getNative().eaa())
        val iv = FPConstants.getNative().eaiv().toByteArray()
        val ivSpec = IvParameterSpec(iv)

        val cipher: Cipher = Cipher.getInstance(FPConstants.getNative().eaap())
        cipher.init(Cipher.ENCRYPT_MODE, spec, ivSpec)

        val encryptString: ByteArray = cipher.doFinal(textToEncrypt.toByteArray())
        return Base64.encodeToString(encryptString, Base64.DEFAULT)
    }

    @JvmStatic
    fun decrypt(encryptedText: String): String {
        // Any failure here, such as bad Base64, bad padding or a key error, is caught and the
        // input is returned unchanged. Callers therefore cannot tell a failed decryption from
        // plain text.
        try {
            val encryptString: ByteArray = Base64.decode(encryptedText, Base64.DEFAULT);

            val key: ByteArray = FPConstants.getNative().eak().toByteArray()
            val spec = SecretKeySpec(key, FPConstants.getNative().eaa())
            val iv = FPConstants.getNative().eaiv().toByteArray()
            val ivSpec = IvParameterSpec(iv)

            val cipher: Cipher = Cipher.getInstance(FPConstants.getNative().eaap())
            cipher.init(Cipher.DECRYPT_MODE, spec, ivSpec)

            val outPut: ByteArray = cipher.doFinal(encryptString)

            // Kotlin's String(ByteArray) decodes as UTF-8, matching toByteArray in encrypt.
            return String(outPut)
        } catch (e: Exception) {
            e.printStackTrace()
            return encryptedText
        }
    }
}
