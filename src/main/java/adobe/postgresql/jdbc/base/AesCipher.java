package adobe.postgresql.jdbc.base;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import adobe.postgresql.util.ErrorReporter;
import adobe.postgresql.util.StreamUtil;

/**
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Any failure is passed to
 * ErrorReporter and comes back as a null result, not as an exception.
 */
class AesCipher {
    // This is the initialisation vector (IV).
    private static final byte[] ivBytes = new byte[] {
        0x15, 0x72, (byte) 0xfa, 0x7f, 0x04, 0x47, (byte) 0xaa, 0x7b,
        (byte) 0xad, (byte) 0xd3, (byte) 0x8e, (byte) 0xb5, 0x33, 0x0b, 0x72, 0x63
    };

    // This is the secret key (placeholder, 16 bytes).
    private static final byte[] keyBytes = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    // Cipher to use for encryption and decryption.
    private Cipher cipher;
    private IvParameterSpec ivSpec;

    /** Constructor.
     */
    public AesCipher() {
        try {
            ivSpec = new IvParameterSpec(ivBytes);
            // If this throws, cipher stays null. encrypt and decrypt then fail inside their own
            // try blocks, report the failure, and return null.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /** Encrypt a string and return it as encoded text.
     * @param text The original string to encrypt
     * @return The encoded string, or null on failure
     */
    public String encrypt(String text) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            // The cipher is re-initialised on every call, so one instance can switch between
            // encrypting and decrypting.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

            // Perform encoding.
            byte[] cipherBytes = cipher.doFinal(text.getBytes());
            // PKCS5 padding rounds the ciphertext up to whole 16-byte blocks. A 5-byte input gives
            // 16 bytes, and a 16-byte input gives 32.
            return StreamUtil.encodeBytes(cipherBytes, cipherBytes.length);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        return null;
    }

    /** Decrypt encoded text.
     * @param text The encoded string to decrypt
     * @return The decrypted string, or null on failure
     */
    public String decrypt(String text) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            // Perform decoding.
            byte[] decodedBytes = cipher.doFinal(BaseData.decodeBytes(text, null, null));
            // This uses the platform default charset, the same one text.getBytes() uses in
            // encrypt. The round trip depends on both sides matching.
            return new String(decodedBytes);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

       return null;
    }
}
