/*
 * Checks an RSA signature made with SHA-1 over a string's UTF-8 bytes, with the X.509-encoded
 * public key and the signature both given as text decoded by the package's Base64 class.
 */
package com.dangdang.pay.ali;

import com.dangdang.zframework.log.LogM;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Rsa {

    /**
     * Returns true only when the signature matches. A malformed key, undecodable text or any other
     * exception is printed and gives false, so callers cannot tell a bad signature from a bad
     * input.
     */
    public static boolean verify(String content, String sign,String publicKey) {
    	boolean bverify = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
            signature.initVerify(pubKey);
            signature.update(content.getBytes("utf-8"));
            bverify = signature.verify(Base64.decode(sign));
            LogM.log("bverify:", bverify+"");
            return bverify;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bverify;
    }

 
}
