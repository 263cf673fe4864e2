/*
 * Checks the cipher that the activity hands out through getCipher, and a FeralCipher built
 * directly. Text encrypted with a password decrypts with the same password. A different password
 * or a shortened string gives null. An MD5 hash comes back as base64 text.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.nativeframework.FeralCipherInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class KeystoreCipherTest {
    @Test
    public void encryptsDecryptsAndHashesAndAWrongPasswordFails() {
        FeralCipherInterface cipher = Robolectric.buildActivity(MainActivity.class).setup().get().getCipher();
        byte[] plain = "save game".getBytes(StandardCharsets.UTF_8);

        String text = cipher.encryptBase64("password", plain);
        assertArrayEquals(plain, cipher.decryptBase64("password", text));
        // A wrong password gives null rather than throwing or returning other bytes, so callers
        // only need a null check.
        assertNull(cipher.decryptBase64("other", text));

        // MD5 of "abc", base64 without padding, as the engine receives it.
        assertEquals("kAFQmDzST7DWlj99KOF/cg\n", cipher.hashMD5("abc".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aCutOrDamagedStringLeavesTheKeySoItsDataStaysReadable() {
        FeralCipherInterface cipher = Robolectric.buildActivity(MainActivity.class).setup().get().getCipher();
        FeralCipher older = new FeralCipher();
        byte[] plain = "save game".getBytes(StandardCharsets.UTF_8);

        String text = cipher.encryptBase64("password", plain);
        // Both cuts give null: the first 8 characters, and all but the last 4. The full string
        // still decrypts afterwards, so failed attempts must leave the key for that password
        // usable.
        assertNull(cipher.decryptBase64("password", text.substring(0, 8)));
        assertNull(cipher.decryptBase64("password", text.substring(0, text.length() - 4)));
        assertArrayEquals(plain, cipher.decryptBase64("password", text));

        // The directly built FeralCipher, under its own password, follows the same rule for a cut
        // string and a full one.
        String olderText = older.encryptBase64("older", plain);
        assertNull(older.decryptBase64("older", olderText.substring(0, 8)));
        assertArrayEquals(plain, older.decryptBase64("older", olderText));
    }
}
