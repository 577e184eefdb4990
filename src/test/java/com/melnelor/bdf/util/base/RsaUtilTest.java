/*
 * Round-trip tests for RsaUtil. The constructor makes a fresh key pair and exports both keys as
 * Base64 strings. JUnit's default of one instance per test method gives each test its own pair.
 * The tests feed these strings back into encryption in both key directions, sign and verify, and
 * the Base64 helpers. They also check the key size, multi-segment output, and failure on an empty
 * key or a key from another pair.
 */
package com.melnelor.bdf.util.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class RsaUtilTest {
    // 超过一个 RSA 分段(117 字节)且含非 ASCII 字符
    private static final String TEXT = "RSA 分段加密测试: héllo wörld, 0123456789 abcdefghijklmnopqrstuvwxyz 中文内容 0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final String publicKey;
    private final String privateKey;

    public RsaUtilTest() throws Exception {
        Map<String, Key> keyMap = RsaUtil.genKeyPair();
        publicKey = RsaUtil.getPublicKey(keyMap);
        privateKey = RsaUtil.getPrivateKey(keyMap);
    }

    @Test
    public void genKeyPairExportsBothKeysOf1024Bits() throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The public key is parsed as X.509 and the private key as PKCS#8. Both must share a
        // modulus to form one pair.
        RSAPublicKey pub = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(RsaUtil.decodeBASE64(publicKey)));
        RSAPrivateKey pri = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(RsaUtil.decodeBASE64(privateKey)));
        assertEquals(1024, pub.getModulus().bitLength());
        assertEquals(pub.getModulus(), pri.getModulus());
    }

    @Test
    public void encryptsByPublicKeyAndDecryptsByPrivateKeyInSegments() throws Exception {
        String encrypted = RsaUtil.encryptToStringByPublicKey(publicKey, TEXT);
        // Guards the premise: TEXT is 127 UTF-8 bytes, so it cannot fit in one 117-byte segment.
        assertTrue(TEXT.getBytes(StandardCharsets.UTF_8).length > 117);
        // The 127 bytes split into segments of 117 and 10 bytes. Each segment yields one 128-byte
        // block for a 1024-bit key, giving 256 bytes.
        assertEquals(2 * 128, RsaUtil.decodeBASE64(encrypted).length);
        assertEquals(TEXT, RsaUtil.decryptToStringByPrivateKey(privateKey, encrypted));
    }

    @Test
    public void encryptsByPrivateKeyAndDecryptsByPublicKey() throws Exception {
        // The reverse direction: encrypt with the private key and decrypt with the public key.
        byte[] encrypted = RsaUtil.encryptByPrivateKey(privateKey, TEXT);
        assertEquals(TEXT, RsaUtil.decryptToStringByPublicKey(publicKey, encrypted));
    }

    @Test
    public void verifiesSignedDataAndRejectsAlteredData() throws Exception {
        byte[] data = TEXT.getBytes(StandardCharsets.UTF_8);
        String sign = RsaUtil.sign(privateKey, data);
        assertTrue(RsaUtil.verify(publicKey, data, sign));
        // Changing a single byte of the signed data must make verification fail.
        data[0]++;
        assertFalse(RsaUtil.verify(publicKey, data, sign));
    }

    @Test
    public void encodesBase64OnOneLineAndDecodesBack() {
        byte[] bytes = new byte[100];
        // Values i*7 wrap past 127 into negative bytes, so the input covers a wide byte range.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        String encoded = RsaUtil.encodetBASE64(bytes);
        // 100 bytes encode to 136 characters. That is long enough that a line-wrapping encoder
        // would insert a break.
        assertFalse(encoded.contains("\n"));
        assertArrayEquals(bytes, RsaUtil.decodeBASE64(encoded));
    }

    @Test
    public void refusesEmptyKey() {
        // An empty key string must be rejected with this exact message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> RsaUtil.encryptByPublicKey("", TEXT));
        assertEquals("key is null or empty", e.getMessage());
    }

    @Test
    public void failsToDecryptWithKeyOfAnotherPair() throws Exception {
        String encrypted = RsaUtil.encryptToStringByPublicKey(publicKey, TEXT);
        // A second, unrelated pair; its private key must not decrypt text sealed for the first
        // pair.
        String otherPrivateKey = RsaUtil.getPrivateKey(RsaUtil.genKeyPair());
        assertThrows(Exception.class, () -> RsaUtil.decryptToStringByPrivateKey(otherPrivateKey, encrypted));
    }
}
