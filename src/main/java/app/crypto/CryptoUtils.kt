package app.crypto

import android.util.Base64
import com.evernote.Evernote
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES-GCM encryption of values the app keeps on the device, under a key made once per install. */
object CryptoUtils {
    private const val KEY_PREFS = "crypto_key"

    /** The install's key, made and kept in the app's private preferences on first use. */
    @JvmStatic
    @Synchronized
    fun getKey(): SecretKey {
        val prefs = Evernote.getAppContext().getSharedPreferences(KEY_PREFS, 0)
        prefs.getString("key", null)?.let { return SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES") }
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        prefs.edit().putString("key", Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
        return key
    }

    /** Base64 of a random 12-byte IV followed by the ciphertext of the value's UTF-8 bytes. */
    @JvmStatic
    fun encrypt(key: SecretKey, value: String?): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal((value ?: "").toByteArray()), Base64.NO_WRAP)
    }
}
