/*
 * Wraps JDK RSA operations for callers holding keys as Base64 text. String overloads decode the
 * key, and sometimes the data, and delegate to byte-array methods. Those methods rebuild the key
 * from X.509 bytes for public keys or PKCS#8 bytes for private keys, then pass it to doCipher.
 * doCipher splits input into blocks sized for a 1024-bit key and joins the results. Signing uses
 * MD5withRSA with Base64 signatures, and genKeyPair's map feeds getPublicKey and getPrivateKey,
 * which export keys in the Base64 form the other methods read.
 */
package com.melnelor.bdf.util.base;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA 加解密及签名工具
 *
 */
public class RsaUtil {
  /**
   * Algorithm name given to KeyFactory and KeyPairGenerator; doCipher reuses it through
   * keyFactory.getAlgorithm(), so the Cipher gets the provider's default mode and padding for RSA.
   */
  private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /**
     * Sets both the generated key length and doCipher's block sizes: 128 bytes per decryption
     * block and 117 per encryption block.
     */
    private static final int DEFAULT_KEY_SIZE = 1024;
    /**
     * Map keys under which genKeyPair stores the pair and getPublicKey and getPrivateKey look it
     * up.
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";

    private static final String PRIVATE_KEY = "RSAPrivateKey";
 



    /**
     * Encrypts the UTF-8 bytes of data with a Base64 public key and returns Base64 ciphertext, the
     * form decryptToStringByPrivateKey(String, String) accepts.
     */
    public static String encryptToStringByPublicKey(String keyString, String data) throws Exception {

        return RsaUtil.encodetBASE64(RsaUtil.encryptByPublicKey(keyString,data));
    }



    /**
     * Key and data are both Base64 text here; the data is decoded first and the overload below
     * decodes the key.
     */
    public static String decryptToStringByPrivateKey(String keyString,String data) throws Exception {
        byte[] dataBytes=RsaUtil.decodeBASE64(data);
        return decryptToStringByPrivateKey( keyString,dataBytes);
    }

    /**
     * data must be raw ciphertext bytes, not Base64; the plaintext is read as UTF-8, matching how
     * the encrypt overloads turn strings into bytes.
     */
    public static String decryptToStringByPrivateKey(String keyString,byte[] data) throws Exception {
        byte[] byDecryptData = RsaUtil.decryptByPrivateKey(RsaUtil.decodeBASE64(keyString),data);
        return new String(byDecryptData, StandardCharsets.UTF_8);
    }

    /**
     * As in the private-key variant, only the key is Base64 and data is raw bytes; this reverses
     * encryptByPrivateKey on text.
     */
    public static String decryptToStringByPublicKey(String keyString,byte[] data) throws Exception {
        byte[] byDecryptData = RsaUtil.decryptByPublicKey(keyString,data);
        return new String(byDecryptData, StandardCharsets.UTF_8);
    }


