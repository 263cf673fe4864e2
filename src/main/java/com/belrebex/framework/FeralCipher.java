/*
 * Encrypts and decrypts byte buffers with AES-GCM keys kept in the Android Keystore under a
 * caller-chosen alias, and hashes buffers with MD5, returning unpadded Base64 text. createCipher
 * fetches the key for the alias or generates a new one, then sets up the cipher. encryptBase64
 * puts the 12-byte IV chosen by the cipher in front of the ciphertext, and decryptBase64 splits it
 * off again. On failure these methods return null, and some failures also delete the key, which
 * leaves data encrypted under it unreadable.
 */
package com.belrebex.framework;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.Keep;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class FeralCipher {

    /**
     * Reuses the secret key stored under keyName. If the alias is missing or holds a non-secret
     * entry, a new AES key for GCM without padding is generated under it. Randomized encryption is
     * required, so encryption passes no IV and the Keystore picks one, while decryption must
     * supply the stored IV with a 128-bit tag.
     */
    public final Cipher createCipher(int opmode, String keyName, byte[] iv) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {

        SecretKey secret = null;
        Cipher c = null;

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded before it can be queried.
        ks.load(null);

        if(ks.containsAlias(keyName)) {
            KeyStore.Entry entry = ks.getEntry(keyName, null);

            if (entry instanceof KeyStore.SecretKeyEntry) {
                secret = ((KeyStore.SecretKeyEntry)entry).getSecretKey();
            }
        }

        if(secret == null) {
            KeyGenerator kg = KeyGenerator.getInstance("AES", "AndroidKeyStore");

            kg.init(
                new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(true)
                    .build());

            secret = kg.generateKey();
        }

        if(secret != null) {
            c = Cipher.getInstance("AES/GCM/NoPadding");

            if(opmode == Cipher.DECRYPT_MODE) {
                c.init(opmode, secret, new GCMParameterSpec(128, iv));
            }
            else {
                c.init(opmode, secret);
            }
        }

        return c;
    }

    @Keep
    public byte[] decryptBase64(String keyName, String buff64) {

        byte[] clear = null;

        try {
            byte[] encrypted = Base64.decode(buff64, Base64.NO_PADDING);
            // The first 12 bytes are the IV written by encryptBase64. Input shorter than 12 bytes
            // is zero-filled by copyOf, leaves a negative length for doFinal, and the resulting
            // exception is caught below.
            byte[] iv = Arrays.copyOf(encrypted, 12);//copy first 12 bytes for iv
            Cipher c = createCipher(Cipher.DECRYPT_MODE, keyName, iv);

            if(c != null) {
                int clearOffset = iv.length;
                int clearCount = encrypted.length - iv.length;
                // doFinal also checks the 128-bit tag, so altered data throws AEADBadTagException
                // and the method returns null.
                clear = c.doFinal(encrypted, clearOffset, clearCount);
            }
        } catch(Exception e) {
            // Only a key that can no longer be used is deleted, so the next call generates a new
            // one. Cut or damaged input leaves the key, and the data under it stays readable.
            if (e instanceof InvalidKeyException || e instanceof UnrecoverableEntryException) {
                try {
                    KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                    ks.load(null);
                    ks.deleteEntry(keyName);
                } catch(Exception e2) {
                    e2.printStackTrace();
                }
            }

            e.printStackTrace();
        }

        return clear;
    }

    @Keep
    public String encryptBase64(String keyName, byte[] clear) {

        String encrypted64 = null;

        try{
            Cipher c = createCipher(Cipher.ENCRYPT_MODE, keyName, null);

            if(c != null) {
                // The IV exists only after init, and the length check guarantees the 12-byte
                // prefix that decryptBase64 reads.
                byte[] iv = c.getIV();

                if(iv.length != 12) {
                    throw new UnknownError();
                }

                // GCM adds a 16-byte tag, so 20 clear bytes give 36 bytes of output and, with the
                // IV, a 48-byte buffer. The outlen check confirms that size.
                int encryptedSize = c.getOutputSize(clear.length);
                byte[] encryptedInput = new byte[iv.length + encryptedSize];
                System.arraycopy(iv, 0, encryptedInput, 0, iv.length);

                int outlen = c.doFinal(clear, 0, clear.length, encryptedInput, iv.length);

                if(outlen != encryptedSize) {
                    throw new UnknownError();
                }

                encrypted64 = Base64.encodeToString(encryptedInput, Base64.NO_PADDING);
            }
        } catch(Exception e) {
            // Any failure deletes the key.
            try {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                ks.deleteEntry(keyName);
            } catch(Exception e2) {
                e2.printStackTrace();
            }

            e.printStackTrace();
        }

        return encrypted64;
    }

    /**
     * Returns the 16-byte digest as unpadded Base64 text, or null when MD5 is unavailable.
     */
    @Keep
    public String hashMD5(byte[] buff) {

        String hash64 = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buff);
            byte[] hash = md.digest();
            hash64 = Base64.encodeToString(hash, Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash64;
    }
}
