/*
 * Checks whether the running app is signed with an expected certificate by comparing SHA-1
 * fingerprints. The constructor computes the package's fingerprint once. It reads the first
 * signature from the PackageManager, parses it as an X.509 certificate, hashes the encoded
 * certificate with SHA-1 and formats the digest as colon-separated uppercase hex. verify then
 * compares that string with the expected one given to the constructor, ignoring surrounding
 * whitespace.
 */
package com.welvitor.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 校验应用签名证书的 SHA-1 值
 */
public class SignatureVerifier {

	private Context context = null;
	private String computedHash = null;
	private String expectedHash = null;

    /**
     * 构造函数，初始化代码签名信息
     * @param context Context
     * @param expectedHash String
     */
	public SignatureVerifier(Context context, String expectedHash) {
		super();
		this.context = context;
		this.expectedHash = expectedHash;

		// Computed eagerly here, so verify only compares strings.
		computedHash = computeSignatureHash();
	}

	public boolean verify()
	{
	    boolean ret = false;
		// With no expected value the check logs an error and reports false rather than passing.
		if (this.expectedHash != null) {
			// Trimming both sides lets an expected value with stray spaces or line breaks still
			// match.
			computedHash = computedHash.trim();
			expectedHash = expectedHash.trim();

			if (computedHash.equals(expectedHash))
				ret = true;
		} else {
            Log.e("SignCheck", "未给定真实的签名 SHA-1 值");
		}

		return ret;
	}

    public String computeSignatureHash()
    {
        String sig_hash = null;
        PackageManager pm = context.getPackageManager();
        String app_package_name = context.getPackageName();

        // try to find the signature of the current package
        // the signature is a byte array
        PackageInfo pi = null;
        try
        {
            pi = pm.getPackageInfo(app_package_name, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Exception", Log.getStackTraceString(e));
        }
        // Only the first entry of the signatures array is hashed.
        byte[] app_sig = pi.signatures[0].toByteArray();

        // create a signing certificate containing the signature
        ByteArrayInputStream bIn = new ByteArrayInputStream(app_sig);
        CertificateFactory factory = null;
        try
        {
            factory = CertificateFactory.getInstance("X509");
        } catch (Exception e)
        {
            Log.e("Exception", Log.getStackTraceString(e));
        }
        X509Certificate sign_cert = null;
        try
        {
            sign_cert = (X509Certificate) factory.generateCertificate(bIn);
        } catch (Exception e)
        {
            Log.e("Exception", Log.getStackTraceString(e));
        }

        // we are interested in SHA1 hash value, put it in hex string format
        try
        {
            // The expected value must use toHexString's format: the 20 digest bytes give 20
            // two-digit uppercase pairs joined by 19 colons.
            sig_hash = toHexString(MessageDigest.getInstance("SHA1").digest(sign_cert.getEncoded()));
        } catch (NoSuchAlgorithmException e)
        {
            Log.e("Exception", Log.getStackTraceString(e));
        } catch (CertificateEncodingException e)
        {
            Log.e("Exception", Log.getStackTraceString(e));
        }

        return sig_hash;
    }

    /**
     * Helper method that transforms the byte array specific in <code>bytes</code> into a string
     *
     * @param bytes byte array
     * @return String object that represents <code>bytes</code>
     */
    private String toHexString(byte[] bytes)
    {
        StringBuilder hexstr = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and keeping
            // the last two characters yields "ff". A single digit such as "a" for 10 is padded to
            // "0a". After uppercasing these become "FF" and "0A".
            String hexbyte = Integer.toHexString(bytes[i]);
            int length = hexbyte.length();
            if(1 == length){
            	hexbyte = "0" + hexbyte;
            }
            if(length > 2)
            {
                hexbyte = hexbyte.substring(length-2,length);
            }
            hexstr.append(hexbyte.toUpperCase() );
            // Colons go only between pairs, never after the last one.
            if (i < (bytes.length - 1))
            {
                hexstr.append(':');
            }
        }

        return hexstr.toString();
    }
}
