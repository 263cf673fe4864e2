package com.belrebex.nativeframework;

/**
 * Abstract cipher helper that works in base64 text and MD5 hex digests.
 */
public abstract class FeralCipherInterface {

    public FeralCipherInterface() {}

    /**
     * The int argument is ignored, as in the no-argument constructor.
     */
    public FeralCipherInterface(int i) {}

    /**
     * @brief Encrypt data and return the result string as base64 encoded.
     * @param password password used in encryption
     * @param plainText data to encrypt
     * @return base64 encoded encrypted data
     */
    public abstract String encryptBase64(String password, byte[] plainText);
    /**
     * @brief Convert base64 encoded data into byte stream and decrypt it.
     * @param password password used in decryption
     * @param base64Text data to decrypt
     * @return decrypted data
     */
    public abstract byte[] decryptBase64(String password, String base64Text);
    /**
     * @brief Get MD5 hash value of input data
     * @param data input data for which hash values are returned
     * @return MD5 hash value of input data as String
     */
    public abstract String hashMD5(byte[] data);

}
