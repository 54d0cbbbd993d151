/*
 * Encrypts strings with DES and returns the ciphertext as hex text through HexCodec; decrypt
 * reverses this. Each method builds the key from the same fixed string, and a round trip works
 * only while the two stay identical. Both return null for null input.
 */
package com.welvitor.app.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 
 * 加密解密工具（DES）
 * 失败时返回原字符串
 *
 */
public class DesCipher {
	public static String encrypt(String clearstr) {
	    String encstr = clearstr;

	    // Every exception is swallowed and the input is returned unchanged, so a failed call
	    // cannot be told apart from its input.
	    if (clearstr == null) return (null);
	    
	    try {
	      String keystr = "nottherealpasscode";
	        
	      DESKeySpec dks = new DESKeySpec(keystr.getBytes("UTF8"));
	      SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	      SecretKey sk = skf.generateSecret(dks);
	      // Plain "DES" takes the provider's default mode and padding, so both methods must run on
	      // the same provider.
	      Cipher cp = Cipher.getInstance("DES");

	      cp.init(Cipher.ENCRYPT_MODE, sk);
	      encstr = HexCodec.encode(cp.doFinal(clearstr.getBytes("UTF8")));
	    } catch(Exception e) {
	    }

	    return (encstr);
	  }

	public static String decrypt(String encstr) {
	    String decstr = encstr;

	    if (encstr == null) return (null);

	    try {
	      String keystr = "nottherealpasscode";
	        
	      DESKeySpec dks = new DESKeySpec(keystr.getBytes("UTF8"));
	      SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	      SecretKey sk = skf.generateSecret(dks);
	      byte[] encbytes = HexCodec.decode(encstr);
	      Cipher cp = Cipher.getInstance("DES");

	      cp.init(Cipher.DECRYPT_MODE, sk);
	      decstr = new String(cp.doFinal(encbytes), "UTF8");
	    } catch(Exception e) {

	    }

	    return (decstr);
	  }
	 
}
