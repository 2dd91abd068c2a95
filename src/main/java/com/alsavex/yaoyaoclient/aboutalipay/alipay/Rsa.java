/*
 * Produces the Base64 signature for an Alipay order text. The Base64 PKCS#8 key is decoded into an
 * RSA private key, the content is signed as UTF-8 bytes, and the raw signature is encoded back to
 * Base64. The class holds no state, so any caller may use sign at any time.
 */
package com.alsavex.yaoyaoclient.aboutalipay.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of the Alipay order text.
 */
public class Rsa {

    /**
     * JCA algorithm name for an SHA-1 digest signed with RSA PKCS#1 v1.5 padding.
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Signs content (UTF-8) with SHA1WithRSA using the PKCS#8 private key given in Base64, and
     * returns the signature in Base64. A bad key gives "", because the callers URL-encode the
     * result at once; the pay call then fails on its own.
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line. DEFAULT would insert line breaks every 76
            // characters, and those would end up inside the URL-encoded parameter.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
