/*
 * Holds one RSA key pair and uses it to encrypt text with the private key into Base64, and to
 * decrypt Base64 text with the public key. Both operations share and reinitialise a single PKCS#1
 * cipher object. The constructor picks a security provider, builds the cipher, and then loads both
 * keys from app string resources as hex exponents that share one hex modulus. The keys can later
 * be replaced by generateKey or by the two setters, and read back as hex strings.
 */
package com.zenlavan.chiyun.util;

import android.app.Application;
import android.util.Base64;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.nest.AppApplication;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class RSACoder {
    private static final String RSA = "RSA";                             // 非对称加密密钥算法
    private static final int KEY_SIZE = 2048;                            // 密钥长度
    private static final String PROVIDER = "AndroidOpenSSL";
    private static final String SECONDARY_PROVIDER = "BC";
    private static final int DEFAULT_KEY_RADIX = 16;
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private PrivateKey mPrivateKey;
    private PublicKey mPublicKey;
    private Cipher mCipher;
    /**
     * The constructor falls back to the BC provider when this one is not registered; if neither is
     * registered, this stays null.
     */
    private Provider mProvider = Security.getProvider(PROVIDER);

    public RSACoder() {
        if (null == mProvider) {
            mProvider = Security.getProvider(SECONDARY_PROVIDER);
        }
        try {
            // A failure here is only printed and leaves mCipher null, so later cipher calls end in
            // the catch of doCipherWithKey and return null.
            mCipher = Cipher.getInstance(TRANSFORMATION, mProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Application app = AppApplication.getInstance();
        // Both keys use the same modulus resource, and the setters parse every value in radix 16.
        setPrivateRSAKey(app.getString(R.string.config_hash_code_p), app.getString(R.string.config_hash_code_m));
        setPublicRSAKey(app.getString(R.string.config_hash_code), app.getString(R.string.config_hash_code_m));
    }

    /**
     * 生成密钥对。注意这里是生成密钥对
     */
    public boolean generateKey() {
        // Replaces both loaded keys with a fresh 2048-bit pair; it returns false when the provider
        // offers no RSA generator.
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(RSA, mProvider);
            keyPairGen.initialize(KEY_SIZE, new SecureRandom());    // 初始化密钥对生成器
            KeyPair keyPair = keyPairGen.generateKeyPair();        // 生成密钥对
            mPublicKey = keyPair.getPublic();                    // 得到公钥
            mPrivateKey = keyPair.getPrivate();                    // 得到私钥
            return true;
        } catch (NoSuchAlgorithmException e) {
        }
        return false;
    }

    public String getPublicRSAKey() {
        // Returns only the exponent as lowercase hex, so a public exponent of 65537 comes back as
        // "10001"; use getRSAModulus for the modulus. It returns null if no RSA public key is set.
        if (mPublicKey instanceof RSAPublicKey) {
            RSAPublicKey pk = (RSAPublicKey) mPublicKey;
            BigInteger publicExponent = pk.getPublicExponent();
            return publicExponent.toString(DEFAULT_KEY_RADIX);
        }
        return null;
    }

    public String getPrivateRSAKey() {
        // Same form as the public getter: the private exponent in hex, or null when no RSA private
        // key is set.
        if (mPrivateKey instanceof RSAPrivateKey) {
            RSAPrivateKey pk = (RSAPrivateKey) mPrivateKey;
            BigInteger privateExponent = pk.getPrivateExponent();
            return privateExponent.toString(DEFAULT_KEY_RADIX);
        }
        return null;
    }

    public String getRSAModulus() {
        if (null == mPublicKey || null == mPrivateKey) {
            return null;
        }
        BigInteger pModulus = null;
        if (mPublicKey instanceof RSAPublicKey) {
            pModulus = ((RSAPublicKey) mPublicKey).getModulus();

        }
        BigInteger mModulus = null;
        if (mPrivateKey instanceof RSAPrivateKey) {
            mModulus = ((RSAPrivateKey) mPrivateKey).getModulus();
        }
        // verify
        if (null == pModulus || null == mModulus || !pModulus.equals(mModulus)) {
            return null;
        }
        return pModulus.toString(DEFAULT_KEY_RADIX);
    }

    public boolean setPublicRSAKey(String publicExponent, String modulus) {
        // A null or non-hex string throws here, before the try, instead of returning false.
        BigInteger pExponent = new BigInteger(publicExponent, DEFAULT_KEY_RADIX);
        BigInteger pModule = new BigInteger(modulus, DEFAULT_KEY_RADIX);
        RSAPublicKeySpec spec = new RSAPublicKeySpec(pModule, pExponent);
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(RSA, mProvider);
            mPublicKey = keyFactory.generatePublic(spec);
            return true;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setPrivateRSAKey(String privateExponent, String modulus) {
        // Parsing works as in setPublicRSAKey; the key replaces any earlier private key only if
        // the factory accepts the spec.
        BigInteger mExponent = new BigInteger(privateExponent, DEFAULT_KEY_RADIX);
        BigInteger mModule = new BigInteger(modulus, DEFAULT_KEY_RADIX);
        RSAPrivateKeySpec spec = new RSAPrivateKeySpec(mModule, mExponent);
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(RSA, mProvider);
            mPrivateKey = keyFactory.generatePrivate(spec);
            return true;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String doCipher(byte[] input, boolean encodeWithBase64) throws Exception {
        // get block
        int outputSliceLen = mCipher.getOutputSize(input.length);
        int inputSliceLen = mCipher.getBlockSize();
        int offset = 0;

        // One extra slice is reserved because integer division drops the remainder. If the block
        // size is 245 and the output size is 256, a 500-byte input gets 256*(500/245+1)=768 bytes.
        int actualLen = outputSliceLen * (input.length / inputSliceLen + 1);
        // cipher
        byte output[] = new byte[actualLen];
        Arrays.fill(output, (byte) 0);
        int actualSize = 0;
        // offset counts slices, not bytes. In the example, doFinal runs on 245, 245 and 10 bytes
        // and writes at 0, 256 and 512. An empty input runs no slice and gives an empty string.
        while (input.length - offset * inputSliceLen > 0) {
            // Full slices take inputSliceLen bytes, and the last slice takes whatever remains.
            if (input.length - offset * inputSliceLen > inputSliceLen) {
                actualSize += mCipher.doFinal(input, offset * inputSliceLen, inputSliceLen, output, offset * outputSliceLen);
            } else {
                actualSize += mCipher.doFinal(input, offset * inputSliceLen, input.length - offset * inputSliceLen, output, offset * outputSliceLen);
            }
            ++offset;
        }

        if (encodeWithBase64) {
            // Only the first actualSize bytes, the sum that doFinal reported, are encoded.
            return Base64.encodeToString(output, 0, actualSize, Base64.NO_WRAP);
        } else {
            // Without Base64, the bytes become text in the platform default charset.
            return new String(output, 0, actualSize);
        }
    }

    private String doCipherWithKey(Key key, int opMode, byte[] input, boolean withBase64) {
        try {
            // Setting the mode and key on every call lets encryption and decryption alternate on
            // the shared cipher.
            mCipher.init(opMode, key, new SecureRandom());
            return doCipher(input, withBase64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * decode with public key
     */
    public String decryptByPublicKey(String data) {
        // Malformed Base64 throws here, outside the catch; the decrypted bytes come back as plain
        // text.
        byte[] decodeData = Base64.decode(data, Base64.NO_WRAP);
        return doCipherWithKey(mPublicKey, Cipher.DECRYPT_MODE, decodeData, false);
    }

    /**
     * encrypt with private key
     */
    public String encryptByPrivateKey(String data) {
        // The plaintext uses the default charset, and the result is unwrapped Base64, the form
        // that decryptByPublicKey accepts.
        return doCipherWithKey(mPrivateKey, Cipher.ENCRYPT_MODE, data.getBytes(), true);
    }
}