    public static byte[] decryptByPublicKey(String keyString,String data) throws Exception {
        return decryptByPublicKey(RsaUtil.decodeBASE64(keyString),  RsaUtil.decodeBASE64(data));
    }
    public static byte[] decryptByPublicKey(String keyString,byte[] data) throws Exception {
        return decryptByPublicKey(RsaUtil.decodeBASE64(keyString),   data);
    }
    public static byte[] decryptByPrivateKey(String keyString, String data) throws Exception {
        return decryptByPrivateKey(RsaUtil.decodeBASE64(keyString),   RsaUtil.decodeBASE64(data));
    }
    /**
     * <p>
     * 私钥解密
     * </p>
     *
     * @param keyBytes 私钥
     * @param encryptedData 加密数据
     *
     * @return
     * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] keyBytes, byte[] encryptedData)
            throws Exception {
        // Null or zero-length key bytes stop here with a RuntimeException before any key spec is
        // built.
        checkKey(keyBytes);
        // 取得私钥：转换成PKCS8 的密钥规范
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // 获取一个RSA Key Factory
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        // 生成私钥 : 利用PKCS8EncodeKeySpec对象生成一个密钥,用于创建一个密文对象
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        return doCipher(Cipher.DECRYPT_MODE, keyFactory, privateKey, encryptedData);
    }

    /**
     * <p>
     * 用公钥解密
     * </p>
     *
     * @param keyBytes 公钥
     * @param encryptedData 加密数据
     *
     * @return
     * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] keyBytes, byte[] encryptedData) throws Exception {
        // Reverses encryptByPrivateKey; keyBytes must hold an X.509-encoded public key.
        checkKey(keyBytes);
        // 实例化密钥工厂
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        // 并且将密钥转换为Key对象
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        return doCipher(Cipher.DECRYPT_MODE, keyFactory, publicKey, encryptedData);
    }
    public static byte[] encryptByPublicKey(String keyString,String data) throws Exception {
        return RsaUtil.encryptByPublicKey(RsaUtil.decodeBASE64(keyString), data.getBytes(StandardCharsets.UTF_8));
    }
    public static byte[] encryptByPublicKey(String keyString,byte[] data) throws Exception {
        return RsaUtil.encryptByPublicKey(RsaUtil.decodeBASE64(keyString), data);
    }

    /**
     * <p>
     * 公钥加密
     * </p>
     *
     * @param keyBytes 公钥
     * @param data 源数据
     *
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] keyBytes, byte[] data) throws Exception {
        checkKey(keyBytes);
        // 实例化密钥工厂
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        // 生成公钥
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        return doCipher(Cipher.ENCRYPT_MODE, keyFactory, publicKey, data);
    }

    /**
     * <p>
     * 私钥加密
     * </p>
     *
     * @param keyString 私钥
     * @param data 源数据
     *
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPrivateKey(String keyString,String data) throws Exception {

        // The string is encoded as UTF-8 before encryption, so decryptToStringByPublicKey with the
        // matching public key returns the same text.
        return encryptByPrivateKey(RsaUtil.decodeBASE64(keyString), data.getBytes(StandardCharsets.UTF_8));
       }
    /**
     * <p>
     * 私钥加密
     * </p>
     *
     * @param keyString 私钥
     * @param data 源数据
     *
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPrivateKey(String keyString,byte[] data) throws Exception {
        return encryptByPrivateKey(RsaUtil.decodeBASE64(keyString), data);
    }
    public static byte[] encryptByPrivateKey(byte[] keyBytes, byte[] data)
            throws Exception {
        checkKey(keyBytes);
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        // 生成私钥
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        return doCipher(Cipher.ENCRYPT_MODE, keyFactory, privateKey, data);

    }









    /**
     * <P>
     * 校验密钥数据是否为空
     * </p>
     *
     * @param data
     */
    private static void checkKey(byte[] data) {
        if (data == null || data.length == 0) {
            throw new RuntimeException("key is null or empty");
        }
    }

