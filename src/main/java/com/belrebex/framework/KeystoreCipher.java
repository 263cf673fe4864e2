/*
 * Encrypts and decrypts data with AES-GCM keys held in the Android Keystore under an alias chosen
 * by the caller, and exchanges the ciphertext as Base64 text without padding. createCipher finds
 * or creates the key for the alias and returns an initialized cipher. encryptBase64 puts the
 * 12-byte IV that the cipher picks in front of the ciphertext, and decryptBase64 reads those first
 * 12 bytes back as the IV. Failures return null, and some of them delete the alias so that a later
 * call makes a new key. hashMD5 returns a Base64 MD5 digest of a byte array.
 */
package com.belrebex.framework;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.belrebex.nativeframework.FeralCipherInterface;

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

public final class KeystoreCipher extends FeralCipherInterface
{
  public final Cipher createCipher(int opmode, final String keyId, final byte[] iv) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    // The Android Keystore must be loaded before it can be queried; it takes no stream or
    // password, so null is passed.
    keyStore.load(null);

    SecretKey secret = null;

    if (keyStore.containsAlias(keyId)) {
      KeyStore.Entry entry = keyStore.getEntry(keyId, null);

      // If the alias holds an entry that is not a secret key, secret stays null and the generation
      // branch below runs for the same alias.
      if (entry instanceof KeyStore.SecretKeyEntry)
        secret = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
    }

    if (secret == null) {
      KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
      // Randomized encryption is required, so an IV cannot be supplied for encryption; the cipher
      // chooses one, which is why encryptBase64 passes a null iv.
      keyGen.init(new KeyGenParameterSpec.Builder(keyId, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
              .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
              .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
              .setRandomizedEncryptionRequired(true)
              .build()
      );

      secret = keyGen.generateKey();
    }

    if (secret != null) {
      Cipher res = Cipher.getInstance("AES/GCM/NoPadding");

      // The GCM tag is 128 bits. Decryption needs the IV stored with the data, while encryption
      // uses the IV the keystore generates.
      if (opmode == Cipher.DECRYPT_MODE)
        res.init(opmode, secret, new GCMParameterSpec(128, iv));
      else
        res.init(opmode, secret);

      return res;
    }

    return null;
  }

  @Override
  public final byte[] decryptBase64(final String keyId, final String encoded) {
    try {
      byte[] decoded = Base64.decode(encoded, Base64.NO_PADDING);
      // copyOf pads with zeros when decoded is shorter than 12 bytes. The doFinal length then goes
      // negative and throws, which returns null and keeps the key.
      byte[] iv = Arrays.copyOf(decoded, 12);
      Cipher cipher = createCipher(Cipher.DECRYPT_MODE, keyId, iv);

      // The ciphertext begins after the 12 IV bytes. For example, 40 decoded bytes leave 28, which
      // is 12 data bytes plus the 16-byte tag.
      return cipher != null
          ? cipher.doFinal(decoded, iv.length, decoded.length - iv.length)
          : null;
    } catch (Exception e) {
      // Only a key that can no longer be used is deleted. Cut or damaged input keeps it, so the
      // data stored under it stays readable.
      if (e instanceof InvalidKeyException || e instanceof UnrecoverableEntryException) {
        try {
          KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
          keyStore.load(null);

          keyStore.deleteEntry(keyId);
        } catch(Exception e2) {
          e2.printStackTrace();
        }
      }

      e.printStackTrace();
      return null;
    }
  }

  @Override
  public final String encryptBase64(final String keyId, final byte[] data) {
    try {
      Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, keyId, null);

      if (cipher != null) {
        byte[] iv = cipher.getIV();

        // decryptBase64 always reads exactly 12 bytes as the IV, so an IV of any other size is
        // turned into a failure here.
        if (iv.length != 12)
          throw new UnknownError();

        int msgLen = cipher.getOutputSize(data.length);
        // The output holds the IV followed by the ciphertext and tag. For example, 20 data bytes
        // give msgLen 36, and msg is 48 bytes long.
        byte[] msg = new byte[msgLen + iv.length];

        System.arraycopy(iv, 0, msg, 0, iv.length);

        if (cipher.doFinal(data, 0, data.length, msg, iv.length) != msgLen)
          throw new UnknownError();

        return Base64.encodeToString(msg, Base64.NO_PADDING);
      }
    } catch(Exception e) {
      // Any failure during encryption deletes the alias, so the next call creates a new key. Data
      // encrypted under the old key then no longer decrypts.
      try {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        keyStore.deleteEntry(keyId);
      } catch(Exception e2) {
        e2.printStackTrace();
      }

      e.printStackTrace();
    }

    return null;
  }

  @Override
  public final String hashMD5(final byte[] data)
  {
    try {
      final MessageDigest md5Digest = MessageDigest.getInstance("MD5");

      md5Digest.update(data);

      final byte[] md5Hash = md5Digest.digest();
      // The 16-byte digest is written without its '=' padding characters.
      final String md5Base64 = Base64.encodeToString(md5Hash, Base64.NO_PADDING);

      return md5Base64;
    } catch(NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return null;
  }

  public KeystoreCipher() {
    super(0);
  }
}
