/*
 * Makes an RSA signature with SHA-1 over a string's UTF-8 bytes, using a PKCS#8 private key
 * decoded by the package's Base64 class, and returns the signature encoded by that same class.
 */
package com.dangdang.pay.ali;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
	
	public static String sign(String content, String priVKey){
		String signMsg = null;
		try {
			PKCS8EncodedKeySpec pkcs8EncodedKeySpec5 = new PKCS8EncodedKeySpec(Base64.decode(priVKey));
			// The key factory is requested from the "BC" provider by name, so a missing provider
			// throws here and the method returns null.
			KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");
			PrivateKey priKey = keyf.generatePrivate(pkcs8EncodedKeySpec5);

			java.security.Signature signet = java.security.Signature.getInstance("SHA1WithRSA");
			signet.initSign(priKey);  //初始化签名
			signet.update(content.getBytes("UTF-8"));  //更新内容
			byte[] signed = signet.sign();  //签名
			signMsg = Base64.encode(signed);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null on any failure, so callers must check before use.
		return signMsg;
	}

    
}