    /**
     * <p>
     * 分段加密、解密操作
     * </p>
     *
     * @param data 源数据
     *
     * @return
     * @throws Exception
     */
    private static byte[] doCipher(int opMode, KeyFactory keyFactory, Key key,  byte[] data)
            throws Exception {

        // With DEFAULT_KEY_SIZE 1024, each RSA block is 1024 / 8 = 128 bytes, so ciphertext is
        // read back in 128-byte pieces.
        int maxBlock = DEFAULT_KEY_SIZE / 8;// 解密区段长度
        if (opMode == Cipher.ENCRYPT_MODE) {
            // 加密时需预留 PKCS#1 填充的 11 字节
            maxBlock = DEFAULT_KEY_SIZE / 8 - 11;
        }

        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(opMode, key);
        // 如果数据量不大于单段最大数据量
        if (data.length <= maxBlock) { // 直接一次处理后返回
            // Input no longer than one block, including an empty array, takes this single-call
            // path.
            return cipher.doFinal(data);
        }
        // 若数据长度大于单段长度，则要分段处理后合并

        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int offSet = 0;
            byte[] buff;
            int i = 0;
              // 将数据循环分段处理
            while (data.length > offSet) {
                // Example: encrypting 300 bytes makes passes at offsets 0, 117 and 234 with
                // lengths 117, 117 and 66, each giving a 128-byte block, so the result is 384
                // bytes; decrypting those 384 bytes takes three full 128-byte passes.
                if (data.length - offSet > maxBlock) {// 如果剩余待加密/解密数据大于最大加密/解密数据长度，则处理一整段，反之则处理剩余部分的数据
                    // Each doFinal returns the cipher to its initialized state, which lets one
                    // Cipher serve every block.
                    buff = cipher.doFinal(data, offSet, maxBlock);
                } else {
                      buff = cipher.doFinal(data, offSet, data.length - offSet);
                }
                out.write(buff, 0, buff.length);
                i++;
                // offSet is recomputed from the pass count rather than summed; both agree because
                // every pass but the last consumes exactly maxBlock bytes.
                offSet = i * maxBlock;
            }

            return out.toByteArray();
        }
    }

    /**
     * <p>
     * 签名
     * </p>
     *
     * @param data 源数据
     * @param privateKey 私钥
     *
     * @return
     * @throws Exception
     */
    public static String sign(String privateKey,byte[] data) throws Exception {
        // sign and verify do not call checkKey; the decoded key string is parsed directly as
        // PKCS#8 here and as X.509 in verify.
        byte[] keyBytes = RsaUtil.decodeBASE64(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
         // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
         // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(priKey);
        signature.update(data);

        // The signature bytes are returned as Base64, which verify decodes before checking.
        return RsaUtil.encodetBASE64(signature.sign());
    }

    /**
     * <p>
     * 验证签名
     * </p>
     *
     * @param publicKey 公钥
     * @param data 源数据
     * @param sign 签名
     *
     * @return
     * @throws Exception
     */
    public static boolean verify(String publicKey, byte[] data, String sign) throws Exception {
        byte[] keyBytes = RsaUtil.decodeBASE64(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
          PublicKey pubKey = keyFactory.generatePublic(keySpec);

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(data);

         // Returns false when the signature does not match; data must be exactly the bytes that
         // were signed.
         return signature.verify(RsaUtil.decodeBASE64(sign));

    }






  /**
   * <P>
   * 生成密钥对(公钥和私钥)
   * </p>
   *
   * @return
   * @throws Exception
   */
  public static Map<String, Key> genKeyPair() throws Exception {
      // 获取密钥对生成器KeyPairGenerator
      KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
          // 初始化密钥对生成器（参数：keySize 密钥的长度 ）
      keyPairGen.initialize(DEFAULT_KEY_SIZE);
          // 生成密钥对
      KeyPair keyPair = keyPairGen.generateKeyPair();
      // The map holds JDK key objects, not strings; getPublicKey and getPrivateKey produce the
      // Base64 forms the other methods take.
      Map<String, Key> keyMap = new HashMap<String, Key>(2);

        keyMap.put(PUBLIC_KEY, keyPair.getPublic());// 公钥
        keyMap.put(PRIVATE_KEY, keyPair.getPrivate());// 私钥

    return keyMap;
  }

  /**
   * <p>
   * 获取私钥
   * </p>
   *
   * @param keyMap 密钥对
   * @return
   * @throws Exception
   */
  public static String getPrivateKey(Map<String, Key> keyMap) throws Exception {
    // A map without this entry leaves key null, and key.getEncoded() then throws
    // NullPointerException.
    Key key = keyMap.get(PRIVATE_KEY);

    // For RSA private keys getEncoded gives PKCS#8 bytes, the format the private-key methods
    // parse.
    return RsaUtil.encodetBASE64(key.getEncoded());
  }

  /**
   * <p>
   * 获取公钥
   * </p>
   *
   * @param keyMap 密钥对
   * @return
   * @throws Exception
   */
  public static String getPublicKey(Map<String, Key> keyMap) throws Exception {
    Key key = keyMap.get(PUBLIC_KEY);

    // RSA public keys encode as X.509, matching what the public-key methods and verify parse.
    return RsaUtil.encodetBASE64(key.getEncoded());
  }
  public static byte[] decodeBASE64(String keyString){
        // Every string overload goes through here to turn key, data and signature text into bytes.
        return Base64.decodeBase64(keyString);
  }
  public static String encodetBASE64(byte[] bytes){
    // Used for ciphertext, signatures and exported keys alike.
    return Base64.encodeBase64String(bytes);
  }




}
