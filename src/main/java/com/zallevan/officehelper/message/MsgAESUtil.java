/*
 * Encrypts and decrypts message text with AES in CBC mode with PKCS5 padding. The 16-character key
 * string is used as the raw key bytes and a fixed IV string as the IV. Encrypt returns the
 * ciphertext as Base64 without line breaks, and Decrypt reverses it with the same key and IV. Both
 * return null instead of throwing when the key is null, the key is not 16 characters long, or any
 * step fails.
 */
package com.zallevan.officehelper.message;

import android.util.Base64;

import com.zallevan.officehelper.util.Util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MsgAESUtil {

	/**
	 * Tag for the Util.print messages in both methods.
	 */
	private static final String LOG_TAG = "message.aes";

	/**
	 * 加密
	 */
	public static String Encrypt(String sSrc, String sKey) {

		String result = null;
		try {

			if (sKey == null) {
				Util.print(LOG_TAG, "Key为空null");
			}else if(sKey.length() != 16){
				Util.print(LOG_TAG, "Key长度不是16位");
			}else{
				byte[] raw = sKey.getBytes();
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
				// Decrypt uses the same IV string, so text only round-trips when both sides share
				// the key and this IV.
				IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec,iv);
				// A null sSrc throws here and is caught, so the result stays null.
				byte[] encrypted = cipher.doFinal(sSrc.getBytes());
				// NO_WRAP keeps the Base64 on one line, which is the form Decrypt expects.
				encrypted = Base64.encode(encrypted, Base64.NO_WRAP);

				result = new String(encrypted).trim();
			}

		} catch (Exception e) {
			Util.print(LOG_TAG, e.toString());
		}
		return result;

	}

	// 解密
	public static String Decrypt(String sSrc, String sKey) {
		// base64 decode
		try {
			String result = null;
			if (sKey == null) {
				Util.print(LOG_TAG, "Key为空null");
				 return null;
				} 
			if(sKey.length() != 16){
				Util.print(LOG_TAG, "Key长度不是16位");
				 return null;
			}

			// Key bytes are taken as ASCII here but in the default charset in Encrypt; for ASCII
			// keys both give the same bytes.
			byte[] raw = sKey.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,iv);
			// Invalid Base64 throws and lands in the outer catch, which returns null.
			byte[] encrypted1 = Base64.decode(sSrc, Base64.NO_WRAP);
			try {
				// A wrong key or damaged data fails the padding check here, and the inner catch
				// returns null.
				byte[] original = cipher.doFinal(encrypted1);
				result = new String(original);
			} catch (Exception e) {
				System.out.println(e.toString());
				result = null;
			}
			return result;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}

		
	}

}
