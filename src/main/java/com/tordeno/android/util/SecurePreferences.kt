/*
 * Stores strings in a private SharedPreferences file, AES-encrypting and Base64-encoding every
 * value, and every key when encryptKeys is set. The AES key is the SHA-256 digest of secureKey, so
 * the same secureKey gives the same key in each instance.
 */
package com.tordeno.android.util

import android.content.Context
import android.util.Base64

import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class SecurePreferences(context: Context, name: String, secureKey: String, private val encryptKeys: Boolean) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.toByteArray()), "AES")

    fun put(key: String, value: String) = preferences.edit().putString(toKey(key), encrypt(value)).apply()

    fun getString(key: String) = preferences.getString(toKey(key), null)?.let {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(it, Base64.NO_WRAP)))
    }

    /**
     * getString finds an entry by encrypting the name again, so this lookup relies on encrypting
     * the same text giving the same result each time.
     */
    private fun toKey(key: String) = if (encryptKeys) encrypt(key) else key

    private fun encrypt(value: String) = Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.toByteArray()), Base64.NO_WRAP)

    private fun cipher(mode: Int) = Cipher.getInstance("AES").apply { init(mode, key) }
}
